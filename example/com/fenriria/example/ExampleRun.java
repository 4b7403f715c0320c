package com.fenriria.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.api.RequestListener;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.stub.PaymentGateway;
import energy.api.AppConfig;
import energy.stub.EnergyServer;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example host under Robolectric against the stand-ins in stubs/server and prints what
 * its screen shows and what the payment answered:
 * mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        EnergyServer energy = EnergyServer.start();
        // Resources close in reverse order, the host activity first and then the gateway;
        // energy.shutdown in the finally block runs even when the body throws.
        try (PaymentGateway gateway = new PaymentGateway();
             ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup()) {
            HostActivity screen = host.get();
            AppConfig.getInstance().setCaAndClientCode("example-api-key", "example-client");
            AppConfig.getInstance().loadPackageName(screen);
            energy.install();
            // A one-element array lets the anonymous listener write back to this method; null
            // means neither callback has run yet.
            String[] outcome = {null};
            screen.widget.loadContract("0200012345", new RequestListener() {
                @Override
                public void onSuccess() {
                    outcome[0] = "loaded";
                }

                @Override
                public void onError(JSONArray errors) {
                    outcome[0] = "error " + errors;
                }
            });
            // If neither callback fires within 15 s, await returns anyway and the next line prints
            // "Energy widget: null".
            await(() -> outcome[0] != null);
            System.out.println("Energy widget: " + outcome[0]);
            System.out.println("  meter number: " + screen.widget.meterNumberText.getText());
            System.out.println("  amount:       " + screen.widget.priceText.getText());
            System.out.println("  due date:     " + screen.widget.deadlineText.getText());
            System.out.println("  messages:     " + screen.widget.messageList.size());

            gateway.configure(screen);
            My2c2pSDK payment = gateway.newSdk();
            payment.paymentUI = false;
            payment.request3DS = "N";
            payment.pan = "4111111111111111";
            payment.cardExpireMonth = "12";
            payment.cardExpireYear = "2039";
            payment.securityCode = "123";
            screen.payment = payment;
            // Robolectric does not launch the activity here: the click only records the intent,
            // which is read back next and used to build My3DSActivity directly.
            screen.payButton.performClick();
            Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
            My3DSActivity pay = Robolectric.buildActivity(My3DSActivity.class, started).setup().get();
            await(pay::isFinishing);
            // Hands the finished activity's result code and intent to the host's onActivityResult,
            // which is the only place screen.paymentResult gets filled.
            shadowOf(screen).receiveResult(started, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
            System.out.println("Payment: status " + screen.paymentResult.getStatus()
                    + ", code " + screen.paymentResult.getRespCode()
                    + ", " + screen.paymentResult.getFailReason());
        } finally {
            energy.shutdown();
        }
    }

    /**
     * Polls condition at most every 20 ms for up to 15000 ms, idling the main looper before each
     * sleep so posted callbacks run on the test thread. On timeout it returns without throwing, so
     * callers see the unchanged state.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
