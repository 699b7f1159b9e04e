/*
 * Offers to send the chat partner a distance request over XMPP, paid in points unless premium is
 * active, while a countdown shows the seconds left on the premium period. onCreate sets up the
 * confirm button and then calls startCountdown, which shows the point balance and schedules
 * TimeTokenTask once a second. The confirm handler reads a GPS fix and stores it in LocationData.
 * It then either opens ShopDialog when points fall short or sends the request. The close, shop and
 * point buttons and the short-balance branch call cancelTimer, and onStop calls it as well.
 */
package com.chat.bora.UI.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.bora.AppMetadata;
import com.chat.bora.MainActivity;
import com.chat.bora.R;
import com.chat.bora.data.LocationData;
import com.chat.bora.data.PremiumFeaturesConfigData;
import com.chat.bora.data.PremiumFeaturesData;
import com.chat.bora.location.GPSTracker;
import com.chat.bora.service.HeaderUtil;
import com.chat.bora.utils.Utils;
import com.chat.bora.xmpp.model.ChatMessage;

import java.util.Timer;
import java.util.TimerTask;

public class FilterDistanceDialog extends Dialog {

    private TextView pointText;
    private TextView timeText;
    private Button confirmButton;
    private TimeTokenTask timeTask = null;
    private Timer timer;
    private Activity activity;

    /**
     * The context must be an Activity or the cast fails; it supplies strings, the GPS tracker,
     * ShopDialog's context, the UI thread for ticks, and the MainActivity used to send.
     */
    public FilterDistanceDialog(Context activityContext, int theme) {
        super(activityContext, theme);
        this.activity = (Activity) activityContext;
    }

    /**
     * The views are looked up here, so this must run after setContentView. The balance shown is
     * the getPausedTime value that the confirm check compares with the price.
     */
    private void startCountdown() {

        pointText = (TextView) findViewById(R.id.point);
        timeText = (TextView) findViewById(R.id.time_value);

        pointText.setText(Utils.formatNumber((int) PremiumFeaturesData.getInstance().getPausedTime()));

        timeTask = new TimeTokenTask();
        timer = new Timer();

        // The first tick comes after 100 ms and then every 1000 ms on the Timer's own thread,
        // which is why each tick posts its work to the UI thread.
        timer.schedule(timeTask, 100, 1000);

    }

    private void setupConfirmButton() {

        confirmButton = (Button) findViewById(R.id.confirm_distance_button);
        // The label is the description string, then the points price from the distance config,
        // then the use-point string. It is built once, when the dialog is created.
        confirmButton.setText(this.activity.getString(R.string.connection_distance_desc) + PremiumFeaturesConfigData.getInstance().getConfirmDistanceConfig().getPointsRequired() + this.activity.getString(R.string.connection_radius_use_point));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GPSTracker gpsTracker = new GPSTracker(activity);

                // Without location access, showSettingsAlert is shown and this dialog stays open.
                if (gpsTracker.canGetLocation()) {

                    double latitude = gpsTracker.getLatitude();
                    double longitude = gpsTracker.getLongitude();

                    // A latitude of exactly 0 closes the dialog without storing the fix or sending
                    // a request.
                    if (latitude == 0) {
                        dismiss();
                    } else {

                        LocationData.getInstance().setLatitude(latitude);
                        LocationData.getInstance().setLongitude(longitude);

                        // The shop opens only when the price exceeds the balance and premium is
                        // inactive. With premium active, the request goes out regardless of balance.
                        if (PremiumFeaturesConfigData.getInstance().getConfirmDistanceConfig().getPointsRequired() > PremiumFeaturesData.getInstance().getPausedTime()
                                && !PremiumFeaturesData.getInstance().isActive()) {
                            cancelTimer();
                            new ShopDialog(activity, R.style.PopupDialog).show();
                            dismiss();
                        } else {
                            // Sends "confirm-distance" with the user_token header over XMPP to
                            // AppMetadata.partnerToken. The activity must be a MainActivity.
                            ChatMessage message = new ChatMessage(HeaderUtil.getHeaders().get("user_token"), "confirm-distance");
                            ((MainActivity) activity).xmppService.xmppClient.sendMessage(message, AppMetadata.partnerToken);
                            Toast.makeText(activity, "Sent Request for Distance to Stranger", Toast.LENGTH_LONG).show();
                            long remainingPoints = PremiumFeaturesData.getInstance().getPausedTime();
                            PremiumFeaturesData.getInstance().setPausedTime(remainingPoints);
                            dismiss();
                        }
                    }

                } else {
                    gpsTracker.showSettingsAlert();
                }

            }

        });

    }

    /**
     * The null checks allow calls before startCountdown has run. Cancelling both the task and the
     * Timer stops the ticks and ends the Timer's thread.
     */
    private void cancelTimer() {
        if (timeTask != null)
            timeTask.cancel();
        if (timer != null)
            timer.cancel();
    }

    /**
     * Every way out of the dialog, its buttons' and the connect's included, ends the countdown.
     */
    @Override
    protected void onStop() {
        super.onStop();
        cancelTimer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filter_distance);
        // Not cancelable, so back presses and outside taps do not close it; only the handlers
        // below do.
        setCancelable(false);

        findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTimer();
                dismiss();
            }
        });

        // The shop and point tiles do the same thing: stop the countdown, open ShopDialog and
        // close this dialog.
        findViewById(R.id.shopLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTimer();
                new ShopDialog(activity, R.style.PopupDialog).show();
                dismiss();
            }
        });

        findViewById(R.id.pointLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTimer();
                new ShopDialog(activity, R.style.PopupDialog).show();
                dismiss();
            }
        });

        setupConfirmButton();
        startCountdown();
    }

    private class TimeTokenTask extends TimerTask {
        @Override
        public void run() {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Duration is in seconds and start time in milliseconds. Example: start
                    // 1,000,000 ms and duration 60 give end 1,060,000; at now 1,030,500 the
                    // remaining 29,500 ms shows as 29.
                    long endTime = PremiumFeaturesData.getInstance().getStartTime() + PremiumFeaturesData.getInstance().getDuration() * 1000L;
                    long now = System.currentTimeMillis();
                    long timeCanceled = endTime - now;
                    long secondsReamining = timeCanceled / 1000;

                    // Integer division truncates toward zero, so up to 999 ms past the end still
                    // yields 0. Only after a full second past the end does the value go negative,
                    // which cancels the timer and clamps the display to 0.
                    if (secondsReamining < 0) {
                        cancelTimer();
                        secondsReamining = 0;
                    }

                    timeText.setText(" " + Long.toString(secondsReamining));

                }
            });

        }
    }

}
