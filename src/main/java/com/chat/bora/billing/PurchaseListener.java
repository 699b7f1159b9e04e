/*
 * Receives each purchase that BillingManager reports as new or owned.
 */
package com.chat.bora.billing;

import com.android.billingclient.api.Purchase;

public interface PurchaseListener {
    public void onPurchased(Purchase purchases);
}
