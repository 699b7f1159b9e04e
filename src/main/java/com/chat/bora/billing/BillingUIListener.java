/*
 * Lets the UI learn that a purchase has been consumed and completed.
 */
package com.chat.bora.billing;

public interface BillingUIListener {
    public void onPurchaseCompleted();
}
