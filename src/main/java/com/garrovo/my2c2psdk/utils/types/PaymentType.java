package com.garrovo.my2c2psdk.utils.types;

/**
 * Card scheme that changes the card form: MPU cards have no CVV, UnionPay (UPOP) cards may be
 * locked by the merchant, every other card is NONE.
 */
public enum PaymentType {
    NONE, MPU, UPOP;

    /**
     * The scheme of a card number, from its prefix (spaces ignored).
     */
    public static PaymentType fromCardNumber(String cardNumber) {
        String digits = cardNumber == null ? "" : cardNumber.replaceAll("\\s", "");
        if (digits.startsWith("9503")) {
            return MPU;
        } else if (digits.startsWith("62")) {
            return UPOP;
        }
        return NONE;
    }
}
