/*
 * Suggests the shop when the balance is short; the dialog cannot be cancelled, the close button
 * just dismisses it, and the ok button opens ShopDialog on the same activity before dismissing.
 */
package com.chat.bora.UI.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.chat.bora.R;

public class SuggestShopDialog extends Dialog {

    private Activity activity;

    /**
     * Constructor
     *
     * @param activity  Activity which shows this dialog
     * @param theme     Style to use for the dialog
     */
    public SuggestShopDialog(Context activity, int theme) {
        super(activity, theme);
        // Needs an Activity context, on which the ShopDialog it opens is built; the cast throws
        // ClassCastException otherwise.
        this.activity = (Activity) activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sugget_shop);
        setCancelable(false);
        //Create listener for closing the dialog
        findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.okLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShopDialog(activity, R.style.PopupDialog).show();
                dismiss();
            }
        });
    }
}
