// Stand-in for the ChatView of the chat view library (com.github.bassaer.chatmessageview): the
// entries in order, the user's (send) on the right and the stranger's (receive) on the left, over
// an input field and a send button whose listener the app sets.
package com.github.bassaer.chatmessageview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.bassaer.chatmessageview.models.Message;

/**
 * Builds the chat screen from plain Android views: a scrolling vertical list over an input bar of
 * an EditText and a Send button. send and receive both call addMessage, which makes a capped-size
 * ImageView for a picture or a TextView at the current font size, colours and aligns it, appends
 * it, then posts a scroll to the bottom.
 */
public class ChatView extends LinearLayout {

    private final ScrollView scrollView;
    private final LinearLayout messages;
    private final EditText input;
    private final Button sendButton;
    private float fontSize = 16;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scrollView = new ScrollView(context);
        messages = new LinearLayout(context);
        messages.setOrientation(VERTICAL);
        scrollView.addView(messages);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout inputBar = new LinearLayout(context);
        input = new EditText(context);
        inputBar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(context);
        sendButton.setText("Send");
        inputBar.addView(sendButton);
        addView(inputBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnClickSendButtonListener(OnClickListener listener) {
        sendButton.setOnClickListener(listener);
    }

    public String getInputText() {
        return input.getText().toString();
    }

    public void setInputText(String text) {
        input.setText(text);
    }

    /** In sp; applies to the entries added after it. */
    public void setMessageFontSize(float size) {
        fontSize = size;
    }

    public void send(Message message) {
        addMessage(message, Gravity.END, 0xFFBBDEFB);
    }

    public void receive(Message message) {
        addMessage(message, Gravity.START, 0xFFEEEEEE);
    }

    public void clearMessages() {
        messages.removeAllViews();
    }

    private void addMessage(Message message, int gravity, int color) {
        View entry;
        if (message.getPicture() != null) {
            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            image.setMaxHeight(400);
            image.setMaxWidth(400);
            image.setImageBitmap(message.getPicture());
            entry = image;
        } else {
            TextView text = new TextView(getContext());
            text.setTextSize(fontSize);
            text.setText(message.getText());
            entry = text;
        }
        entry.setBackgroundColor(color);
        entry.setPadding(16, 8, 16, 8);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        params.setMargins(8, 8, 8, 8);
        messages.addView(entry, params);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
