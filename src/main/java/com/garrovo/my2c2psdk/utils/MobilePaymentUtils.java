/*
 * Decides from the SDK's chosen channel whether the payment goes through a wallet rather than a
 * card form.
 */
package com.garrovo.my2c2psdk.utils;

import com.garrovo.my2c2psdk.cores.My2c2pSDK;

public class MobilePaymentUtils {

    /**
     * Wallet channels pay through the wallet's own page or app instead of a card form.
     */
    public static boolean isMobilePayment(My2c2pSDK sdk) {
        // A missing SDK or channel counts as a card payment.
        if (sdk == null || sdk.paymentChannel == null) {
            return false;
        }
        switch (sdk.paymentChannel) {
            case ALIPAY:
            case BOOST:
            case GCASH:
            case GRAB_PAY:
            case MOMO:
            case OK_DOLLAR:
            case TOUCH_N_GO:
            case TRUE_MONEY:
            case WAVEPAY:
                return true;
            // Any channel not listed above returns false.
            default:
                return false;
        }
    }
}
