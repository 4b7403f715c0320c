/*
 * Values the card form and the CVV and expiry validators branch on.
 */
package com.garrovo.my2c2psdk.utils.types;

/**
 * Card scheme that changes the card form: MPU cards have no CVV, UnionPay (UPOP) cards may be
 * locked by the merchant, every other card is NONE.
 */
public enum PaymentType {
    NONE, MPU, UPOP
}
