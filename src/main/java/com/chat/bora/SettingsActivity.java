/*
 * Shows a settings list built from the "UserInfo" shared preferences and from PremiumFeaturesData,
 * and opens a popup, a share chooser or a dialog when certain rows are tapped. The dialogs write
 * the chosen theme, font step or background color back to the same "UserInfo" preferences with
 * commit. As a billing and time-token listener, it refreshes the points and remaining-time rows
 * when purchases finish. That refresh relies on those rows sitting at indices 1 and 2 of the list
 * built in createSettingsItems, and onListItemClick's positions likewise follow that build order.
 */
package com.chat.bora;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.chat.bora.UI.AnswersPopupUI;
import com.chat.bora.UI.ShopPopupUI;
import com.chat.bora.UI.adapter.SettingsArrayAdapter;
import com.chat.bora.UI.model.SettingsModel;
import com.chat.bora.billing.BillingUIListener;
import com.chat.bora.controller.listeners.ShopTimeTokenUIListener;
import com.chat.bora.data.PremiumFeaturesData;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatPreferenceActivity implements BillingUIListener, ShopTimeTokenUIListener {

    /**
     * Holds this activity for the anonymous listeners, which use it to reach preferences and as
     * the Toast context; it is assigned at the end of onCreate and is null before then.
     */
    private SettingsActivity settingsActivity;

    /**
     * Builds the rows in a fixed order that other methods index into: 0 gender, 1 points, 2
     * remaining time, 3 shop, 4 Q&A, 5 invite, 6 review, 7 theme, 8 font size, 9 background, 10
     * version.
     */
    private List<SettingsModel> createSettingsItems() {
        Resources resources = getResources();
        List<SettingsModel> items = new ArrayList<>();
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo",
                Context.MODE_PRIVATE);
        String gender = sharedPreferences.getString("Gender", "Unknown");
        // Only the exact strings "male" and "female" get their own labels; any other stored value,
        // including the default "Unknown", shows the foreigner label.
        String genderRight = gender.equals("male") ?
                resources.getString(R.string.male) :
                gender.equals("female") ? resources.getString(R.string.female) :
                        resources.getString(R.string.foreigner);

        items.add(new SettingsModel(resources.getString(R.string.setting_gender), genderRight));
        // Shows the paused-time value from PremiumFeaturesData as a raw number, with no unit
        // formatting.
        items.add(new SettingsModel(resources.getString(R.string.setting_point),
                String.valueOf(PremiumFeaturesData.getInstance().getPausedTime())));

        // Start time is in milliseconds and duration in seconds, so the end moment is start +
        // duration * 1000; for example, a start 30,000 ms ago with a duration of 120 gives (120000
        // - 30000) / 1000 = 90 seconds left.
        long durationSeconds = (PremiumFeaturesData.getInstance().getStartTime() +
                PremiumFeaturesData.getInstance().getDuration() * 1000L - System.currentTimeMillis()) / 1000L;
        // Once the end has passed, the difference is negative, so it is clamped to show 0 instead.
        if (durationSeconds < 0L) durationSeconds = 0L;
        items.add(new SettingsModel(resources.getString(R.string.setting_time),
                String.valueOf(durationSeconds)));
        items.add(new SettingsModel(resources.getString(R.string.setting_shop),
                resources.getString(R.string.setting_shop_go)));
        items.add(new SettingsModel(resources.getString(R.string.setting_qna), ""));
        items.add(new SettingsModel(resources.getString(R.string.setting_invite), ""));
        items.add(new SettingsModel(resources.getString(R.string.setting_review), ""));
        items.add(new SettingsModel(resources.getString(R.string.setting_theme), ""));
        items.add(new SettingsModel(resources.getString(R.string.setting_font_size), ""));
        items.add(new SettingsModel(resources.getString(R.string.setting_background), ""));
        items.add(new SettingsModel(resources.getString(R.string.setting_version), "1.0-alpha"));
        return items;
    }

    /**
     * Sends plain text through ACTION_SEND wrapped in a chooser, so the user picks the target app
     * and the title heads the chooser.
     */
    private void shareText(final String subject, final String text, final String title) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Persists the theme as a colour name string under "Theme" when the button is pressed; if no
     * radio button is checked, the stored value stays as it was, and the dialog closes either way.
     */
    private void showThemeDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.theme_dialog);
        dialog.setTitle("Theme");
        // A cancelable dialog can be dismissed with back or an outside tap, which writes nothing.
        dialog.setCancelable(true);
        final RadioButton red = (RadioButton) dialog.findViewById(R.id.red);
        final RadioButton yellow = (RadioButton) dialog.findViewById(R.id.yellow);
        final RadioButton blue = (RadioButton) dialog.findViewById(R.id.blue);
        final RadioButton green = (RadioButton) dialog.findViewById(R.id.green);
        Button button = (Button) dialog.findViewById(R.id.theme_button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (red.isChecked()) {
                    SharedPreferences.Editor editor = settingsActivity.getSharedPreferences("UserInfo",
                            Context.MODE_PRIVATE).edit();
                    editor.putString("Theme", "Red");
                    editor.commit();
                }
                if (yellow.isChecked()) {
                    SharedPreferences.Editor editor = settingsActivity.getSharedPreferences("UserInfo",
                            Context.MODE_PRIVATE).edit();
                    editor.putString("Theme", "Yellow");
                    editor.commit();
                }
                if (blue.isChecked()) {
                    SharedPreferences.Editor editor = settingsActivity.getSharedPreferences("UserInfo",
                            Context.MODE_PRIVATE).edit();
                    editor.putString("Theme", "Blue");
                    editor.commit();
                }
                if (green.isChecked()) {
                    SharedPreferences.Editor editor = settingsActivity.getSharedPreferences("UserInfo",
                            Context.MODE_PRIVATE).edit();

                    editor.putString("Theme", "Green");
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Maps the seven radio buttons in order to the strings "-1" through "5" under "Font"; for
     * example, the fourth button stores "2". The step is stored as a string, so readers must parse
     * it.
     */
    private void showFontSizeDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.font_dialog);
        dialog.setTitle("Font Size");
        dialog.setCancelable(true);
        final RadioButton one = (RadioButton) dialog.findViewById(R.id.one);
        final RadioButton two = (RadioButton) dialog.findViewById(R.id.two);
        final RadioButton three = (RadioButton) dialog.findViewById(R.id.three);
        final RadioButton four = (RadioButton) dialog.findViewById(R.id.four);
        final RadioButton five = (RadioButton) dialog.findViewById(R.id.five);
        final RadioButton six = (RadioButton) dialog.findViewById(R.id.six);
        final RadioButton seven = (RadioButton) dialog.findViewById(R.id.seven);
        Button button = (Button) dialog.findViewById(R.id.font_button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (one.isChecked()) {
                    SharedPreferences.Editor editor = settingsActivity.getSharedPreferences("UserInfo",
                            Context.MODE_PRIVATE).edit();
                    editor.putString("Font", "-1");
                    editor.commit();
                }
                if (two.isChecked()) {
                    SharedPreferences.Editor editor = settingsActivity.getSharedPreferences("UserInfo",
                            Context.MODE_PRIVATE).edit();
                    editor.putString("Font", "0");
                    editor.commit();
                }
                if (three.isChecked()) {
                    SharedPreferences.Editor editor = settingsActivity.getSharedPreferences("UserInfo",
                            Context.MODE_PRIVATE).edit();
                    editor.putString("Font", "1");
                    editor.commit();
                }
                if (four.isChecked()) {
                    SharedPreferences.Editor editor = settingsActivity.getSharedPreferences("UserInfo",
                            Context.MODE_PRIVATE).edit();
                    editor.putString("Font", "2");
                    editor.commit();
                }
                if (five.isChecked()) {
                    SharedPreferences.Editor editor = settingsActivity.getSharedPreferences("UserInfo",
                            Context.MODE_PRIVATE).edit();
                    editor.putString("Font", "3");
                    editor.commit();
                }
                if (six.isChecked()) {
                    SharedPreferences.Editor editor = settingsActivity.getSharedPreferences("UserInfo",
                            Context.MODE_PRIVATE).edit();
                    editor.putString("Font", "4");
                    editor.commit();
                }
                if (seven.isChecked()) {
                    SharedPreferences.Editor editor = settingsActivity.getSharedPreferences("UserInfo",
                            Context.MODE_PRIVATE).edit();
                    editor.putString("Font", "5");
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens a colour-wheel picker in which only the ok button persists anything; colours touched
     * while choosing are not stored, and cancel discards the choice.
     */
    private void showBackgroundColorDialog() {
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Choose color")
                .initialColor(1)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor,
                                  Integer[] allColors) {
                        SharedPreferences.Editor editor = settingsActivity.getSharedPreferences("UserInfo",
                                Context.MODE_PRIVATE).edit();
                        // Stored as an int with putInt, unlike the string values that the theme
                        // and font dialogs store in the same file.
                        editor.putInt("Background", selectedColor);
                        editor.commit();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes explicitly after the default back handling so the activity closes.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The adapter is built once from current preferences and premium data; the rows change
        // only when the purchase callbacks update them, not when returning from a dialog.
        super.onCreate(savedInstanceState);
        setListAdapter(new SettingsArrayAdapter(this, createSettingsItems()));
        // Set after the adapter so the listeners created later can reach this activity.
        settingsActivity = this;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Positions must match the build order in createSettingsItems; any position not listed
        // falls to default and is ignored.
        switch (position) {
            case 3:
                // The shop popup is given this activity as its context.
                new ShopPopupUI(this).show();
                break;
            case 4:
                new AnswersPopupUI(this).show();
                break;
            case 5:
                // The invite row shares fixed text through the chooser built by shareText.
                shareText("Invite to join Rchat",
                        "http://play.google.com", "Invite Friends!");
                break;
            case 7:
                showThemeDialog();
                break;
            case 8:
                showFontSizeDialog();
                break;
            case 9:
                showBackgroundColorDialog();
                break;
            default:
                break;
        }

    }

    @Override
    public void onTimeTokenPurchased() {
        // Adapter changes are posted to the UI thread, because views and their adapters may only
        // be touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long pausedTimeBank = PremiumFeaturesData.getInstance().getPausedTime();
                // Same remaining-time formula and zero clamp as in createSettingsItems, so both
                // show matching values.
                long durationSeconds = (PremiumFeaturesData.getInstance().getStartTime() +
                        PremiumFeaturesData.getInstance().getDuration() * 1000L
                        - System.currentTimeMillis()) / 1000L;
                if (durationSeconds < 0L) durationSeconds = 0L;

                System.out.println(durationSeconds);
                System.out.println(pausedTimeBank);
                // The cast holds because onCreate installs a SettingsArrayAdapter.
                SettingsArrayAdapter adapter = (SettingsArrayAdapter) getListAdapter();
                adapter.getItems().get(1).setRightText(String.valueOf(pausedTimeBank));
                adapter.getItems().get(2).setRightText(String.valueOf(durationSeconds));
                // notifyDataSetChanged makes the list redraw rows 1 and 2 with the new text.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onTimeTokenPurchaseFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses settingsActivity as the Toast context on the UI thread.
                Toast.makeText(settingsActivity, "Insufficient Points. Buy Points First", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPurchaseCompleted() {
        // Refreshes only the points row at index 1 from PremiumFeaturesData; the remaining-time
        // row is left as it is.
        SettingsArrayAdapter adapter = (SettingsArrayAdapter) getListAdapter();
        long pausedTimeBank = PremiumFeaturesData.getInstance().getPausedTime();
        adapter.getItems().get(1).setRightText(String.valueOf(pausedTimeBank));
        adapter.notifyDataSetChanged();
    }
}
