/*
 * Receives the token of each purchase that was consumed successfully.
 */
package com.chat.bora.billing;

public interface ConsumeListener {
    public void onConsumed(String token);
}
