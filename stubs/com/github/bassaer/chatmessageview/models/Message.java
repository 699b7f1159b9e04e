// Stand-in for the Message model of the chat view library (com.github.bassaer.chatmessageview):
// one entry of a ChatView, a text or a picture.
package com.github.bassaer.chatmessageview.models;

import android.graphics.Bitmap;

public class Message {

    private final String text;
    private final Bitmap picture;

    public Message(String text) {
        this.text = text;
        this.picture = null;
    }

    public Message(Bitmap picture) {
        this.text = null;
        this.picture = picture;
    }

    public String getText() {
        return text;
    }

    public Bitmap getPicture() {
        return picture;
    }
}
