/*
 * Robolectric tests that fill in the wallet redirect form through the FormTestBase helpers, submit
 * it, and check what happens when the app the reply needs is missing. With activity checking on,
 * an intent that nothing resolves fails to start. The first test registers no browser and expects
 * the failure dialog. The second registers a browser for https links and expects an intent for the
 * gateway's wallet URL to start, with a progress dialog still showing.
 */
package com.garrovo.my2c2psdk.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.garrovo.my2c2psdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The wallet form's redirect replies when the app they open is missing: 1001 (browser), 1002 (wallet app). */
@RunWith(RobolectricTestRunner.class)
public class PaymentRedirectTest extends FormTestBase {

    @Before
    public void onlyInstalledAppsStart() {
        // With checking on, Robolectric's startActivity throws ActivityNotFoundException when
        // nothing resolves the intent, and both tests rely on that.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void reply1001WithoutABrowserShowsADialog() throws Exception {
        ThirdPartyRedirectFragment form = open("WALLET", "GRAB_PAY", null);
        type(form, R.id.et_name, "Somchai Jaidee");
        type(form, R.id.et_mobile_no, "0812345678");
        click(form, R.id.btn_submit);
        awaitFailureDialog("Web browser app not found.");
    }

    @Test
    public void reply1002WithoutTheAppOpensTheBrowser() throws Exception {
        ComponentName browser = new ComponentName("test.browser", "test.browser.Main");
        // The component alone matches no implicit intent; the filter added below makes ACTION_VIEW
        // https links resolve to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);

        ThirdPartyRedirectFragment form = choose(4);
        type(form, R.id.et_name, "Somchai Jaidee");
        type(form, R.id.et_email, "payer@example.com");
        type(form, R.id.et_account_no, "0912345678");
        click(form, R.id.btn_submit);
        assertTrue(awaitStarted().getDataString().startsWith(gateway.url("/gateway/wallet")));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }
}
