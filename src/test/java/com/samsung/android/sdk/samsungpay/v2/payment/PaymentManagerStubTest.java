/*
 * Robolectric tests of how PaymentManagerStub binds its service and reports back through a
 * StubConnector. ShadowApplication is told what to hand back when the service is bound, and the
 * connector appends every callback to one list. The main looper is idled so the queued connection
 * callbacks run before anything is asserted.
 */
package com.samsung.android.sdk.samsungpay.v2.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IInterface;
import android.os.Looper;

import com.samsung.android.sdk.samsungpay.v2.ServiceHelper;
import com.samsung.android.sdk.samsungpay.v2.StubConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagerStubTest {
    private static final ComponentName SERVICE = new ComponentName(
            "test.wallet", "com.samsung.android.spay.sdk.v2.service.InAppService");

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * Stubs and binding results go into the same list in arrival order, so one equality check
     * covers both which callbacks came and how many.
     */
    private final List<Object> received = new ArrayList<>();
    private final StubConnector connector = new StubConnector() {
        @Override
        public void onReceivedStub(IInterface stub) {
            received.add(stub);
        }

        @Override
        public void onFailed(ServiceHelper.BindingResult result) {
            received.add(result);
        }
    };

    private PaymentManagerStub newStub() {
        PaymentManagerStub stub = new PaymentManagerStub(app);
        stub.setServicePackage(SERVICE.getPackageName());
        return stub;
    }

    @Test
    public void connectBindsTheServiceReusesItsStubAndDisconnectDropsIt() {
        ISPaymentManager.Stub service = new ISPaymentManager.Stub() {};
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(SERVICE), SERVICE, service);
        PaymentManagerStub stub = newStub();

        stub.connectStub(connector);
        // The connection is reported only once the main looper runs. The second connectStub comes
        // after that and must answer with the stored stub without binding again, which the single
        // bound connection below confirms.
        shadowOf(Looper.getMainLooper()).idle();
        stub.connectStub(connector);

        assertEquals(List.of(service, service), received);
        assertSame(service, stub.getStub());
        assertEquals(1, shadowApp.getBoundServiceConnections().size());

        // Disconnecting unbinds that one connection and clears the stored stub.
        stub.disConnectStub();
        assertFalse(stub.isValidStub());
        assertNull(stub.getStub());
        assertEquals(1, shadowApp.getUnboundServiceConnections().size());
    }

    @Test
    public void failedBindingIsReportedThroughOnFailed() {
        // Robolectric's bindService returns false for an unbindable component, and the stub must
        // turn that into BIND_FAILED.
        shadowApp.declareComponentUnbindable(SERVICE);
        PaymentManagerStub stub = newStub();

        stub.connectStub(connector);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(ServiceHelper.BindingResult.BIND_FAILED), received);
        assertFalse(stub.isValidStub());
    }
}
