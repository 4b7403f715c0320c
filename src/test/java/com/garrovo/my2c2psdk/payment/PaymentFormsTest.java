/*
 * Runs whole payments through My3DSActivity: a test picks an option by index, fills in the
 * fragment, submits, then checks the XML request the gateway recorded and what the activity handed
 * back. An outcome arrives as a started activity (OTP page, wallet app or wallet page), as a
 * failure dialog, or as the activity's result; awaitStarted, awaitFailureDialog and awaitResult
 * wait for each. gateway.approvePayments(true) makes payments succeed, and without it tests expect
 * "Payment not approved". The sdk fields are read when the UI opens, so every change to them comes
 * before choose or open. The last tests start the activity with paymentUI off, so the SDK pays
 * from the host's fields with no form.
 */
package com.garrovo.my2c2psdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.cores.LoadingDialog;
import com.garrovo.my2c2psdk.cores.My2c2pResponse;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.cores.OTPActivity;
import com.garrovo.my2c2psdk.stub.PaymentGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The payment forms as a payer uses them: opened from My3DSActivity's option list, filled in and
 * sent to the stand-in gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentFormsTest extends FormTestBase {

    @Test
    public void creditCardGoesThroughThe3dsPageAndHandsBackItsResult() throws Exception {
        // 3DS is left on here, so submitting leads to OTPActivity, opened at the gateway's ACS
        // address.
        gateway.approvePayments(true);
        CreditCardPaymentFragment form = choose(0);
        assertEquals("Credit / Debit Card", ((TextView) form.getView().findViewById(R.id.tv_fragment_title)).getText().toString());
        assertTrue(shown(form, R.id.et_cvv2));
        assertFalse(shown(form, R.id.et_pin));
        fillNewCard(form, VISA);
        type(form, R.id.et_cvv2, "123");
        click(form, R.id.et_bankCountry);
        pick(0);
        type(form, R.id.et_email, "payer@example.com");
        click(form, R.id.btn_submit);

        Intent otp = awaitStarted();
        assertEquals(OTPActivity.class.getName(), otp.getComponent().getClassName());
        assertTrue(otp.getStringExtra("MY2C2P_OPEN_URL").startsWith(gateway.url("/gateway/acs")));
        String request = gateway.lastRequest();
        assertTrue(request.contains("<paymentChannel>CREDIT_CARD</paymentChannel>"));
        assertTrue(request.contains("<cardholderEmail>payer@example.com</cardholderEmail>"));
        // The raw card number never appears in the request body, even though the card went
        // through.
        assertFalse(request.contains(VISA));

        My2c2pResponse paid = new My2c2pResponse();
        paid.setRespCode("00");
        // Plays back the OTP activity's result; My3DSActivity passes that response on as its own
        // result with RESULT_OK.
        shadowOf(activity).receiveResult(otp, Activity.RESULT_OK, new Intent().putExtra("Response", paid));
        assertEquals("00", awaitResult().getRespCode());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void unpaidCardPaymentShowsTheFailure() throws Exception {
        sdk.request3DS = "N";
        // enableStoreCard starts the store-card box already ticked, and the request then carries
        // storeCard Y. No email is typed, so this form does not require one.
        sdk.enableStoreCard = true;
        CreditCardPaymentFragment form = choose(0);
        assertTrue(((android.widget.CheckBox) form.getView().findViewById(R.id.cb_storeCard)).isChecked());
        fillNewCard(form, VISA);
        type(form, R.id.et_cvv2, "123");
        click(form, R.id.et_bankCountry);
        pick(1);
        click(form, R.id.btn_submit);
        awaitFailureDialog("Payment not approved");
        assertTrue(gateway.lastRequest().contains("<storeCard>Y</storeCard>"));
    }

    @Test
    public void kbzCardAsksForThePinInsteadOfTheCvv() throws Exception {
        gateway.approvePayments(true);
        // For this merchant, index 1 is the KBZ card form: a PIN replaces the CVV, the country
        // picker and CVV help are hidden, and panCountry is sent as MM anyway.
        sdk = gateway.newSdk(PaymentGateway.OTHER_MERCHANT_ID);
        sdk.request3DS = "N";
        CreditCardPaymentFragment form = choose(1);
        assertEquals("KBZ Card", ((TextView) form.getView().findViewById(R.id.tv_fragment_title)).getText().toString());
        assertTrue(shown(form, R.id.et_pin));
        assertFalse(shown(form, R.id.et_cvv2));
        assertFalse(shown(form, R.id.et_bankCountry));
        assertFalse(shown(form, R.id.ib_info));
        fillNewCard(form, MPU);
        type(form, R.id.et_pin, "123456");
        type(form, R.id.et_email, "payer@example.com");
        click(form, R.id.btn_submit);
        assertEquals("00", awaitResult().getRespCode());
        assertTrue(gateway.lastRequest().contains("<panCountry>MM</panCountry>"));
    }

    @Test
    public void storedCardPaysWithItsCvvOrChangesToANewCard() throws Exception {
        sdk.storedCardUniqueID = "SC1";
        sdk.pan = "411111XXXXXX1111";
        sdk.request3DS = "N";
        // Merchant details supply the masked pan and expiry. The pan is shown as its first four
        // and last four digits with stars in between, and the expiry "1239" is copied into the
        // field unformatted.
        CreditCardPaymentFragment form = open("CC", "CREDIT_CARD", "payment.maskedPan=\"4111110000001111\";payment.panExpiry=\"1239\"");
        assertTrue(shown(form, R.id.ll_storedCardDetails));
        assertEquals("4111 **** **** 1111", ((TextView) form.getView().findViewById(R.id.tv_maskedCardNo)).getText().toString());
        assertEquals("1239", ((EditText) form.getView().findViewById(R.id.et_storedCardExpiryDate)).getText().toString());
        type(form, R.id.et_cvv, "321");
        click(form, R.id.btn_submit);
        awaitFailureDialog("Payment not approved");
        assertTrue(gateway.lastRequest().contains("<storedCardUniqueID>SC1</storedCardUniqueID>"));

        // Change Card swaps the stored-card layout for the new-card layout.
        click(form, R.id.btn_changeCard);
        assertTrue(shown(form, R.id.ll_cardDetails));
        assertFalse(shown(form, R.id.ll_storedCardDetails));
    }

    @Test
    public void tokenizingOnlyContinuesThroughSecurePay() throws Exception {
        // tokenizeWithoutAuthorization relabels the submit button "Continue" and sends the flag as
        // Y.
        sdk.tokenizeWithoutAuthorization = true;
        sdk.request3DS = "N";
        gateway.approvePayments(true);
        CreditCardPaymentFragment form = choose(0);
        assertEquals("Continue", ((TextView) form.getView().findViewById(R.id.btn_submit)).getText().toString());
        fillNewCard(form, VISA);
        type(form, R.id.et_cvv2, "123");
        click(form, R.id.et_bankCountry);
        pick(0);
        click(form, R.id.btn_submit);
        assertEquals("00", awaitResult().getRespCode());
        assertTrue(gateway.lastRequest().contains("<tokenizeWithoutAuthorization>Y</tokenizeWithoutAuthorization>"));
    }

    @Test
    public void infoButtonsShowTheCvvHelp() throws Exception {
        CreditCardPaymentFragment form = choose(0);
        // The CVV help opens as a LoadingDialog, and its close button dismisses it.
        click(form, R.id.ib_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_info_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void installmentChoosesTheOnlyBankAndThePayerPicksAPlan() throws Exception {
        sdk.request3DS = "N";
        // Here the merchant offers one installment bank, so KTC is filled in and the field is
        // locked. Plan index 1 is sent as a six-month period.
        InstallmentFragment form = choose(1);
        EditText bank = form.getView().findViewById(R.id.et_bank);
        assertEquals("KTC", bank.getText().toString());
        assertFalse(bank.isEnabled());
        fillNewCard(form, VISA);
        type(form, R.id.et_cvv2, "123");
        click(form, R.id.et_installmentOption);
        pick(1);
        click(form, R.id.btn_submit);
        awaitFailureDialog("Payment not approved");
        String request = gateway.lastRequest();
        assertTrue(request.contains("<ippTransaction>Y</ippTransaction>"));
        assertTrue(request.contains("<installmentPeriod>6</installmentPeriod>"));
        assertTrue(request.contains("<panBank>KTC</panBank>"));
    }

    @Test
    public void aRememberedCardPaysTheNextInstallment() throws Exception {
        // Phase one pays by card with storing on, and the approved response returns a masked pan
        // and a stored-card id.
        gateway.approvePayments(true);
        sdk.request3DS = "N";
        sdk.enableStoreCard = true;
        CreditCardPaymentFragment card = choose(0);
        fillNewCard(card, VISA);
        type(card, R.id.et_cvv2, "123");
        click(card, R.id.et_bankCountry);
        pick(0);
        click(card, R.id.btn_submit);
        My2c2pResponse first = awaitResult();
        assertEquals("411111XXXXXX1111", first.getPan());

        // Phase two builds a fresh sdk with its own invoice code and feeds those values back. The
        // installment form then opens in stored-card mode, with the card's bank and expiry filled
        // in.
        sdk = gateway.newSdk();
        sdk.request3DS = "N";
        sdk.uniqueTransactionCode = "INV0002";
        sdk.storedCardUniqueID = first.getStoreCardUniqueID();
        sdk.pan = first.getPan();
        InstallmentFragment form = choose(1);
        assertTrue(shown(form, R.id.ll_installement_storedCardDetails));
        assertEquals("KTC", ((TextView) form.getView().findViewById(R.id.tv_maskedBankName)).getText().toString());
        assertEquals("1239", ((EditText) form.getView().findViewById(R.id.et_storedCardExpiryDate)).getText().toString());
        type(form, R.id.et_cvv, "321");
        click(form, R.id.et_maskedInstallmentOption);
        pick(1);
        click(form, R.id.btn_submit);
        assertEquals("00", awaitResult().getRespCode());
        assertTrue(gateway.lastRequest().contains("<storedCardUniqueID>" + first.getStoreCardUniqueID() + "</storedCardUniqueID>"));
        assertTrue(gateway.lastRequest().contains("<installmentPeriod>6</installmentPeriod>"));
    }

    @Test
    public void installmentWithACardTheGatewayDoesNotKeepAsksForANewCard() throws Exception {
        // An id the gateway does not recognise makes the installment form fall back to new-card
        // entry.
        sdk.storedCardUniqueID = "SC404";
        sdk.pan = "411111XXXXXX1111";
        InstallmentFragment form = choose(1);
        assertTrue(shown(form, R.id.ll_installement_cardDetails));
        assertFalse(shown(form, R.id.ll_installement_storedCardDetails));
    }

    @Test
    public void loanCardInstallmentPaysWithTheNewCardOverAStoredOne() throws Exception {
        // The loan-card option sets CLOSED_LOOP. It keeps new-card entry even though a stored card
        // is set, and the typed holder name reaches the request.
        sdk = gateway.newSdk(PaymentGateway.OTHER_MERCHANT_ID);
        sdk.request3DS = "N";
        sdk.storedCardUniqueID = "SC1";
        sdk.pan = "411111XXXXXX1111";
        InstallmentFragment form = choose(3);
        assertEquals("Installment (Loan Card)", ((TextView) form.getView().findViewById(R.id.tv_fragment_title)).getText().toString());
        assertEquals(My2c2pSDK.CardType.CLOSED_LOOP, form.sdk.cardType);
        assertTrue(shown(form, R.id.ll_installement_cardDetails));
        fillNewCard(form, "6271230000000001");
        type(form, R.id.et_cvv2, "123");
        type(form, R.id.et_email, "payer@example.com");
        click(form, R.id.et_installmentOption);
        pick(1);
        click(form, R.id.btn_submit);
        awaitFailureDialog("Payment not approved");
        assertTrue(gateway.lastRequest().contains("<cardholderName>Somchai Jaidee</cardholderName>"));
    }

    @Test
    public void bankPaymentGeneratesASlip() throws Exception {
        gateway.approvePayments(true);
        // Only one bank is offered here, so the field is locked. Method index 1 is sent as
        // IBANKING, alongside the bank's agent code.
        BankFragment form = choose(2);
        EditText bank = form.getView().findViewById(R.id.et_bank);
        assertEquals("Bangkok Bank", bank.getText().toString());
        assertFalse(bank.isEnabled());
        click(form, R.id.et_payment_method);
        pick(1);
        type(form, R.id.et_username, "Somchai Jaidee");
        type(form, R.id.et_email, "payer@example.com");
        click(form, R.id.btn_generate_slip);
        My2c2pResponse response = awaitResult();
        assertEquals("00", response.getRespCode());
        assertTrue(gateway.lastRequest().contains("<agentCode>BBL</agentCode>"));
        assertTrue(gateway.lastRequest().contains("<channelCode>IBANKING</channelCode>"));
    }

    @Test
    public void counterPaymentLocksTheOnlyAgent() throws Exception {
        // A single counter agent is filled in and locked. The typed mobile number goes into the
        // request.
        CounterFragment form = choose(3);
        EditText agent = form.getView().findViewById(R.id.et_agent);
        assertEquals("7-Eleven", agent.getText().toString());
        assertFalse(agent.isEnabled());
        type(form, R.id.et_username, "Somchai Jaidee");
        type(form, R.id.et_email, "payer@example.com");
        type(form, R.id.et_mobile_no, "0812345678");
        click(form, R.id.btn_generate_slip);
        awaitFailureDialog("Payment not approved");
        String request = gateway.lastRequest();
        assertTrue(request.contains("<paymentChannel>ONE_TWO_THREE</paymentChannel>"));
        assertTrue(request.contains("<agentCode>7ELEVEN</agentCode>"));
        assertTrue(request.contains("<mobileNo>0812345678</mobileNo>"));
    }

    @Test
    public void walletsOpenTheirAppOrPage() throws Exception {
        ThirdPartyRedirectFragment form = choose(4);
        assertEquals("WavePay", ((TextView) form.getView().findViewById(R.id.tv_fragment_title)).getText().toString());
        assertTrue(shown(form, R.id.ll_account_no));
        assertFalse(shown(form, R.id.ll_mobile_no));
        type(form, R.id.et_name, "Somchai Jaidee");
        type(form, R.id.et_email, "payer@example.com");
        type(form, R.id.et_account_no, "0912345678");
        click(form, R.id.btn_submit);
        assertTrue(awaitStarted().getDataString().startsWith("wavepay://pay"));
        assertTrue(gateway.lastRequest().contains("<accountNo>0912345678</accountNo>"));
    }

    @Test
    public void walletPagesByChannel() throws Exception {
        // GRAB_PAY asks for a mobile number rather than an account, and it opens the gateway's
        // wallet page.
        ThirdPartyRedirectFragment form = open("WALLET", "GRAB_PAY", null);
        assertFalse(shown(form, R.id.ll_account_no));
        assertTrue(shown(form, R.id.ll_mobile_no));
        type(form, R.id.et_name, "Somchai Jaidee");
        type(form, R.id.et_mobile_no, "0812345678");
        click(form, R.id.btn_submit);
        assertTrue(awaitStarted().getDataString().startsWith(gateway.url("/gateway/wallet")));
    }

    @Test
    public void everyFormsCancelGoesBackToTheOptions() throws Exception {
        // Backwards, so Installment opens after the forms that set other channels: each form has its own request.
        for (int i = 4; i >= 0; i--) {
            // Only option 1 is an installment on the credit card channel; every other form leaves
            // ippTransaction off or uses another channel.
            Fragment form = choose(i);
            assertTrue(form instanceof BaseFragment);
            assertEquals(i == 1, ((BaseFragment) form).sdk.ippTransaction && ((BaseFragment) form).sdk.paymentChannel == My2c2pSDK.PaymentChannel.CREDIT_CARD);
            // Cancel returns to the five-option list without finishing the activity, which is why
            // the loop can open the next form at once.
            click(form, R.id.btn_cancel);
            assertTrue(current() instanceof PaymentOptionFragment);
            assertEquals(5, ((ViewGroup) current().getView()).getChildCount());
            assertFalse(activity.isFinishing());
        }
    }

    /**
     * Turns the payment UI off, passes the sdk as the "My2c2pSDK" extra, and runs the activity
     * through setup. It keeps the instance so the await helpers watch the right activity.
     */
    private ActivityController<My3DSActivity> startNonUi() {
        sdk.paymentUI = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), My3DSActivity.class).putExtra("My2c2pSDK", sdk);
        ActivityController<My3DSActivity> controller = Robolectric.buildActivity(My3DSActivity.class, intent).setup();
        activity = controller.get();
        return controller;
    }

    @Test
    public void cardPaymentWithoutUiSendsTheHostsCard() throws Exception {
        sdk.request3DS = "N";
        sdk.pan = VISA;
        sdk.cardExpireMonth = "12";
        sdk.cardExpireYear = "2039";
        sdk.securityCode = "123";
        startNonUi();
        My2c2pResponse response = awaitResult();
        assertEquals("99", response.getRespCode());
        assertEquals("Payment not approved", response.getFailReason());
        // The card travels inside cardData, and the plain number is absent from the request.
        assertTrue(gateway.lastRequest().contains("<cardData>"));
        assertFalse(gateway.lastRequest().contains(VISA));
    }

    @Test
    public void mobilePaymentWithoutUiHandsBackTheOutcomeAfterTheWallet() throws Exception {
        gateway.approvePayments(true);
        // With no UI and GRAB_PAY, the activity opens the wallet page straight away.
        sdk.paymentChannel = My2c2pSDK.PaymentChannel.GRAB_PAY;
        sdk.mobileNo = "0812345678";
        ActivityController<My3DSActivity> controller = startNonUi();
        assertTrue(awaitStarted().getDataString().startsWith(gateway.url("/gateway/wallet")));
        assertTrue(gateway.lastRequest().contains("<paymentChannel>GRAB_PAY</paymentChannel>"));
        // Taking the activity through pause, stop, restart and resume acts as the payer's return
        // from the wallet. On resume it sends an inquiry and hands back code 00 with status A.
        controller.pause().stop().restart().start().resume();
        My2c2pResponse response = awaitResult();
        assertEquals("00", response.getRespCode());
        assertEquals("A", response.getStatus());
        assertTrue(gateway.lastRequest().startsWith("<PaymentInquiryReq>"));
    }
}
