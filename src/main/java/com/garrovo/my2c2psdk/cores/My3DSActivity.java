/*
 * Runs a payment screen driven by a parcelled My2c2pSDK object from the launching intent, and
 * hands a My2c2pResponse back as the activity result. onCreate reads the SDK object and the key
 * settings. In UI mode it then shows a merchant summary and the payment option list, and starts a
 * merchant-details loader; otherwise it goes straight to a card or mobile payment fragment.
 * onResume then checks the parameters and finishes on the first failing rule. UiHandler, which
 * holds the activity weakly, applies loaded merchant data on the looper thread, and static
 * accessors expose the activity's private state to it and to other classes.
 */
package com.garrovo.my2c2psdk.cores;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.payment.MobilePaymentFragment;
import com.garrovo.my2c2psdk.payment.CardPaymentFragment;
import com.garrovo.my2c2psdk.payment.PaymentOptionFragment;
import com.garrovo.my2c2psdk.model.Country;
import com.garrovo.my2c2psdk.model.MerchantDetailRequest;
import com.garrovo.my2c2psdk.model.MerchantInfo;
import com.garrovo.my2c2psdk.model.MerchantPaymentOption;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.MobilePaymentUtils;
import com.garrovo.my2c2psdk.utils.PaymentUtils;
import com.garrovo.my2c2psdk.utils.ImageLoader;
import com.garrovo.my2c2psdk.utils.PaymentException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class My3DSActivity extends BaseSdkActivity {
    private LinearLayout paymentMethodLayout;
    private LinearLayout invoiceNoLayout;
    private LinearLayout amountLayout;
    private LinearLayout processingLayout;
    private RelativeLayout productDetailsLayout;
    private Button cancelButton;
    /**
     * Request settings for the whole session. Fragments receive this object through their
     * arguments, it is cleared in onDestroy, and onResume finishes with code 201 while it is null.
     */
    private My2c2pSDK sdk;
    private MerchantInfo merchantInfo;
    /**
     * Set through the static setters below. showOptionsOrCancel and showOptionsIfMultiple treat a
     * null value the same as a list with more than one option.
     */
    private MerchantPaymentOption paymentOption;
    /**
     * Empty means no error. onCreate can put a key error here, and onResume finishes the activity
     * whenever this is non-empty.
     */
    private String errorMessage = "";
    private TextView productDetailsText;
    private TextView invoiceNoText;
    private TextView amountText;
    private TextView merchantNameText;
    private TextView addressText;
    private TextView contactEmailText;
    private TextView payingToTitleText;
    private ImageView merchantIconView;
    private PaymentOptionFragment optionFragment;
    /**
     * Built during field initialisation with the no-argument Handler constructor, so its messages
     * run on the looper of the thread that constructs the activity.
     */
    private final UiHandler uiHandler = new UiHandler(this);
    /**
     * Created in onCreate and created again lazily by showProgress whenever it is null.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK object may sit in a nested bundle or directly in the top-level extras; the
        // nested bundle is tried first.
        Bundle bundle = getIntent().getBundleExtra("My2c2pSDKBundle");
        if (bundle == null) bundle = getIntent().getExtras();
        if (bundle != null) {
            sdk = bundle.getParcelable("My2c2pSDK");
            if (sdk != null) {
                errorMessage = "";
                try {
                    // Either of these calls may throw PaymentException or
                    // StringIndexOutOfBoundsException. The catch below only records an error
                    // message, so the activity stays open until onResume finishes it.
                    My2c2pConfig.initPK(this, sdk.privateKey);
                    My2c2pConfig.getInstance(this).isProductionMode = sdk.productionMode;
                    progressDialog = DialogUtils.getProgressDialog(this);
                    // UI mode always uses OPEN_LOOP cards, while the non-UI path lets
                    // configureCardType choose. In both paths String.valueOf(9.7) stores the
                    // version text "9.7".
                    if (sdk.paymentUI) {
                        sdk.version = String.valueOf(9.7);
                        sdk.cardType = My2c2pSDK.CardType.OPEN_LOOP;
                        setContentView(R.layout.activity_my2c2p_3ds_payment_ui);
                        bindViews();
                    } else {
                        configureCardType();
                        setContentView(R.layout.activity_my2c2p_3ds_payment_non_ui);
                        Fragment fragment;
                        // A mobile payment fragment also gets the payment channel as a separate
                        // serialized argument; a card fragment gets only the SDK object.
                        if (MobilePaymentUtils.isMobilePayment(sdk)) {
                            fragment = new MobilePaymentFragment();
                            Bundle paymentBundle = new Bundle();
                            paymentBundle.putParcelable("My2c2pSDK", sdk);
                            paymentBundle.putSerializable("PaymentChannel", sdk.paymentChannel);
                            fragment.setArguments(paymentBundle);
                        } else {
                            fragment = new CardPaymentFragment();
                            Bundle paymentBundle = new Bundle();
                            paymentBundle.putParcelable("My2c2pSDK", sdk);
                            fragment.setArguments(paymentBundle);
                        }
                        replaceFragment(fragment);
                    }
                } catch (PaymentException | StringIndexOutOfBoundsException e) {
                    // The activity is not finished here. Unless a UI-mode check in onResume
                    // replaces this message, onResume finishes with an empty response code.
                    errorMessage = "Invalid My2c2pKey";
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Chooses CLOSED_LOOP only for an installment transaction whose type is LOAN_CARD. For
     * example, ippTransaction false gives OPEN_LOOP whatever installmentType holds, and
     * installmentType is only dereferenced when ippTransaction is true.
     */
    private void configureCardType() {
        sdk.version = String.valueOf(9.7);
        if (sdk.ippTransaction && sdk.installmentType.equals(My2c2pSDK.InstallmentType.LOAN_CARD)) {
            sdk.cardType = My2c2pSDK.CardType.CLOSED_LOOP;
        } else {
            sdk.cardType = My2c2pSDK.CardType.OPEN_LOOP;
        }
    }

    /**
     * Requires the UI layout to be set first, since every findViewById here expects its ids. It
     * fills the summary rows from the SDK object and then starts the merchant-details request.
     */
    private void bindViews() {
        paymentMethodLayout = findViewById(R.id.ll_paymentMethodDetails);
        invoiceNoLayout = findViewById(R.id.ll_invoiceNoDetails);
        amountLayout = findViewById(R.id.ll_amountDetails);
        processingLayout = findViewById(R.id.ll_payment_processing);
        productDetailsLayout = findViewById(R.id.rl_productDetails);
        productDetailsText = findViewById(R.id.tv_productDetails);
        invoiceNoText = findViewById(R.id.tv_invoiceNo);
        amountText = findViewById(R.id.tv_amount);
        merchantNameText = findViewById(R.id.tv_merchant_name);
        addressText = findViewById(R.id.tv_address);
        contactEmailText = findViewById(R.id.tv_contact_email);
        payingToTitleText = findViewById(R.id.tv_paying_to_title);
        merchantIconView = findViewById(R.id.iv_merchant_icon);
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelTransaction();
            }
        });
        // The option list appears before any merchant data arrives; handler message 0 later fills
        // it with the loaded options.
        showOptionFragment();
        paymentMethodLayout.setVisibility(View.VISIBLE);
        setProcessingVisibility(View.VISIBLE);
        productDetailsText.setText(sdk.desc);
        invoiceNoText.setText(sdk.uniqueTransactionCode);
        // Formats to two decimal places with US conventions, e.g. 12.5 becomes "12.50" and 3
        // becomes "3.00".
        String amount = String.format(Locale.US, "%.2f", sdk.amount);
        if (amount.indexOf(",") != -1) {
            amount = amount.replace(",", ".");
        }
        // Whatever Country.getCurrency returns for the currency code is shown before the amount,
        // separated by a space.
        amountText.setText(Country.getCurrency(sdk.currencyCode) + " " + amount);
        // Runs after the rows were filled. It hides them and blanks the amount, the transaction
        // code and the stored card ID on the shared SDK object, so the request below sends 0.0 and
        // empty strings.
        if (sdk.tokenizeWithoutAuthorization) {
            payingToTitleText.setText(getResources().getString(R.string.my2c2pSDK_paying_tokenize));
            productDetailsLayout.setVisibility(View.GONE);
            invoiceNoLayout.setVisibility(View.GONE);
            amountLayout.setVisibility(View.GONE);
            sdk.amount = 0.00;
            sdk.uniqueTransactionCode = "";
            sdk.storedCardUniqueID = "";
        }
        // Loads the merchant details and payment options
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        MerchantDetailsLoader merchantDetailsLoader;
        // Any exception while building the request finishes the payment with "501".
        try {
            // Production mode selects the production endpoint held by the config singleton.
            String url = sdk.productionMode ? My2c2pConfig.getInstance(this).apiMerchantPaymentOptionUrlProd
                    : My2c2pConfig.getInstance(this).apiMerchantPaymentOptionUrl;
            // The dialog shown here is hidden when the handler receives message 1, or when
            // onDestroy runs.
            showProgress();
            MerchantDetailRequest request = new MerchantDetailRequest();
            request.setVersion("1.4");
            request.setTimeStamp("");
            request.setMerchantID(sdk.merchantID);
            request.setAmount(sdk.amount);
            request.setUniqueTransactionCode(sdk.uniqueTransactionCode);
            request.setCurrencyCode(sdk.currencyCode);
            request.setInterestType(sdk.interestType);
            request.setPaymentOption(sdk.paymentOption.getOptionName());
            request.setRequest3DS(sdk.request3DS);
            request.setStoredCardUniqueID(sdk.storedCardUniqueID);
            request.setRecurring(sdk.recurring);
            request.setInvoicePrefix(sdk.invoicePrefix);
            request.setPromotion(sdk.promotion);
            request.setTokenizeWithoutAuthorization(sdk.tokenizeWithoutAuthorization);
            request.setProductCode(sdk.productCode);
            request.setInstallmentPeriodFilter(sdk.installmentPeriodFilter);
            request.setUseStoredCardOnly(sdk.useStoredCardOnly);
            request.setCardHolderEmail(sdk.cardHolderEmail);
            request.setSubMerchantList(sdk.subMerchantList);
            // build() turns the request into the merchant_details value, which is sent next to
            // api_format=json.
            Map params = new HashMap<>();
            params.put("api_format", "json");
            params.put("merchant_details", request.build());
            merchantDetailsLoader = new MerchantDetailsLoader(this, this, params, url, false);
        } catch (Exception e) {
            e.printStackTrace();
            finishWithResponse("501", e.getMessage(), null);
            return;
        }
        // LoaderManager.initLoader reuses a loader that already exists under id 4 and attaches the
        // new callbacks to it, rather than creating a second loader.
        loaderManager.initLoader(4, null, merchantDetailsLoader);
    }

    /**
     * Each call makes a new PaymentOptionFragment and stores it in optionFragment, so the handler
     * always fills the most recently shown list.
     */
    private void showOptionFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("My2c2pSDK", sdk);
        optionFragment = new PaymentOptionFragment();
        optionFragment.setArguments(bundle);
        replaceFragmentSlideLeft(optionFragment);
    }

    // Cancels when only one payment option exists, otherwise shows the option list again
    public void showOptionsOrCancel() {
        // A null payment option falls through to showing the list again.
        if (getPaymentOption() != null && getPaymentOption().getPaymentOptionList().size() == 1) {
            cancelTransaction();
        } else {
            showOptionFragment();
        }
    }

    /**
     * processingLayout is only bound in UI mode and is nulled in onDestroy, so otherwise this does
     * nothing.
     */
    public void setProcessingVisibility(int visibility) {
        if (processingLayout != null) {
            processingLayout.setVisibility(visibility);
        }
    }

    /**
     * Both the fragment tag and the back-stack name are the class's simple name. Unlike the two
     * slide variants below, this one uses no animation.
     */
    public void replaceFragment(Fragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_holder, newFragment, newFragment.getClass().getSimpleName());
        transaction.addToBackStack(newFragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * Always reports status F together with RESULT_OK. If resObj carries resDesc or resCode, each
     * one replaces the matching argument; for example, a resObj with only resCode keeps failReason
     * from the argument. If getString throws, the result is not set and the activity stays open.
     */
    public void finishWithResponse(String respCode, String failReason, JSONObject resObj) {
        try {
            My2c2pResponse response = new My2c2pResponse();
            response.setStatus("F");
            response.setRespCode(respCode);
            response.setFailReason(failReason);
            if (resObj != null) {
                if (resObj.has("resDesc")) {
                    response.setFailReason(resObj.getString("resDesc"));
                }
                if (resObj.has("resCode")) {
                    response.setRespCode(resObj.getString("resCode"));
                }
            }
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Response", response);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With exactly one option this does nothing. With a null option or any other count, the option
     * list is shown again.
     */
    public void showOptionsIfMultiple() {
        if (getPaymentOption() == null || getPaymentOption().getPaymentOptionList().size() != 1) {
            showOptionFragment();
        }
    }

    /**
     * Enters with slide_in_left and exits with slide_out_right; replaceFragmentSlideRight uses the
     * opposite pair.
     */
    public void replaceFragmentSlideLeft(Fragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.fragment_holder, newFragment, newFragment.getClass().getSimpleName());
        transaction.addToBackStack(newFragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * Same replace and back-stack naming as replaceFragment, with the right-hand slide animations.
     */
    public void replaceFragmentSlideRight(Fragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.replace(R.id.fragment_holder, newFragment, newFragment.getClass().getSimpleName());
        transaction.addToBackStack(newFragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * Reports status C and code 301 with RESULT_CANCELED, whereas failures from finishWithResponse
     * arrive with RESULT_OK.
     */
    public void cancelTransaction() {
        Intent returnIntent = new Intent();
        My2c2pResponse response = new My2c2pResponse();
        response.setStatus("C");
        response.setRespCode("301");
        response.setFailReason("The transaction is canceled");
        returnIntent.putExtra("Response", response);
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    public MerchantInfo getMerchantInfo() {
        return merchantInfo;
    }

    public MerchantPaymentOption getPaymentOption() {
        return paymentOption;
    }

    // The back key is ignored
    @Override
    public void onBackPressed() {
    }

    /**
     * Drops the references to the views and the SDK object before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        sdk = null;
        cancelButton = null;
        paymentMethodLayout = null;
        invoiceNoLayout = null;
        amountLayout = null;
        processingLayout = null;
        productDetailsLayout = null;
        errorMessage = null;
        productDetailsText = null;
        invoiceNoText = null;
        amountText = null;
        merchantNameText = null;
        addressText = null;
        contactEmailText = null;
        payingToTitleText = null;
        merchantIconView = null;
        // Must come before progressDialog is nulled, because dismissProgress reads that field.
        dismissProgress();
        progressDialog = null;
        super.onDestroy();
    }

    /**
     * Hides the keyboard and creates the dialog if the field is null. It shows the dialog only
     * while the activity is not finishing and the dialog is not already visible, and any exception
     * is swallowed.
     */
    public void showProgress() {
        try {
            PaymentUtils.hideKeyboard(this);
            if (!isFinishing() && progressDialog == null) {
                progressDialog = DialogUtils.getProgressDialog(this);
            }
            if (!isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing when the dialog is null or already hidden; exceptions are swallowed.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs after onCreate and again on each return to the foreground. Only UI mode is validated
     * here, and the first failing rule decides the code, but a key error recorded in onCreate ends
     * either mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (sdk != null) {
            // Stays empty when the only error is the key error from onCreate, since none of the
            // checks below set it in that case.
            String respCode = "";
            // Validates the request parameters of the payment UI
            if (sdk.paymentUI) {
                // An empty merchantID gives 03 in both branches, whether or not the session
                // tokenises.
                if (sdk.tokenizeWithoutAuthorization && PaymentUtils.isEmpty(sdk.merchantID)) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_merchantID);
                    respCode = "03";
                } else if (!sdk.tokenizeWithoutAuthorization && PaymentUtils.isEmpty(sdk.merchantID)) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_merchantID);
                    respCode = "03";
                } else if (sdk.tokenizeWithoutAuthorization) {
                    // When tokenising, only the secret key and request3DS are checked; the
                    // description, transaction code, currency and amount rules are skipped.
                    if (PaymentUtils.isEmpty(sdk.secretKey)) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_secretKey);
                        respCode = "99";
                    } else if (!PaymentUtils.isEmpty(sdk.request3DS)
                            && !sdk.request3DS.equalsIgnoreCase("Y")
                            && !sdk.request3DS.equalsIgnoreCase("N")
                            && !sdk.request3DS.equalsIgnoreCase("F")) {
                        // request3DS may be empty, or Y, N or F in any letter case. For example,
                        // "y" passes and "X" gives 99.
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_request3DS);
                        respCode = "99";
                    }
                } else if (PaymentUtils.isEmpty(sdk.desc)) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_description);
                    respCode = "303";
                } else if (PaymentUtils.isEmpty(sdk.uniqueTransactionCode)) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_uniqueTransactionCode);
                    respCode = "412";
                } else if (PaymentUtils.isNotEmpty(sdk.uniqueTransactionCode)
                        && sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.ONE_TWO_THREE)
                        && (!sdk.currencyCode.equalsIgnoreCase("702")
                        && !sdk.currencyCode.equalsIgnoreCase("764")
                        && !sdk.currencyCode.equalsIgnoreCase("458"))
                        && sdk.uniqueTransactionCode.length() > 12) {
                    // This stricter 12-character limit applies only to the ONE_TWO_THREE channel
                    // with a currency outside the three listed codes. For example, a 15-character
                    // code fails here under such a currency, but under 764 it moves on to the
                    // 20-character rule and passes.
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_unique_transaction_code_length_12);
                    respCode = "501";
                } else if (PaymentUtils.isNotEmpty(sdk.uniqueTransactionCode) && sdk.uniqueTransactionCode.length() > 20) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_unique_transaction_code_length_20);
                    respCode = "501";
                } else if (PaymentUtils.isNotEmpty(sdk.uniqueTransactionCode)
                        && !PaymentUtils.hasNoSpecialCharacters(sdk.uniqueTransactionCode)) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_unique_transaction_code_special);
                    respCode = "501";
                } else if (PaymentUtils.isEmpty(sdk.currencyCode)) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_currencyCode);
                    respCode = "406";
                } else if (sdk.amount <= 0.0) {
                    // Zero and negative amounts fail here. This rule is only reached when the
                    // session is not tokenising.
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_amount);
                    respCode = "13";
                } else if (PaymentUtils.isNotEmpty(sdk.storedCardUniqueID) && PaymentUtils.isEmpty(sdk.pan)) {
                    // A stored card ID also needs a pan.
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_pan);
                    respCode = "03";
                } else if (PaymentUtils.isEmpty(sdk.secretKey)) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_secretKey);
                    respCode = "99";
                } else if ((sdk.paymentOption.equals(My2c2pSDK.PaymentOption.ALL)
                        || sdk.paymentOption.equals(My2c2pSDK.PaymentOption.INSTALLMENT)
                        || sdk.paymentOption.equals(My2c2pSDK.PaymentOption.CREDIT_CARD_INSTALLMENT))
                        && !PaymentUtils.isEmpty(sdk.installmentPeriodFilter)
                        && !sdk.installmentPeriodFilter.matches("\\d+([\\d,]?\\d)*(\\\\d+)?")) {
                    // Applies only to ALL, INSTALLMENT or CREDIT_CARD_INSTALLMENT with a non-empty
                    // filter. Digits separated by single commas pass, so "3,6,10" is accepted,
                    // while "3,,6" or "6," gives 9084.
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_installment_period_filter);
                    respCode = "9084";
                }
            }
            // This also finishes non-UI sessions whose key failed in onCreate, because that error
            // stays in errorMessage.
            if (PaymentUtils.isNotEmpty(errorMessage)) {
                finishWithResponse(respCode, errorMessage, null);
            }
        } else {
            // Reached when neither the nested bundle nor the extras held a My2c2pSDK object.
            finishWithResponse("201", "My2c2pSDK param is not set", null);
        }
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep it reachable, and
     * messages that arrive after it has been collected are dropped.
     */
    public static class UiHandler extends Handler {
        private final WeakReference<My3DSActivity> activityRef;

        public UiHandler(My3DSActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            My3DSActivity act = activityRef.get();
            if (act != null) {
                // Message 0 dereferences merchantInfo, paymentOption, optionFragment and the
                // UI-mode views, so all of them must be set before it is sent. Message 1 only
                // hides the progress dialog.
                if (msg.what == 0) {
                    populateMerchantDetails(act);
                    getOptionFragment(act).showPaymentOptions(paymentOptionOf(act).getPaymentOptionList(), true);
                } else if (msg.what == 1) {
                    act.dismissProgress();
                }
            }
        }
    }

    /**
     * Lets code outside the instance store loaded data on a given activity; like setPaymentOption,
     * it returns the value it was given.
     */
    public static MerchantInfo setMerchantInfo(My3DSActivity ma, MerchantInfo x) {
        ma.merchantInfo = x;
        return x;
    }

    public static MerchantPaymentOption setPaymentOption(My3DSActivity ma, MerchantPaymentOption x) {
        ma.paymentOption = x;
        return x;
    }

    /**
     * Fills the merchant card from merchantInfo. An empty address or email hides its row instead
     * of showing blank text, and the email goes into the my2c2pSDK_contact_email format string.
     * The logo URL is handed to ImageLoader for merchantIconView, and the UI-mode views must
     * already be bound.
     */
    public static void populateMerchantDetails(My3DSActivity ma) {
        ma.merchantNameText.setText(merchantInfoOf(ma).getMerchant().getTradingName());
        if (PaymentUtils.isNotEmpty(merchantInfoOf(ma).getMerchant().getAddress())) {
            ma.addressText.setText(merchantInfoOf(ma).getMerchant().getAddress());
        } else {
            ma.addressText.setVisibility(View.GONE);
        }
        if (PaymentUtils.isNotEmpty(merchantInfoOf(ma).getMerchant().getEmail())) {
            ma.contactEmailText.setText(String.format(Locale.US, ma.getString(R.string.my2c2pSDK_contact_email), merchantInfoOf(ma).getMerchant().getEmail()));
        } else {
            ma.contactEmailText.setVisibility(View.GONE);
        }
        ImageLoader.with(ma).load(merchantInfoOf(ma).getMerchant().getLogoUrl(), ma.merchantIconView);
    }

    /**
     * These static getters let UiHandler and other classes read the activity's private fields
     * without keeping copies of their own.
     */
    public static MerchantPaymentOption paymentOptionOf(My3DSActivity ma) {
        return ma.paymentOption;
    }

    public static PaymentOptionFragment getOptionFragment(My3DSActivity ma) {
        return ma.optionFragment;
    }

    public static UiHandler getUiHandler(My3DSActivity ma) {
        return ma.uiHandler;
    }

    public static MerchantInfo merchantInfoOf(My3DSActivity ma) {
        return ma.merchantInfo;
    }

    public static My2c2pSDK getSdk(My3DSActivity ma) {
        return ma.sdk;
    }
}
