package com.garrovo.my2c2psdk.cores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.garrovo.my2c2psdk.payment.FormTestBase.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.payment.BaseFragment;
import com.garrovo.my2c2psdk.stub.PaymentGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

/** The gateway's redirect replies as a payment form receives them: 1000 (OTP page), 1001 (browser), 1002 (app). */
@RunWith(RobolectricTestRunner.class)
public class PaymentRedirectTest {

    private PaymentGateway gateway;
    private My3DSActivity activity;

    @Before
    public void setUp() throws Exception {
        gateway = new PaymentGateway();
        gateway.configure(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), My3DSActivity.class).putExtra("My2c2pSDK", gateway.newSdk());
        activity = Robolectric.buildActivity(My3DSActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tv_merchant_name);
        await(() -> name.getText().length() > 0);
    }

    @After
    public void tearDown() throws Exception {
        gateway.close();
    }

    /** Opens the wallet form (once) and sends its payment over the given channel. */
    private void pay(My2c2pSDK.PaymentChannel channel) {
        if (!(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof BaseFragment)) {
            ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder).getView()).getChildAt(4).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        BaseFragment form = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        form.sdk.paymentChannel = channel;
        form.submitPayment();
    }

    private static void install(String action, String scheme, String name) {
        ComponentName app = new ComponentName("test." + name, "test." + name + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private Intent awaitStarted() throws Exception {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private String awaitDialog() throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void otpResultReachesTheHost() throws Exception {
        gateway.approvePayments(true);
        pay(My2c2pSDK.PaymentChannel.CREDIT_CARD);
        ShadowActivity.IntentForResult[] otp = new ShadowActivity.IntentForResult[1];
        await(() -> (otp[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(OTPActivity.class.getName(), otp[0].intent.getComponent().getClassName());
        assertTrue(otp[0].intent.getStringExtra("MY2C2P_OPEN_URL").contains("/gateway/acs?ref="));

        Intent data = new Intent().putExtra("Response", new My2c2pResponse());
        shadowOf(activity).receiveResult(otp[0].intent, Activity.RESULT_OK, data);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(data, shadowOf(activity).getResultIntent());
    }

    @Test
    public void reply1001OpensTheBrowser() throws Exception {
        pay(My2c2pSDK.PaymentChannel.GRAB_PAY);
        assertEquals("Web browser app not found.", awaitDialog());

        install(Intent.ACTION_VIEW, "https", "browser");
        pay(My2c2pSDK.PaymentChannel.GRAB_PAY);
        Intent browser = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("/gateway/wallet?ref="));
    }

    @Test
    public void reply1002OpensTheAppElseTheBrowser() throws Exception {
        install(Intent.ACTION_VIEW, "wavepay", "wallet");
        pay(My2c2pSDK.PaymentChannel.WAVEPAY);
        assertEquals("wavepay", awaitStarted().getData().getScheme());

        install(Intent.ACTION_VIEW, "https", "browser");
        pay(My2c2pSDK.PaymentChannel.TRUE_MONEY);
        Uri fallback = awaitStarted().getData();
        assertTrue(fallback.toString().contains("/gateway/wallet?ref="));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }
}
