/*
 * Channel rule for a payment page that is left: only the 123 channel reports success rather than
 * cancellation.
 */
package com.garrovo.my2c2psdk.utils;

import com.garrovo.my2c2psdk.cores.My2c2pSDK;

public class ChannelUtils {

    /**
     * A 123 payment ends on a payment slip that the payer settles later: leaving its page closes it
     * rather than cancelling the payment.
     */
    public static boolean returnsOkOnCancel(My2c2pSDK.PaymentChannel channel) {
        return channel == My2c2pSDK.PaymentChannel.ONE_TWO_THREE;
    }
}
