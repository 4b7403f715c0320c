package com.garrovo.my2c2psdk.payment;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garrovo.my2c2psdk.GatewayTestBase;
import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.cores.My2c2pResponse;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.model.MerchantInfo;
import com.garrovo.my2c2psdk.model.PaymentTypeInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Opens the payment forms as a payer does (My3DSActivity's option list, against the stand-in
 * gateway) and fills them in.
 */
public abstract class FormTestBase extends GatewayTestBase {

    static final String VISA = "4111111111111111";
    static final String MPU = "9503000000000003";

    My3DSActivity activity;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the payment UI and waits for the merchant's option list. */
    ViewGroup startUi() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), My3DSActivity.class).putExtra("My2c2pSDK", sdk);
        activity = Robolectric.buildActivity(My3DSActivity.class, intent).setup().get();
        await(() -> current().getView() != null && ((ViewGroup) current().getView()).getChildCount() > 0);
        return (ViewGroup) current().getView();
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
    }

    /** Opens option number index of the list as the payer taps it. */
    <T extends Fragment> T choose(int index) throws Exception {
        startUi().getChildAt(index).performClick();
        idle();
        return (T) current();
    }

    /** Opens a payment type the merchant might offer besides those in the stand-in's data. */
    <T extends Fragment> T open(String code, String channel, String merchantChanges) throws Exception {
        startUi();
        if (merchantChanges != null) {
            My3DSActivity.setMerchantInfo(activity, merchant(merchantChanges));
        }
        ((PaymentOptionFragment) current()).openPaymentType(new Gson().fromJson(
                "{'code':'" + code + "','name':'" + channel + "','channel':'" + channel + "'}", PaymentTypeInfo.class));
        idle();
        return (T) current();
    }

    /** The loaded merchant details with some settings changed, e.g. "payment.hideCVV=true". */
    MerchantInfo merchant(String changes) {
        Gson gson = new Gson();
        JsonObject json = JsonParser.parseString(gson.toJson(activity.getMerchantInfo())).getAsJsonObject();
        for (String change : changes.split(";")) {
            String[] pathValue = change.split("=", 2);
            String[] path = pathValue[0].split("\\.");
            json.getAsJsonObject(path[0]).add(path[1], JsonParser.parseString(pathValue[1]));
        }
        MerchantInfo info = gson.fromJson(json, MerchantInfo.class);
        info.setMerchantPaymentOption(activity.getPaymentOption());
        return info;
    }

    void type(Fragment form, int id, String text) {
        ((EditText) form.getView().findViewById(id)).setText(text);
    }

    void click(Fragment form, int id) {
        form.getView().findViewById(id).performClick();
        idle();
    }

    boolean shown(Fragment form, int id) {
        return form.getView().findViewById(id).isShown();
    }

    /** Taps row index of the pick list that is open. */
    static void pick(int index) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_installment_option);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }

    My2c2pResponse awaitResult() throws Exception {
        await(activity::isFinishing);
        return shadowOf(activity).getResultIntent().getParcelableExtra("Response");
    }

    void awaitFailureDialog(String message) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        assertFalse(activity.isFinishing());
    }

    Intent awaitStarted() throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    void fillNewCard(Fragment form, String number) {
        type(form, R.id.et_cardNo, number);
        type(form, R.id.et_cardHolderName, "Somchai Jaidee");
        type(form, R.id.et_expiryDate, "12/39");
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
