/*
 * Lists shop items built from the premium config: a fixed free reward row, one purchase row per
 * points config and one row per time token config. onCreate sets the layout and asks a
 * PremiumServiceController to fetch config and availability with this dialog as listener. The
 * config callback wires the close and free-charge buttons, starts a one-second countdown of
 * premium time and fills the table. Purchase clicks give MainActivity or SettingsActivity to the
 * controllers as listeners, then stop the countdown and close the dialog.
 */
package com.chat.bora.UI.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.chat.bora.AppMetadata;
import com.chat.bora.MainActivity;
import com.chat.bora.OnRewardListener;
import com.chat.bora.R;
import com.chat.bora.SettingsActivity;
import com.chat.bora.controller.PremiumServiceController;
import com.chat.bora.controller.ShopPointsController;
import com.chat.bora.controller.ShopTimeTokenController;
import com.chat.bora.controller.listeners.PremiumServiceUIListener;
import com.chat.bora.data.PremiumFeaturesConfigData;
import com.chat.bora.data.PremiumFeaturesData;
import com.chat.bora.service.response.premium.ServiceConfigResponse;
import com.chat.bora.utils.Utils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shop for points and time tickets. The layout gets its listeners and item rows only in
 * onConfigUpdated; onAvailabilityUpdated adds nothing.
 */
public class ShopDialog extends Dialog implements View.OnClickListener, PremiumServiceUIListener {

    private Activity activity;
    private TextView pointText, timeValueText;
    private TableLayout shopItemsTable;

    /**
     * Optional and read at click time, so it can be set after show; while it is null the free
     * reward clicks do nothing.
     */
    private OnRewardListener rewardListener;

    private TimeTokenTask timeTokenTask = null;
    private Timer timer;

    /**
     * Creates a Shop Dialog.
     * Generates the layout of the popup to buy points and time tickets
     *
     * @param context Current context
     * @param theme   Style to use for the dialog
     */
    public ShopDialog(Context context, int theme) {
        super(context, theme);
        // Needs an Activity context; the cast throws ClassCastException otherwise.
        activity = (Activity) context;
    }

    /**
     * Like the filter dialog's countdown, but it updates only the seconds; the point text is set
     * once in onConfigUpdated.
     */
    private class TimeTokenTask extends TimerTask {
        public void run() {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                        // (start ms + duration s × 1000 − now ms) / 1000, truncated: 90,000 ms
                        // left shows 90; only below −1000 ms does it turn negative, so the task
                        // cancels and shows 0.
                        long timeValueLeft = (PremiumFeaturesData.getInstance().getStartTime() + (PremiumFeaturesData.getInstance().getDuration() * 1000L) - System.currentTimeMillis()) / 1000L;
                        if (timeValueLeft < 0) {
                            stopTimer();
                            timeValueLeft = 0L;
                        }
                        timeValueText.setText(" " + Long.toString(timeValueLeft));

                }
            });
        }
    }

    /**
     * The null checks let it run before onConfigUpdated has created the timer, and a second cancel
     * has no further effect.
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
     * Back and outside taps close the shop too; every way out ends the countdown.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopTimer();
    }

    @Override
    public void onAvailabilityUpdated() {

    }

    @Override
    public void onConfigUpdated() {
        //Create listener for closing the dialog
        findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
                dismiss();
            }
        });

        pointText = (TextView) findViewById(R.id.point);
        timeValueText = (TextView) findViewById(R.id.time_value);
        // The balance is read once here; the countdown below refreshes only the seconds.
        long point = PremiumFeaturesData.getInstance().getPausedTime();
        pointText.setText(Utils.formatNumber((int)point));
        timeTokenTask = new TimeTokenTask();
        timer = new Timer();
        timer.schedule(timeTokenTask, 100, 1000);

        shopItemsTable = findViewById(R.id.shop_items);

        // The seven free-charge buttons each call a different OnRewardListener method, in the
        // order shown; none of them closes the dialog or stops the countdown.
        findViewById(R.id.free_charge1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardListener != null) rewardListener.onRewardShown();
            }
        });
        findViewById(R.id.free_charge2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardListener != null) rewardListener.onRewardLoaded();
            }
        });
        findViewById(R.id.free_charge3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardListener != null) rewardListener.onRewardStarted();
            }
        });
        findViewById(R.id.free_charge4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardListener != null) rewardListener.onRewardAvailable();
            }
        });
        findViewById(R.id.free_charge5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardListener != null) rewardListener.onRewardClaimed();
            }
        });
        findViewById(R.id.free_charge6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardListener != null) rewardListener.onRewardFailed();
            }
        });
        findViewById(R.id.free_charge7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardListener != null) rewardListener.onRewardClosed();
            }
        });

        populateShopItems();
    }

    /**
     * Rows follow the iteration order of the config maps; an empty map simply adds no rows of that
     * kind.
     */
    private void populateShopItems() {
        Resources res = activity.getResources();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the row takes the table's default layout params on
        // addView.
        View view = inflater.inflate(R.layout.shop_item, null);
        TextView itemText = view.findViewById(R.id.item_text_view);
        itemText.setText("200 " + res.getString(R.string.point));
        Button itemButton = view.findViewById(R.id.item_button);
        itemButton.setText(res.getString(R.string.free));
        // The whole free row is clickable, not only its button, and makes the same call as the
        // first free-charge button.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardListener != null) {
                    rewardListener.onRewardShown();
                }
            }
        });
        shopItemsTable.addView(view);

        for (Map.Entry<String, ServiceConfigResponse.PointsConfig> pointsConfig : PremiumFeaturesConfigData.getInstance().getPointsConfigs().entrySet()) {
            view = inflater.inflate(R.layout.shop_item, null);
            itemText = view.findViewById(R.id.item_text_view);
            // getPoints must hold a decimal integer string, or Integer.parseInt throws
            // NumberFormatException and the table stops filling.
            itemText.setText(res.getString(R.string.shop_product_first)
                    + Utils.formatNumber(Integer.parseInt(pointsConfig.getValue().getPoints())) + " "
                    + res.getString(R.string.point));
            itemButton = view.findViewById(R.id.item_button);
            itemButton.setText(AppMetadata.currencySymbol + " " + pointsConfig.getValue().getPrice());
            // Each row's listener keeps its own entry, since the enhanced-for variable is a new
            // effectively final binding on each pass.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopPointsController controller = new ShopPointsController(activity);
                    // The billing listener is set only for an activity of one of the two types;
                    // any other activity gets none.
                    controller.purchase(pointsConfig.getValue().getProductId(), activity);
                    if (activity instanceof MainActivity) {
                        controller.setBillingListener((MainActivity) activity);
                    } else if (activity instanceof SettingsActivity) {
                        controller.setBillingListener((SettingsActivity) activity);
                    }
                    stopTimer();
                    dismiss();
                }
            });
            shopItemsTable.addView(view);
        }

        for (Map.Entry<String, ServiceConfigResponse.TimeTokenConfig> tokenConfig : PremiumFeaturesConfigData.getInstance().getTimeTokenConfigs().entrySet()) {
            view = inflater.inflate(R.layout.shop_item, null);
            itemText = view.findViewById(R.id.item_text_view);
            itemText.setText(res.getString(R.string.time_ticket) + " : "
                    + tokenConfig.getValue().getTime());
            itemButton = view.findViewById(R.id.item_button);
            // The ticket's price is shown in points rather than a currency amount.
            itemButton.setText(
                    Utils.formatNumber((int) tokenConfig.getValue().getPointsRequired())
                    + res.getString(R.string.point));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopTimeTokenController controller = new ShopTimeTokenController();
                    if (activity instanceof MainActivity) {
                        controller.setUiListener((MainActivity) activity);
                    } else if (activity instanceof SettingsActivity) {
                        controller.setUiListener((SettingsActivity) activity);
                    }
                    // The ticket is bought by its map key.
                    controller.purchaseTimeToken(tokenConfig.getKey());
                    stopTimer();
                    dismiss();
                }
            });
            shopItemsTable.addView(view);
        }
    }

    @Override
    public void onClick(View view) {

        ShopTimeTokenController timeTokenController = new ShopTimeTokenController();
        ShopPointsController pointsController = new ShopPointsController(activity);
        Map<String, ServiceConfigResponse.PointsConfig> pointsConfigs = PremiumFeaturesConfigData.getInstance().getPointsConfigs();

        // Listeners are attached before any purchase starts; with any other activity type neither
        // controller gets one.
        if (activity instanceof MainActivity) {
            timeTokenController.setUiListener((MainActivity) activity);
            pointsController.setBillingListener((MainActivity) activity);
        } else if (activity instanceof SettingsActivity) {
            timeTokenController.setUiListener((SettingsActivity) activity);
            pointsController.setBillingListener((SettingsActivity) activity);
        }

        switch (view.getId()) {
            case R.id.shop_points_1:
                pointsController.purchase(pointsConfigs.get(pointsConfigs.keySet().toArray()[0]).getProductId(), activity);

                break;
            case R.id.shop_points_2:
                pointsController.purchase(pointsConfigs.get(pointsConfigs.keySet().toArray()[1]).getProductId(), activity);
                break;
            case R.id.shop_points_3:
                pointsController.purchase(pointsConfigs.get(pointsConfigs.keySet().toArray()[2]).getProductId(), activity);
                break;
            case R.id.shop_points_4:
                pointsController.purchase(pointsConfigs.get(pointsConfigs.keySet().toArray()[3]).getProductId(), activity);
                break;
            case R.id.time_ticket_1:
                timeTokenController.purchaseTimeToken(
                        (String) PremiumFeaturesConfigData.getInstance().getTimeTokenConfigs().keySet().toArray()[0]
                );
                break;
            case R.id.time_ticket_2:
                timeTokenController.purchaseTimeToken(
                        (String) PremiumFeaturesConfigData.getInstance().getTimeTokenConfigs().keySet().toArray()[1]
                );
                break;
            case R.id.time_ticket_3:
                timeTokenController.purchaseTimeToken(
                        (String) PremiumFeaturesConfigData.getInstance().getTimeTokenConfigs().keySet().toArray()[2]
                );
                break;
        }

        stopTimer();
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shop);

        // The controller's callbacks return to this dialog, and onConfigUpdated is the one that
        // completes the layout.
        PremiumServiceController controller = new PremiumServiceController();
        controller.setUiListener(this);
        controller.fetchConfig();
        controller.fetchAvailability();
    }

    public void setRewardListener(OnRewardListener listener) {
        rewardListener = listener;
    }
}
