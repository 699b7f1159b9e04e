package com.brabelor.http.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Each call returns a new instance for the given context, so no activity is held after it ends.
 */
public class DialogUtil {

    private Context mContext;

    private DialogUtil(Context context) {
        mContext = context;
    }

    public static DialogUtil getInsance(Context context) {
        return new DialogUtil(context);
    }

    /**
     * A null listener just closes the dialog on that button.
     */
    public void showMessageConfirm(String message, DialogInterface.OnClickListener okListener,
                                   DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .show();
    }
}
