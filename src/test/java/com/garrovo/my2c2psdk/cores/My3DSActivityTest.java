package com.garrovo.my2c2psdk.cores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.garrovo.my2c2psdk.GatewayTestBase;
import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.payment.CreditCardPaymentFragment;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class My3DSActivityTest extends GatewayTestBase {

    private My3DSActivity start(My2c2pSDK request) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), My3DSActivity.class);
        if (request != null) {
            intent.putExtra("My2c2pSDK", request);
        }
        return Robolectric.buildActivity(My3DSActivity.class, intent).setup().get();
    }

    private static My2c2pResponse response(Activity activity) {
        return shadowOf(activity).getResultIntent().getParcelableExtra("Response");
    }

    private void assertFinished(Activity activity, String code, String reason) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(code, response(activity).getRespCode());
        assertEquals(reason, response(activity).getFailReason());
        assertEquals("F", response(activity).getStatus());
    }

    @Test
    public void withoutSdkFinishesWith201() {
        assertFinished(start(null), "201", "My2c2pSDK param is not set");
    }

    @Test
    public void malformedKeyIsReported() {
        sdk.privateKey = "-----BEGIN PRIVATE KEY-----\nbm90IGEga2V5\n-----END PRIVATE KEY-----";
        assertFinished(start(sdk), "", "Invalid My2c2pKey");
    }

    private void assertRule(Consumer<My2c2pSDK> change, String code, int message) {
        My2c2pSDK request = gateway.newSdk();
        change.accept(request);
        Bundle bundle = new Bundle();
        bundle.putParcelable("My2c2pSDK", request);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), My3DSActivity.class)
                .putExtra("My2c2pSDKBundle", bundle);
        // checked as onResume leaves it, before the merchant-details reply is handled
        ActivityController<My3DSActivity> controller = Robolectric.buildActivity(My3DSActivity.class, intent).create().start().resume();
        My3DSActivity activity = controller.get();
        assertFinished(activity, code, activity.getString(message));
        controller.destroy();
    }

    @Test
    public void eachParameterRuleGivesItsCode() {
        assertRule(s -> s.merchantID = "", "03", R.string.my2c2pSDK_empty_merchantID);
        assertRule(s -> { s.tokenizeWithoutAuthorization = true; s.secretKey = ""; }, "99", R.string.my2c2pSDK_empty_secretKey);
        assertRule(s -> { s.tokenizeWithoutAuthorization = true; s.request3DS = "X"; }, "99", R.string.my2c2pSDK_invalid_request3DS);
        assertRule(s -> s.desc = " ", "303", R.string.my2c2pSDK_empty_description);
        assertRule(s -> s.uniqueTransactionCode = "", "412", R.string.my2c2pSDK_empty_uniqueTransactionCode);
        assertRule(s -> { s.paymentChannel = My2c2pSDK.PaymentChannel.ONE_TWO_THREE; s.currencyCode = "840"; s.uniqueTransactionCode = "INV0000000001"; },
                "501", R.string.my2c2pSDK_invalid_unique_transaction_code_length_12);
        assertRule(s -> s.uniqueTransactionCode = "INV000000000000000001", "501", R.string.my2c2pSDK_invalid_unique_transaction_code_length_20);
        assertRule(s -> s.uniqueTransactionCode = "INV-1", "501", R.string.my2c2pSDK_invalid_unique_transaction_code_special);
        assertRule(s -> s.currencyCode = "", "406", R.string.my2c2pSDK_empty_currencyCode);
        assertRule(s -> s.amount = 0, "13", R.string.my2c2pSDK_invalid_amount);
        assertRule(s -> s.storedCardUniqueID = "SC1", "03", R.string.my2c2pSDK_empty_pan);
        assertRule(s -> s.secretKey = "", "99", R.string.my2c2pSDK_empty_secretKey);
        assertRule(s -> s.installmentPeriodFilter = "3;6", "9084", R.string.my2c2pSDK_invalid_installment_period_filter);
    }

    @Test
    public void paymentUiShowsMerchantDetailsAndOptions() throws Exception {
        My3DSActivity activity = start(sdk);
        TextView name = activity.findViewById(R.id.tv_merchant_name);
        await(() -> name.getText().length() > 0);
        assertTrue(gateway.lastRequest().contains("\"merchantID\":\"JT01\""));
        assertEquals("Garrovo Test Shop", name.getText().toString());
        assertEquals("12 Market Street, Bangkok", ((TextView) activity.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("Contact: shop@example.com", ((TextView) activity.findViewById(R.id.tv_contact_email)).getText().toString());
        assertEquals("Coffee beans 1 kg", ((TextView) activity.findViewById(R.id.tv_productDetails)).getText().toString());
        assertEquals("INV0001", ((TextView) activity.findViewById(R.id.tv_invoiceNo)).getText().toString());
        assertEquals("THB 12.50", ((TextView) activity.findViewById(R.id.tv_amount)).getText().toString());
        ImageView logo = activity.findViewById(R.id.iv_merchant_icon);
        await(() -> logo.getDrawable() != null);

        Fragment options = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        ViewGroup list = (ViewGroup) options.getView();
        assertEquals(5, list.getChildCount());
        assertEquals("Credit / Debit Card", ((Button) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof CreditCardPaymentFragment);
    }

    @Test
    public void aRequestThatCannotBeBuiltFinishesWith501() {
        sdk.paymentOption = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), My3DSActivity.class).putExtra("My2c2pSDK", sdk);
        // finishing in onCreate, the activity is not resumed
        My3DSActivity activity = Robolectric.buildActivity(My3DSActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        assertEquals("501", response(activity).getRespCode());
    }

    @Test
    public void otherResCodeFinishesWithIt() throws Exception {
        sdk.merchantID = "UNKNOWN";
        My3DSActivity activity = start(sdk);
        await(activity::isFinishing);
        assertFinished(activity, "9015", "Merchant not found");
    }

    @Test
    public void connectionFailureFinishesWith501() throws Exception {
        gateway.close();
        My3DSActivity activity = start(sdk);
        await(activity::isFinishing);
        assertEquals("501", response(activity).getRespCode());
        assertTrue(response(activity).getFailReason().startsWith("Failed to connect"));
    }

    @Test
    public void cancelButtonCancels() {
        My3DSActivity activity = start(sdk);
        activity.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("C", response(activity).getStatus());
        assertEquals("301", response(activity).getRespCode());
    }

    @Test
    public void finishWithResponsePrefersTheServersCode() throws Exception {
        My3DSActivity activity = start(sdk);
        activity.finishWithResponse("501", "local", new JSONObject().put("resCode", "58").put("resDesc", "remote"));
        assertFinished(activity, "58", "remote");
    }

    @Test
    public void responseSurvivesParcelAndPrintsJson() {
        My2c2pResponse response = new GsonBuilder().create().fromJson(
                "{\"respCode\":\"00\",\"amt\":\"000000001250\",\"tranRef\":\"42\",\"subMerchantList\":{\"subMerchant\":[{}]}}",
                My2c2pResponse.class);
        Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        My2c2pResponse copy = My2c2pResponse.CREATOR.createFromParcel(parcel);
        assertEquals("00", copy.getRespCode());
        assertEquals("000000001250", copy.getAmount());
        assertEquals(1, copy.getSubMerchantList().size());
        assertEquals("42", JsonParser.parseString(copy.toString()).getAsJsonObject().get("tranRef").getAsString());
    }
}
