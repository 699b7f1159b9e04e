/*
 * Lets the user pick a random partner or a 30 or 50 radius before connecting, while a one-second
 * countdown shows the premium time left and the point balance. The choice lives in the static
 * AppMetadata.randomValue, so the dialog opens on the last choice, and each option click rewrites
 * it along with the highlight and the connect button text. Connecting stores the GPS position in
 * LocationData and checks the radius price against the balance, unless premium is active or the
 * choice is random. It then asks a ChatManagementController to connect with this dialog as
 * listener, and that callback notifies the partner, updates MainActivity and closes the dialog.
 */
package com.chat.bora.UI.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.bora.AppMetadata;
import com.chat.bora.MainActivity;
import com.chat.bora.R;
import com.chat.bora.controller.ChatManagementController;
import com.chat.bora.controller.listeners.ChatManagementUIListener;
import com.chat.bora.data.LocationData;
import com.chat.bora.data.PremiumFeaturesConfigData;
import com.chat.bora.data.PremiumFeaturesData;
import com.chat.bora.location.GPSTracker;
import com.chat.bora.service.HeaderUtil;
import com.chat.bora.service.response.premium.ServiceConfigResponse;
import com.chat.bora.utils.Utils;
import com.chat.bora.xmpp.model.ChatMessage;

import java.util.Timer;
import java.util.TimerTask;

public class FilterRadiusDialog extends Dialog implements ChatManagementUIListener {

    private Activity activity;
    /**
     * Lets the anonymous click listeners pass the dialog itself as the controller's UI listener,
     * because inside them this refers to the listener object.
     */
    private FilterRadiusDialog dialog = this;
    /**
     * Set by startTimer and cancelled by stopTimer; stopTimer checks both for null, so it can run
     * before the timer exists or more than once.
     */
    private TimeTokenTask timeTokenTask = null;
    private Timer timer;
    /**
     * Holds the option chosen last; each select method writes it together with
     * AppMetadata.randomValue.
     */
    private String selectedRadius;

    private LinearLayout randomOption, option1Layout, option2Layout;
    private Button connectButton;
    private ImageView randomImage, option1Image, option2Image;
    private TextView pointText, timeValueText, randomText, option1Text, option2Text;

    /**
     * Created anew on each connect click and kept for the showSettingsAlert call when no location
     * is available.
     */
    GPSTracker locationTracker;

    /**
     * Creates a Filter Radius Dialog.
     * Generates the layout of the popup to select distance
     * @param context Current context
     * @param theme Style to use for the dialog
     */
    public FilterRadiusDialog(Context context, int theme) {
        super(context, theme);
        // The cast needs an Activity context, or construction throws ClassCastException; the
        // connect click and the chat callback further cast it to MainActivity.
        activity = (Activity) context;
    }

    /**
     * Ticks on the Timer's background thread and posts each update to the UI thread, since views
     * may only be changed there.
     */
    private class TimeTokenTask extends TimerTask {
        public void run() {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Seconds left are (start ms + duration s × 1000 − now ms) / 1000, truncated
                    // toward zero: start 1,000,000, duration 60 and now 1,030,500 give 29,500 /
                    // 1000 = 29. A remainder of −500 ms still gives 0, so the stop below happens
                    // only once a full second has passed the end.
                    long timeValueLeft = (PremiumFeaturesData.getInstance().getStartTime() + (PremiumFeaturesData.getInstance().getDuration() * 1000L) - System.currentTimeMillis()) / 1000L;
                    long point = PremiumFeaturesData.getInstance().getPausedTime();
                    // Past the end the countdown cancels itself and shows 0 rather than a negative
                    // number.
                    if (timeValueLeft < 0) {
                        stopTimer();
                        timeValueLeft = 0L;
                    }
                    pointText.setText(String.valueOf(point));
                    timeValueText.setText(" " + Long.toString(timeValueLeft));

                }
            });
        }
    }

    /**
     * Creates a new {@link java.util.Timer} to update the time token count
     */
    private void startTimer() {
        // This has to run after setContentView, because findViewById finds nothing before the
        // layout is set. The first tick comes after 100 ms, then one every 1000 ms. Each call
        // creates a new Timer, and only the latest timer and task are kept for stopTimer.
        pointText = (TextView) findViewById(R.id.point);
        timeValueText = (TextView) findViewById(R.id.time_value);
        long point = PremiumFeaturesData.getInstance().getPausedTime();
        pointText.setText(Utils.formatNumber((int)point));
        timeTokenTask = new TimeTokenTask();
        timer = new Timer();
        timer.schedule(timeTokenTask, 100, 1000);
    }

    /**
     * Cancels the existing {@link java.util.Timer}
     */
    private void stopTimer() {
        if (timeTokenTask != null) {
            timeTokenTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Every way out of the dialog, the short-balance one included, ends the countdown.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopTimer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filter_radius);
        // Back presses and outside taps do nothing, so the close, shop and point areas and the
        // connect outcomes are the only ways out.
        setCancelable(false);

        //Create listener for closing the dialog
        findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
                dismiss();
            }
        });

        //Redirects to the shop
        findViewById(R.id.shopLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop opens on the same activity before this dialog closes; the point area
                // below does exactly the same.
                new ShopDialog(activity, R.style.PopupDialog).show();
                stopTimer();
                dismiss();
            }
        });

        findViewById(R.id.pointLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShopDialog(activity, R.style.PopupDialog).show();
                stopTimer();
                dismiss();
            }
        });

        // Order matters: startTimer and the option methods look up views that exist only after
        // setContentView, and initConnectButton must come before initViews because selecting an
        // option writes the connect button's text.
        startTimer();

        initConnectButton();
        initViews();
    }

    /**
     * Maps the stored value to an option; any other string leaves the options in their layout look
     * and the button text unchanged.
     */
    private void selectRadius(String radius)
    {
        switch (radius) {
        case "random":
            selectRandom();
            break;
        case "30":
            selectRadius30();
            break;
        case "50":
            selectRadius50();
            break;
        default:
            break;
        }
    }

    private void initConnectButton() {
        connectButton = (Button) findViewById(R.id.radius_connect_button);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationTracker = new GPSTracker(activity);
                // Without a location the dialog stays open and the tracker's settings prompt is
                // shown instead.
                if (locationTracker.canGetLocation()) {
                    double latitude = locationTracker.getLatitude();
                    double longitude = locationTracker.getLongitude();

                    // The coordinates are stored in the shared LocationData singleton before any
                    // connect call below.
                    LocationData.getInstance().setLatitude(latitude);
                    LocationData.getInstance().setLongitude(longitude);

                    ChatManagementController controller = new ChatManagementController();
                    controller.setUiListener(dialog);

                    // Active premium and the random choice connect without a point check; only a
                    // paid radius on an account without active premium reaches the price lookup.
                    if (PremiumFeaturesData.getInstance().isActive()) {
                        ((MainActivity)activity).applyFilters();
                        controller.connect(AppMetadata.randomValue, AppMetadata.randomKey);
                    } else {
                        if (AppMetadata.randomValue.equals("random")) {
                            ((MainActivity)activity).applyFilters();
                            controller.connect(AppMetadata.randomValue, AppMetadata.randomKey);
                        } else {
                            // The value from getPausedTime is the same one the dialog shows as the
                            // point balance, and it is compared here with the radius price.
                            long timeRemaining = PremiumFeaturesData.getInstance().getPausedTime();
                            long configChatRadiusPoint = 0L;

                            if (!AppMetadata.randomValue.equals("random"))
                                for (ServiceConfigResponse.DistanceConfig distanceConfig : PremiumFeaturesConfigData.getInstance().getDistanceConfigs().values()) {
                                    if (distanceConfig.getProductDescription().equals(AppMetadata.randomValue)) {
                                        configChatRadiusPoint = distanceConfig.getPointsRequired();
                                        break;
                                    }
                                }

                            // Example: price 100 and balance 80 give 100 > 80, so the choice falls
                            // back to random, the shop is suggested and the dialog closes; a price
                            // equal to the balance connects.
                            if (configChatRadiusPoint > timeRemaining) {
                                AppMetadata.randomValue = "random";
                                new SuggestShopDialog(activity, R.style.PopupDialog).show();
                                dismiss();
                            } else {
                                ((MainActivity)activity).applyFilters();
                                controller.connect(AppMetadata.randomValue, AppMetadata.randomKey);
                            }
                        }
                    }
                } else {
                    locationTracker.showSettingsAlert();
                }
            }
        });
    }

    /**
     * Must run after initConnectButton; it restores the highlight for the stored choice and only
     * then binds the option clicks.
     */
    private void initViews() {
        randomOption = (LinearLayout) findViewById(R.id.random_radius_option);
        option1Layout = (LinearLayout) findViewById(R.id.radius_option_1);
        option2Layout = (LinearLayout) findViewById(R.id.radius_option_2);

        randomImage = (ImageView) findViewById(R.id.image_random);
        option1Image = (ImageView) findViewById(R.id.image_option1);
        option2Image = (ImageView) findViewById(R.id.image_option2);

        randomText = (TextView) findViewById(R.id.text_random);
        option1Text = (TextView) findViewById(R.id.text_option1);
        option2Text = (TextView) findViewById(R.id.text_option2);

        selectRadius(AppMetadata.randomValue);
        bindOptionClicks();
    }

    /**
     * Each select method first resets all three options to the plain look, so only the chosen
     * option is highlighted afterwards.
     */
    private void selectRandom()
    {
        resetOptionStyles();
        selectedRadius = "random";
        AppMetadata.randomValue = "random";

        randomOption.setBackgroundColor(getPrimaryColor());
        connectButton.setText(activity.getString(R.string.connection_radius_free));
        randomImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.random_white));
        randomText.setTextColor(activity.getResources().getColor(R.color.text_white));
    }

    private void selectRadius30()
    {
        resetOptionStyles();
        selectedRadius = "30";
        AppMetadata.randomValue = "30";

        option1Layout.setBackgroundColor(getPrimaryColor());
        long configChatRadiusPoint = 0L;

        // The button shows the price of the first config whose description is "30", or 0 if none
        // matches, using the same lookup as the connect click.
        for (ServiceConfigResponse.DistanceConfig distanceConfig : PremiumFeaturesConfigData.getInstance().getDistanceConfigs().values()) {
            if (distanceConfig.getProductDescription().equals("30")) {
                configChatRadiusPoint = distanceConfig.getPointsRequired();
                break;
            }
        }

        connectButton.setText(activity.getString(R.string.connection_radius_30) + configChatRadiusPoint + activity.getString(R.string.connection_radius_use_point));
        option1Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.thirtykm_white));
        option1Text.setTextColor(activity.getResources().getColor(R.color.text_white));
    }

    private void selectRadius50()
    {
        resetOptionStyles();
        selectedRadius = "50";
        AppMetadata.randomValue = "50";

        option2Layout.setBackgroundColor(getPrimaryColor());
        long configChatRadiusPoint = 0L;

        // Same lookup as for 30, keyed on "50".
        for (ServiceConfigResponse.DistanceConfig distanceConfig : PremiumFeaturesConfigData.getInstance().getDistanceConfigs().values()) {
            if (distanceConfig.getProductDescription().equals("50")) {
                configChatRadiusPoint = distanceConfig.getPointsRequired();
                break;
            }
        }

        connectButton.setText(activity.getString(R.string.connection_radius_50) + configChatRadiusPoint + activity.getString(R.string.connection_radius_use_point));
        option2Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.fiftykm_white));
        option2Text.setTextColor(activity.getResources().getColor(R.color.text_white));
    }

    private void resetOptionStyles() {
        randomOption.setBackgroundColor(activity.getResources().getColor(R.color.background_white));
        option1Layout.setBackgroundColor(activity.getResources().getColor(R.color.background_white));
        option2Layout.setBackgroundColor(activity.getResources().getColor(R.color.background_white));

        randomImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.random));
        option1Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.thirtykm));
        option2Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.fiftykm));

        option1Text.setTextColor(activity.getResources().getColor(R.color.text_gray_darkest));
        option2Text.setTextColor(activity.getResources().getColor(R.color.text_gray_darkest));
        randomText.setTextColor(activity.getResources().getColor(R.color.text_gray_darkest));
    }


    private void bindOptionClicks() {
        randomOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRandom();
            }
        });

        option1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRadius30();
            }
        });

        option2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRadius50();
            }
        });
    }

    /**
     * Resolves the theme's colorPrimary attribute, following references, and returns the resolved
     * color from TypedValue.data.
     */
    private int getPrimaryColor() {
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    @Override
    public void onChatManagementChanged() {
        // A current partner, meaning any token other than null or "NONE", is first sent a
        // "disconnected" message carrying the user_token header value.
        if (AppMetadata.partnerToken != null && !AppMetadata.partnerToken.equals("NONE")) {
            ChatMessage chatMessage = new ChatMessage(HeaderUtil.headers.get("user_token"), "disconnected");
            ((MainActivity) activity).xmppService.xmppClient.sendMessage(chatMessage, AppMetadata.partnerToken);
        }
        // "NONE" marks that no partner is held; the main connect button is disabled and
        // MainActivity handles the change before the countdown stops and the dialog closes.
        AppMetadata.partnerToken = "NONE";
        ((MainActivity) activity).connectButton.setEnabled(false);
        ((MainActivity) activity).onChatManagementChanged();
        stopTimer();
        dismiss();
    }
}
