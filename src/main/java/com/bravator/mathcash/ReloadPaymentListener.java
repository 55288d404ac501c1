/*
 * Callback with no arguments, for asking for a payment reload.
 */
package com.bravator.mathcash;

public interface ReloadPaymentListener {
    void onReloadPayment();
}
