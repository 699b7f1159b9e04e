/*
 * Holds one chat message as a body and type pair, which Gson maps to the JSON keys body and type.
 */
package com.chat.bora.xmpp.model;

import com.google.gson.annotations.SerializedName;

public class ChatMessage {

    public ChatMessage(String messageBody, String messageType) {
        this.messageBody = messageBody;
        this.messageType = messageType;
    }

    @SerializedName("type")
    public String messageType;
    @SerializedName("body")
    public String messageBody;
}
