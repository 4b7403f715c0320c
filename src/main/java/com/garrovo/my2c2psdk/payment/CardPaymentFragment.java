/*
 * Runs a card payment in onCreate with no form: the host's plain card fields are encrypted into
 * sdk.cardData and then cleared, and the payment is either submitted or the activity finishes with
 * code 501.
 */
package com.garrovo.my2c2psdk.payment;

import android.os.Bundle;

import com.garrovo.my2c2psdk.cores.My3DSActivity;

/**
 * Card payment without the payment UI: the card details come from the host in the request
 * (pan, cardExpireMonth, cardExpireYear, securityCode, cardPin) and are sent encrypted.
 */
public class CardPaymentFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment, with saved state, does not pay again, and with no request there is
        // nothing to pay.
        if (savedInstanceState != null || sdk == null) {
            return;
        }
        sdk.cardData = encryptCardData(sdk.pan, sdk.securityCode, sdk.cardExpireMonth, sdk.cardExpireYear, sdk.cardPin);
        // Only the encrypted card data is sent.
        sdk.pan = "";
        sdk.cardExpireMonth = "";
        sdk.cardExpireYear = "";
        sdk.securityCode = "";
        sdk.cardPin = "";
        // canSubmit fails when encryption returned null; errorMessage then holds the text passed
        // to finishWithResponse.
        if (canSubmit()) {
            submitPayment();
        } else {
            ((My3DSActivity) getActivity()).finishWithResponse("501", errorMessage, null);
        }
    }
}
