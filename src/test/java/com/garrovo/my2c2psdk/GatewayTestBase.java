package com.garrovo.my2c2psdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.stub.PaymentGateway;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Each test runs against its own stand-in gateway, with the SDK pointed at it and a request of its
 * merchant in sdk.
 */
public abstract class GatewayTestBase {

    protected PaymentGateway gateway;
    protected My2c2pSDK sdk;

    @Before
    public void setUp() throws Exception {
        gateway = new PaymentGateway();
        gateway.configure(RuntimeEnvironment.getApplication());
        sdk = gateway.newSdk();
    }

    @After
    public void tearDown() throws Exception {
        gateway.close();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
