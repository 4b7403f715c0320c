/*
 * Shared base of the payment forms. onCreate takes the request from the arguments and the merchant
 * details from the hosting My3DSActivity; subclasses fill sdk, and submitPayment turns it into an
 * XML PaymentRequest that PaymentLoader receives as payment_xml. Card fields are wrapped in a
 * CardData XML document and encrypted with NetworkUtils before they go into sdk.cardData. The
 * reply is handled by one of three loader callbacks chosen by channel and tokenization, all under
 * one loader id. setRedirecting marks that the payer left for a browser or wallet app, and
 * onResume then asks the gateway for the outcome once.
 */
package com.garrovo.my2c2psdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.connections.NetworkUtils;
import com.garrovo.my2c2psdk.connections.PaymentLoader;
import com.garrovo.my2c2psdk.cores.My2c2pConfig;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.model.MerchantInfo;
import com.garrovo.my2c2psdk.secure.ui.SecureEditText;
import com.garrovo.my2c2psdk.utils.MobilePaymentUtils;
import com.garrovo.my2c2psdk.utils.PaymentUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

/**
 * Base of the payment forms: holds the request (argument "My2c2pSDK") and the merchant's details,
 * sends the payment to the gateway and hands the reply back to the host app.
 */
public class BaseFragment extends Fragment {

    /** Loader id of the payment request (4 is the merchant details). */
    private static final int PAYMENT_LOADER_ID = 5;
    /** Request code of OTPActivity (ResponseCallback). */
    static final int OTP_REQUEST_CODE = 2;

    /**
     * Null when no My2c2pSDK argument was given; bindViews reports that case by returning false.
     */
    public My2c2pSDK sdk;
    /**
     * Stays null unless the hosting activity is a My3DSActivity.
     */
    public MerchantInfo merchantInfo;
    public String errorMessage;
    public String titleText;

    /**
     * Set through setRedirecting and cleared in onResume before the inquiry starts.
     */
    private boolean redirecting;

    /** Message 0: the payment loader is done, so the progress goes. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only My3DSActivity has a progress to dismiss; a detached fragment gets null here,
            // and nothing happens.
            if (getActivity() instanceof My3DSActivity) {
                ((My3DSActivity) getActivity()).dismissProgress();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sdk = getArguments().getParcelable("My2c2pSDK");
            titleText = getArguments().getString("PaymentTypeTitle");
        }
        if (getActivity() instanceof My3DSActivity) {
            merchantInfo = ((My3DSActivity) getActivity()).getMerchantInfo();
        }
    }

    /**
     * A form can be bound only when it was given a request.
     */
    public boolean bindViews(ViewGroup root) {
        // Returns false when onCreate found no request, for example when the fragment was created
        // without arguments.
        return sdk != null;
    }

    public boolean isEmpty(EditText input) {
        // A null input counts as empty, so a missing field fails a required-field check rather
        // than throwing.
        return input == null || PaymentUtils.isEmpty(input.getText());
    }

    public String getEditTextValue(EditText input) {
        // A null input gives "" so callers can build request values without null checks; spaces
        // around the text are dropped.
        return input == null ? "" : input.getText().toString().trim();
    }

    /**
     * Leaves the form: back to the payment options, or the whole payment is cancelled when there
     * is no other option.
     */
    public void cancelPayment() {
        PaymentUtils.cancelPayment(getActivity());
        ((My3DSActivity) getActivity()).showOptionsOrCancel();
    }

    /**
     * The six secure inputs of a card form (stored-card CVV and expiry and the PIN included) must
     * all be bound before card data is read from them.
     */
    public boolean validateInputs(SecureEditText cardNo, SecureEditText storedCvv, SecureEditText cvv,
                                  SecureEditText expiry, SecureEditText storedExpiry, SecureEditText pin) {
        return cardNo != null && storedCvv != null && cvv != null && expiry != null && storedExpiry != null && pin != null;
    }

    /**
     * The last check before sending: card data that could be encrypted.
     */
    public boolean canSubmit() {
        // Only the 123 channel and wallet payments go without card data; any other channel needs
        // sdk.cardData, so a null from encryptCardData stops the payment here with errorMessage
        // set.
        boolean cardPayment = sdk.paymentChannel != My2c2pSDK.PaymentChannel.ONE_TWO_THREE
                && !MobilePaymentUtils.isMobilePayment(sdk);
        if (cardPayment && sdk.cardData == null) {
            errorMessage = getString(R.string.my2c2pSDK_err_card_data);
            return false;
        }
        return true;
    }

    /**
     * Card data for the gateway, encrypted as NetworkUtils encrypts for it. Null inputs are left
     * out (a stored card has no number); on failure errorMessage is set and null returned.
     */
    public String buildCardData(SecureEditText cardNo, SecureEditText cvv, SecureEditText expiry, SecureEditText pin) {
        // Non-digits are stripped first, so "12/27" becomes "1227", which gives month "12" and
        // year "2027"; any other length sends both month and year empty.
        String date = expiry == null ? "" : expiry.getText().toString().replaceAll("\\D", "");
        return encryptCardData(digits(cardNo), digits(cvv), date.length() == 4 ? date.substring(0, 2) : "",
                date.length() == 4 ? "20" + date.substring(2) : "", digits(pin));
    }

    private static String digits(EditText input) {
        // Only whitespace is removed, so "1234 5678" is sent as "12345678"; other characters stay.
        return input == null ? "" : input.getText().toString().replaceAll("\\s", "");
    }

    String encryptCardData(String pan, String cvv, String month, String year, String pin) {
        // Every value passes through element, so a character such as < in a field is escaped and
        // cannot change the XML structure.
        String data = "<CardData>" + element("pan", pan) + element("cvv", cvv) + element("expMonth", month)
                + element("expYear", year) + element("pin", pin) + "</CardData>";
        try {
            // Any exception, not only one from encryption, ends in null with errorMessage set.
            return NetworkUtils.encrypt(getActivity(), data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            errorMessage = getString(R.string.my2c2pSDK_err_card_data);
            return null;
        }
    }

    private static String element(String name, Object value) {
        // Null becomes an empty element, and enums such as paymentChannel are written by toString.
        // & is replaced first, so "<" becomes "&lt;" and not "&amp;lt;".
        String text = value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    /**
     * The payment request (form field "paymentRequest"): what the form and the host put in sdk,
     * card data encrypted for the gateway, and hashValue = generateHash(merchantID +
     * uniqueTransactionCode + amt, secretKey).
     */
    String buildPaymentRequest() {
        // The amount is formatted once by currency, and both amt and the hash use that same text,
        // so the hashed value matches the sent value exactly.
        String amount = PaymentUtils.formatAmount(sdk.currencyCode, sdk.amount);
        // The hash covers merchant, invoice and formatted amount joined without separators;
        // changing any of these three after this line would leave a hash that does not match the
        // request.
        String hash = PaymentUtils.generateHash(sdk.merchantID + sdk.uniqueTransactionCode + amount, sdk.secretKey);
        // Element names and order make up the request sent; booleans are written as Y or N.
        return "<PaymentRequest>" + element("version", sdk.version) + element("merchantID", sdk.merchantID)
                + element("subMerchantID", sdk.subMerchantID) + element("uniqueTransactionCode", sdk.uniqueTransactionCode)
                + element("desc", sdk.desc) + element("amt", amount) + element("currencyCode", sdk.currencyCode)
                + element("paymentChannel", sdk.paymentChannel) + element("channelCode", sdk.channelCode)
                + element("agentCode", sdk.agentCode) + element("cardData", sdk.cardData)
                + element("storedCardUniqueID", sdk.storedCardUniqueID) + element("storeCard", sdk.storeCard ? "Y" : "N")
                + element("cardholderName", sdk.cardHolderName) + element("cardholderEmail", sdk.cardHolderEmail)
                + element("mobileNo", sdk.mobileNo) + element("accountNo", sdk.accountNo)
                + element("panCountry", sdk.panCountry) + element("panBank", sdk.panBank)
                + element("ippTransaction", sdk.ippTransaction ? "Y" : "N") + element("installmentPeriod", sdk.installmentPeriod)
                + element("interestType", sdk.interestType) + element("request3DS", sdk.request3DS)
                + element("tokenizeWithoutAuthorization", sdk.tokenizeWithoutAuthorization ? "Y" : "N")
                + element("hashValue", hash) + "</PaymentRequest>";
    }

    /**
     * Sends the payment. The 123 channel's reply is read by PaymentResponseCallback, a card saved
     * without payment goes through the secure-pay step, every other payment through
     * ResponseCallback.
     */
    public void submitPayment() {
        // The request text is built first and then put in the params by showProgressFor, which
        // also shows the progress.
        Map params = showProgressFor(buildPaymentRequest());
        My2c2pConfig config = My2c2pConfig.getInstance(getActivity());
        // productionMode selects apiPaymentUrlProd; otherwise apiPaymentUrl is used.
        String url = sdk.productionMode ? config.apiPaymentUrlProd : config.apiPaymentUrl;
        PaymentLoader.PaymentLoaderCallbacks callbacks;
        // The 123 check comes first, so a 123 request with tokenization set still goes to
        // PaymentResponseCallback.
        if (sdk.paymentChannel == My2c2pSDK.PaymentChannel.ONE_TWO_THREE) {
            callbacks = new PaymentResponseCallback(this, getActivity(), params, url, true);
        } else if (sdk.tokenizeWithoutAuthorization) {
            callbacks = new SecurePayLoaderCallback(this, getActivity(), params, url, true);
        } else {
            callbacks = new ResponseCallback(this, getActivity(), params, url, false);
        }
        // restartLoader replaces any loader already under this id, so a second submit restarts the
        // request rather than running a second one beside it.
        LoaderManager.getInstance(getActivity()).restartLoader(PAYMENT_LOADER_ID, null, callbacks);
    }

    /**
     * Asks the gateway for the outcome of this request's payment (merchant and invoice, hashed with
     * the secret key); PaymentResponseCallback reads the PaymentInquiryRes reply.
     */
    private void inquirePayment() {
        // The inquiry hash covers only merchant and invoice, without the amount that the payment
        // hash includes.
        String hash = PaymentUtils.generateHash(sdk.merchantID + sdk.uniqueTransactionCode, sdk.secretKey);
        Map params = showProgressFor("<PaymentInquiryReq>" + element("version", sdk.version)
                + element("merchantID", sdk.merchantID) + element("uniqueTransactionCode", sdk.uniqueTransactionCode)
                + element("hashValue", hash) + "</PaymentInquiryReq>");
        My2c2pConfig config = My2c2pConfig.getInstance(getActivity());
        String url = sdk.productionMode ? config.apiPaymentInquiryUrlProd : config.apiPaymentInquiryUrl;
        // Uses PAYMENT_LOADER_ID too, so an inquiry replaces a payment request that is still
        // loading.
        LoaderManager.getInstance(getActivity()).restartLoader(PAYMENT_LOADER_ID, null,
                new PaymentResponseCallback(this, getActivity(), params, url, true));
    }

    /** Shows the progress; the request goes to PaymentLoader as its "payment_xml". */
    private Map showProgressFor(String xml) {
        if (getActivity() instanceof My3DSActivity) {
            ((My3DSActivity) getActivity()).showProgress();
        }
        // A raw map, in the form PaymentLoader takes it; payment_xml is its only key.
        Map params = new HashMap<>();
        params.put("payment_xml", xml);
        return params;
    }

    /**
     * Back from the browser or wallet app that a redirect reply opened: the payment's outcome is
     * asked for once.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Cleared before inquiring, so a second onResume while the inquiry runs does not send
        // another one.
        if (redirecting) {
            redirecting = false;
            inquirePayment();
        }
    }

    /**
     * The secure-pay reply (raw, as the gateway sent it) is read as a card payment's reply.
     */
    public void handleSecurePay(String raw) throws Exception {
        // raw is Base64 text: it is decoded, decrypted with NetworkUtils and parsed from XML,
        // keeping the PaymentResponse element as JSON; a reply without that element throws.
        JSONObject result = PaymentUtils.xmlToJson(NetworkUtils.decrypt(getActivity(), Base64.decode(raw)), "PaymentResponse");
        if (result == null) {
            throw new JSONException("no PaymentResponse");
        }
        // The original text is kept under raw in the result that is passed on.
        result.put("raw", raw);
        // A ResponseCallback with no params or URL is built only to reuse its reply handling; no
        // loader is started here.
        new ResponseCallback(this, getActivity(), null, null, false).handleResult(null, result);
        // Message 0 makes the handler dismiss the progress on the main thread once the reply has
        // been handled.
        handler.sendEmptyMessage(0);
    }

    /**
     * OTPActivity's result goes back to the host app as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Other request codes are left to super; a detached fragment has no activity to finish.
        if (requestCode == OTP_REQUEST_CODE && activity != null) {
            activity.setResult(resultCode, data);
            activity.finish();
        }
    }

    public static Handler getHandler(BaseFragment fragment) {
        return fragment.handler;
    }

    /**
     * Set while the payer is away in a browser or wallet app.
     */
    public static boolean setRedirecting(BaseFragment fragment, boolean redirecting) {
        // Returns the value it sets, so the call can be used inside an expression.
        return fragment.redirecting = redirecting;
    }
}
