/*
 * Holds process-wide offerwall settings in static fields and opens the offerwall screen only after
 * an asynchronous start-up has succeeded. initialize stores the app key and user id. It reports -2
 * at once when the key is empty, and otherwise fetches the advertising id on a background thread,
 * reporting 0 or -3 through the listener. Only a 0 result sets ready, which launchOfferwall checks
 * before passing the three values to the offerwall activity.
 */
package com.syvanor.adlibrary;

import android.content.Context;
import android.content.Intent;

public class AppAllOfferwallSDK
{
    private static AppAllOfferwallSDK instance = null;
    private static String userId = null;
    private static String appKey = null;
    private static String advertisingId = null;
    /**
     * volatile because the background thread in requestAdvertisingId writes it while
     * launchOfferwall reads it on the caller's thread.
     */
    private static volatile boolean ready = false;
    private static AppAllOfferwallSDKListener listener = null;


    public interface AppAllOfferwallSDKListener {
        void onInitResult(int result) ;
    }

    public static AppAllOfferwallSDK getInstance() {
        if (instance == null) {
            instance = new AppAllOfferwallSDK();
            ready = false;
        }
        return instance;
    }

    private void requestAdvertisingId(final Context context) {
        // The context must also implement the listener interface, or this cast throws
        // ClassCastException.
        listener = (AppAllOfferwallSDKListener)context;
        new Thread (new Runnable() {
            public void run() {
                try {
                    advertisingId = AppAllAdvertisingIdClientInfo.getAdvertisingIdInfo(context).getId();
                    if (advertisingId==null || advertisingId.length()<3) {
                        // An id shorter than three characters counts as missing, so ready stays
                        // false.
                        listener.onInitResult(-3);
                    } else {
                        ready = true;
                        // onInitResult is called on this background thread, not on the thread that
                        // called initialize.
                        listener.onInitResult(0);
                    }
                } catch  (Exception e) {
                    e.printStackTrace();
                    listener.onInitResult(-3);
                }
            }
        }).start();
    }


    public void initialize(Context context, String a_appKey, String a_userId) {
        listener = (AppAllOfferwallSDKListener)context;

        ready = false;

        if (a_userId==null || a_userId.length()<1)
            userId = "";
        else
            userId = a_userId;
        appKey = a_appKey;

        if (appKey==null || appKey.length()<1) {
            listener.onInitResult(-2);

        } else {
            requestAdvertisingId(context);
        }
    }


    public boolean launchOfferwall(Context context) {
        // Start Offerwall Activity
        if (ready) {
            Intent intent = new Intent(context, AppAllOfferwallActivity.class);
            intent.putExtra(AppAllOfferwallActivity.USER_ID_EXTRA, userId);
            intent.putExtra(AppAllOfferwallActivity.OFFER_KEY_EXTRA, appKey);
            intent.putExtra(AppAllOfferwallActivity.ADID_EXTRA, advertisingId);
            context.startActivity(intent);
        }

        return ready;
    }


}
