/*
 * Lets the user pick a partner filter (random, male, female or foreigner) and connect with it,
 * charging points for any choice except random unless premium is active. The choice lives in the
 * shared AppMetadata.randomKey. Each select method writes that key, highlights the chosen tile and
 * relabels the connect button with that filter's price from the gender configs. The connect
 * handler checks premium and price, then either calls MainActivity.applyFilters and
 * ChatManagementController.connect, or sends the user to SuggestShopDialog. A per-second countdown
 * shows the seconds left on the premium period and is cancelled on every way out.
 */
package com.chat.bora.UI.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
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
import com.chat.bora.data.PremiumFeaturesConfigData;
import com.chat.bora.data.PremiumFeaturesData;
import com.chat.bora.service.HeaderUtil;
import com.chat.bora.service.response.premium.ServiceConfigResponse;
import com.chat.bora.utils.Utils;
import com.chat.bora.xmpp.model.ChatMessage;

import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

public class FilterGenderDialog extends Dialog implements View.OnClickListener, ChatManagementUIListener {

    private LinearLayout maleLayout;
    private LinearLayout femaleLayout;
    private LinearLayout foreignerLayout;
    private LinearLayout randomLayout;

    /**
     * Holds this dialog so the anonymous click listener can pass it as the controller's UI
     * listener; inside the listener, this would mean the listener itself.
     */
    private FilterGenderDialog dialog = this;

    private TextView pointText;
    private TextView timeText;

    private ImageView maleImage;
    private ImageView femaleImage;
    private ImageView foreignerImage;
    private ImageView randomImage;

    private TextView maleText;
    private TextView femaleText;
    private TextView foreignerText;
    private TextView randomText;

    private Button connectButton;

    private TimeTokenTask timeTask = null;
    private Timer timer;

    private Activity activity;

    private String selectedGender;

    /**
     * The context must be an Activity; the connect paths and onChatManagementChanged further cast
     * it to MainActivity.
     */
    public FilterGenderDialog(Context activityContext, int theme) {
        super(activityContext, theme);
        this.activity = (Activity) activityContext;
    }

    private void startCountdown() {

        pointText = (TextView) findViewById(R.id.point);
        timeText = (TextView) findViewById(R.id.time_value);

        // Shows the getPausedTime value, the same balance the connect handler compares with a
        // filter's price.
        pointText.setText(Utils.formatNumber((int) PremiumFeaturesData.getInstance().getPausedTime()));

        timeTask = new TimeTokenTask();
        timer = new Timer();

        // The first tick comes after 100 ms, then one every 1000 ms on the Timer thread; the task
        // posts to the UI thread before it touches timeText.
        timer.schedule(timeTask, 100, 1000);

    }

    /**
     * Maps a filter key to its select method. A key that matches none of the cases changes
     * nothing: no tile is highlighted and the button keeps its layout text. A null key throws, as
     * any switch on a null String does.
     */
    private void selectGender(String gender) {

        switch (gender) {
            case "female":
                selectFemale();
                break;
            case "male":
                selectMale();
                break;
            case "random":
                selectRandom();
                break;
            case "foreigner":
                selectForeigner();
                break;

        }

    }

    private void setupConnectButton() {

        connectButton = (Button) findViewById(R.id.gender_connect_button);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new controller is made per click, with this dialog as its listener so the
                // controller can call back onChatManagementChanged.
                ChatManagementController chatMController = new ChatManagementController();
                chatMController.setUiListener(dialog);

                // Premium skips every price check and connects with whatever filter key is set.
                if (PremiumFeaturesData.getInstance().isActive()) {
                    ((MainActivity) activity).applyFilters();
                    chatMController.connect(AppMetadata.randomValue, AppMetadata.randomKey);
                } else {
                    // "random" is free, so it connects without reading the balance.
                    if (AppMetadata.randomKey.equals("random")) {
                        ((MainActivity) activity).applyFilters();
                        chatMController.connect(AppMetadata.randomValue, AppMetadata.randomKey);
                    } else {
                        long remainingPoints = PremiumFeaturesData.getInstance().getPausedTime();
                        // The price is the pointsRequired of the first config whose product
                        // description equals the current key. With no match it stays 0, so the
                        // connect goes ahead.
                        Collection<ServiceConfigResponse.GenderConfig> genderConfigs = PremiumFeaturesConfigData.getInstance().getGenderConfigs().values();
                        long price = 0;
                        for (ServiceConfigResponse.GenderConfig genderConfig : genderConfigs) {
                            if (genderConfig.getProductDescription().equals(AppMetadata.randomKey)) {
                                price = genderConfig.getPointsRequired();
                                break;
                            }
                        }
                        // Example: a price of 50 against a balance of 30 resets the key to
                        // "random", opens SuggestShopDialog and closes this dialog without
                        // connecting; the next opening then preselects random. A balance of 50 or
                        // more connects.
                        if (price > remainingPoints) {
                            AppMetadata.randomKey = "random";
                            SuggestShopDialog suggestShopDialog = new SuggestShopDialog(activity, R.style.PopupDialog);
                            suggestShopDialog.show();
                            dismiss();
                        } else {
                            ((MainActivity) activity).applyFilters();
                            chatMController.connect(AppMetadata.randomValue, AppMetadata.randomKey);
                        }
                    }
                }


            }
        });

    }

    /**
     * Needs connectButton already looked up, because the select methods set its text. The initial
     * highlight follows the stored randomKey.
     */
    private void bindViews(){
        randomLayout = (LinearLayout)findViewById(R.id.random_gender);
        maleLayout = (LinearLayout)findViewById(R.id.male_gender);
        femaleLayout = (LinearLayout)findViewById(R.id.female_gender);
        foreignerLayout = (LinearLayout)findViewById(R.id.foreigner_gender);
        maleImage = (ImageView)findViewById(R.id.male_image);
        femaleImage = (ImageView)findViewById(R.id.female_image);
        foreignerImage = (ImageView)findViewById(R.id.foreigner_image);
        randomImage = (ImageView)findViewById(R.id.random_image);
        maleText = (TextView)findViewById(R.id.male_text);
        femaleText = (TextView)findViewById(R.id.female_text);
        foreignerText = (TextView)findViewById(R.id.foreigner_text);
        randomText = (TextView)findViewById(R.id.random_text);
        selectGender(AppMetadata.randomKey);
        setupGenderClickListeners();
    }
    
    private void selectRandom() {
        // Every select method resets all four tiles first, so only the chosen tile keeps the
        // highlight.
        resetGenderViews();
        selectedGender = "random";
        AppMetadata.randomKey = "random";
        randomLayout.setBackgroundColor(resolvePrimaryColor());
        randomImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.random_white));
        randomText.setTextColor(activity.getResources().getColor(R.color.text_white));
        // Random shows the free label instead of a price.
        connectButton.setText(activity.getResources().getString(R.string.connection_gender_free));
    }

    private void selectMale() {
        resetGenderViews();
        selectedGender = "male";
        AppMetadata.randomKey = "male";
        maleLayout.setBackgroundColor(resolvePrimaryColor());
        maleImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.boy_white));
        maleText.setTextColor(activity.getResources().getColor(R.color.text_white));
        // Same price lookup as the connect handler, keyed on "male"; with no matching config the
        // label shows 0.
        Collection<ServiceConfigResponse.GenderConfig> genderConfigs = PremiumFeaturesConfigData.getInstance().getGenderConfigs().values();
        long price = 0;
        for (ServiceConfigResponse.GenderConfig genderConfig : genderConfigs) {
            if (genderConfig.getProductDescription().equals("male")) {
                price = genderConfig.getPointsRequired();
                break;
            }
        }
        // The label is the male string, the price, then the use-point string; for example, a price
        // of 30 puts 30 between the two strings.
        connectButton.setText(this.activity.getString(R.string.connection_gender_male) + price + this.activity.getString(R.string.connection_gender_use_point));
    }

    private void selectFemale() {
        resetGenderViews();
        selectedGender = "female";
        AppMetadata.randomKey = "female";
        femaleLayout.setBackgroundColor(resolvePrimaryColor());
        femaleImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.girl_white));
        femaleText.setTextColor(activity.getResources().getColor(R.color.text_white));
        // Same lookup keyed on "female", defaulting to 0.
        Collection<ServiceConfigResponse.GenderConfig> genderConfigs = PremiumFeaturesConfigData.getInstance().getGenderConfigs().values();
        long price = 0;
        for (ServiceConfigResponse.GenderConfig genderConfig : genderConfigs) {
            if (genderConfig.getProductDescription().equals("female")) {
                price = genderConfig.getPointsRequired();
                break;
            }
        }
        connectButton.setText(this.activity.getString(R.string.connection_gender_female) + price + this.activity.getString(R.string.connection_gender_use_point));
    }

    private void selectForeigner() {
        resetGenderViews();
        selectedGender = "foreigner";
        AppMetadata.randomKey = "foreigner";
        foreignerLayout.setBackgroundColor(resolvePrimaryColor());
        foreignerImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.foreigner_white));
        foreignerText.setTextColor(activity.getResources().getColor(R.color.text_white));
        // Same lookup keyed on "foreigner", defaulting to 0.
        Collection<ServiceConfigResponse.GenderConfig> genderConfigs = PremiumFeaturesConfigData.getInstance().getGenderConfigs().values();
        long price = 0;
        for (ServiceConfigResponse.GenderConfig genderConfig : genderConfigs) {
            if (genderConfig.getProductDescription().equals("foreigner")) {
                price = genderConfig.getPointsRequired();
                break;
            }
        }
        connectButton.setText(this.activity.getString(R.string.connection_gender_foreigner) + price + this.activity.getString(R.string.connection_gender_use_point));
    }

    /**
     * Sets all four tiles back to the white background and dark gray text, with their reset icons,
     * before a select method highlights one.
     */
    private void resetGenderViews(){
        randomLayout.setBackgroundColor(activity.getResources().getColor(R.color.background_white));
        maleLayout.setBackgroundColor(activity.getResources().getColor(R.color.background_white));
        femaleLayout.setBackgroundColor(activity.getResources().getColor(R.color.background_white));
        foreignerLayout.setBackgroundColor(activity.getResources().getColor(R.color.background_white));
        foreignerImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.foreigner_white));
        foreignerText.setTextColor(activity.getResources().getColor(R.color.text_gray_darkest));
        maleImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.boy));
        maleText.setTextColor(activity.getResources().getColor(R.color.text_gray_darkest));
        femaleImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.girl));
        femaleText.setTextColor(activity.getResources().getColor(R.color.text_gray_darkest));
        randomImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.random));
        randomText.setTextColor(activity.getResources().getColor(R.color.text_gray_darkest));
    }

    /**
     * A tile click only changes the selection and the button label; nothing is charged or sent
     * until the connect button is pressed.
     */
    private void setupGenderClickListeners(){
        randomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRandom();
            }
        });

        maleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMale();
            }
        });

        femaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFemale();
            }
        });

        foreignerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectForeigner();
            }
        });
    }
    
    /**
     * Reads colorPrimary from the activity's theme, following references, and returns the raw data
     * as the color int used for the highlight background.
     */
    private int resolvePrimaryColor(){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    /**
     * The null checks allow calls before startCountdown. Later calls find the task and the Timer
     * already cancelled.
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

    /**
     * Runs after a connect completes. If partnerToken is set, the current partner is told
     * "disconnected", then partnerToken becomes "NONE". The main connect button is disabled,
     * MainActivity is notified, the countdown stops and the dialog closes.
     */
    @Override
    public void onChatManagementChanged() {
        if (AppMetadata.partnerToken != null && !AppMetadata.partnerToken.equals("NONE")) {
            ChatMessage message = new ChatMessage(HeaderUtil.headers.get("user_token"), "disconnected");
            ((MainActivity) activity).xmppService.xmppClient.sendMessage(message, AppMetadata.partnerToken);
        }
        AppMetadata.partnerToken = "NONE";
        ((MainActivity) activity).connectButton.setEnabled(false);
        ((MainActivity) activity).onChatManagementChanged();
        cancelTimer();
        dismiss();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filter_gender);
        // Not cancelable, so only the close, shop, point and connect paths close it.
        setCancelable(false);

        findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTimer();
                dismiss();
            }
        });

        findViewById(R.id.shopLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop and point tiles both open ShopDialog, then stop the countdown and close
                // this dialog.
                new ShopDialog(activity, R.style.PopupDialog).show();
                cancelTimer();
                dismiss();
            }
        });

        findViewById(R.id.pointLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShopDialog(activity, R.style.PopupDialog).show();
                cancelTimer();
                dismiss();
            }
        });

        // Order matters here: the initial selection in bindViews writes connectButton's text, so
        // setupConnectButton must run before bindViews.
        startCountdown();
        setupConnectButton();
        bindViews();

    }

    private class TimeTokenTask extends TimerTask {
        @Override
        public void run() {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Seconds remaining = (start + duration × 1000 − now) / 1000; for example,
                    // 30,999 ms left shows as 30.
                    long endTime = PremiumFeaturesData.getInstance().getStartTime() + PremiumFeaturesData.getInstance().getDuration() * 1000L;
                    long now = System.currentTimeMillis();
                    long timeCanceled = endTime - now;
                    long secondsReamining = timeCanceled / 1000;

                    // Truncation shows 0 for the first partial second past the end; the timer is
                    // cancelled only once a full second has passed.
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
