/*
 * A single callback: the implementing form receives the PaymentType detected from the card number
 * and updates itself.
 */
package com.garrovo.my2c2psdk.interfaces;

import com.garrovo.my2c2psdk.utils.types.PaymentType;

/**
 * A card form that follows the scheme of the card number being typed.
 */
public interface CardFormView {
    void applyPaymentType(PaymentType paymentType);
}
