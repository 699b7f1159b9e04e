/*
 * Robolectric tests that drive SettingsActivity and the two filter dialogs against the shared
 * singletons PremiumFeaturesData and PremiumFeaturesConfigData, then read what the screens show.
 * setUp puts the ticket fields of PremiumFeaturesData and the AppMetadata random filter fields
 * back to known values before each test, because both outlive a single test. The settings test
 * reads the adapter's rows, clicks the inert ones, and checks the refresh after
 * onTimeTokenPurchased. The filter test loads prices from stubs/products.json into the config
 * singleton, opens the dialogs on a MainActivity, and puts the saved maps back in finally.
 */
package com.chat.bora.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.chat.bora.AppMetadata;
import com.chat.bora.MainActivity;
import com.chat.bora.R;
import com.chat.bora.SettingsActivity;
import com.chat.bora.UI.adapter.SettingsArrayAdapter;
import com.chat.bora.UI.dialog.FilterGenderDialog;
import com.chat.bora.UI.dialog.FilterRadiusDialog;
import com.chat.bora.UI.dialog.SuggestShopDialog;
import com.chat.bora.UI.model.SettingsModel;
import com.chat.bora.data.PremiumFeaturesConfigData;
import com.chat.bora.data.PremiumFeaturesData;
import com.chat.bora.service.response.premium.ServiceConfigResponse;
import com.google.gson.Gson;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopBranchesTest {

    /**
     * The singleton itself, so setUp and the tests change the same object that the activities
     * read.
     */
    private final PremiumFeaturesData data = PremiumFeaturesData.getInstance();

    @Before
    public void setUp() {
        // Whatever an earlier test left here would leak in: pausedTime is the value shown as
        // Points, and a zero start time with a zero duration puts the ticket's end at the epoch,
        // so it reads as over.
        data.setPausedTime(0);
        data.setStartTime(0);
        data.setDuration(0);
        // The filter test checks that both fields still read "random" after a refused purchase, so
        // they must start at that value.
        AppMetadata.randomKey = "random";
        AppMetadata.randomValue = "random";
    }

    @Test // SettingsActivity: rows by position, rows 0-2, 6 and 10 do nothing; seconds left clamp at 0, also after a ticket purchase
    public void settingsRowsAndClampedSeconds() {
        // The ticket has 60 s and started 61 s ago, so 60 - 61 = -1 s remain; the row must show
        // that clamped to "0".
        data.setPausedTime(42);
        data.setDuration(60);
        data.setStartTime(System.currentTimeMillis() - 61000);
        // setup() runs create, start and resume, so the adapter is filled before it is read.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // items is kept as the adapter's own list, so the reads after the purchase see rows
        // updated in place.
        List<SettingsModel> items = ((SettingsArrayAdapter) settings.getListAdapter()).getItems();
        List<String> rows = new ArrayList<>();
        for (SettingsModel item : items) {
            rows.add(item.getLeftText() + "|" + item.getRightText());
        }
        // Index 1 is the Points row and index 2 the seconds row; the purchase check reads those
        // indices.
        assertEquals(Arrays.asList("Gender|Foreigner", "Points|42", "Time ticket (seconds left)|0", "Shop|Open", "Support answers|",
                "Invite friends|", "Write a review|", "Theme|", "Font size|", "Background colour|", "Version|1.0-alpha"), rows);
        // Positions 0, 1, 2, 6 and 10 are Gender, Points, Time ticket, Write a review and Version
        // in the list above; the clicks pass a null view.
        for (int position : new int[] {0, 1, 2, 6, 10}) {
            settings.getListView().performItemClick(null, position, position);
        }
        // Both checks run after all five clicks, so any one row that opens a dialog or starts an
        // activity fails the test.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(settings).getNextStartedActivity());
        // Only the points change here; the start time is still expired, so after the purchase
        // refresh the seconds row must stay at 0 rather than go negative.
        data.setPausedTime(7);
        settings.onTimeTokenPurchased();
        // Idling the main looper runs any work posted to it before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", items.get(1).getRightText());
        assertEquals("0", items.get(2).getRightText());
    }

    @Test // filter dialogs: prices from the config (none matching costs 0); short of points -> SuggestShopDialog, filter back to random
    public void filtersSendShortUsersToShop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082010a0282010100c0ffee")};
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A Location built from a provider name alone has latitude and longitude 0.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, new Location(LocationManager.NETWORK_PROVIDER));
        // The file path is resolved from the working directory of the test run; the 20 and 10
        // point prices asserted below come from this file.
        ServiceConfigResponse products = new Gson().fromJson(new FileReader("stubs/products.json"), ServiceConfigResponse.class);
        PremiumFeaturesConfigData config = PremiumFeaturesConfigData.getInstance();
        // The current maps are saved so that finally can put them back for other tests using the
        // same singleton.
        Map<String, ServiceConfigResponse.GenderConfig> genders = config.getGenderConfigs();
        Map<String, ServiceConfigResponse.DistanceConfig> distances = config.getDistanceConfigs();
        config.setGenderConfigs(products.getGenderConfig());
        config.setDistanceConfigs(products.getDistanceConfig());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            FilterGenderDialog gender = new FilterGenderDialog(main, R.style.PopupDialog);
            gender.show();
            // setUp left the points at 0, below the 20-point price the button shows, so the click
            // takes the short-of-points path.
            gender.findViewById(R.id.male_gender).performClick();
            Button connect = gender.findViewById(R.id.gender_connect_button);
            assertEquals("Male only: 20 points", connect.getText().toString());
            connect.performClick();
            assertFalse(gender.isShowing());
            assertTrue(ShadowDialog.getLatestDialog() instanceof SuggestShopDialog);
            // A refused purchase must not switch the gender filter away from "random".
            assertEquals("random", AppMetadata.randomKey);

            FilterRadiusDialog radius = new FilterRadiusDialog(main, R.style.PopupDialog);
            radius.show();
            // radius_option_1 is the 30 km choice, priced at 10 points in the loaded config.
            radius.findViewById(R.id.radius_option_1).performClick();
            connect = radius.findViewById(R.id.radius_connect_button);
            assertEquals("Within 30 km: 10 points", connect.getText().toString());
            connect.performClick();
            assertFalse(radius.isShowing());
            assertTrue(ShadowDialog.getLatestDialog() instanceof SuggestShopDialog);
            assertEquals("random", AppMetadata.randomValue);

            // With empty maps no config matches a choice, so each price falls back to 0.
            config.setGenderConfigs(Collections.emptyMap());
            config.setDistanceConfigs(Collections.emptyMap());
            gender = new FilterGenderDialog(main, R.style.PopupDialog);
            gender.show();
            gender.findViewById(R.id.female_gender).performClick();
            // Only the label is checked; the connect button is not clicked at 0 points.
            assertEquals("Female only: 0 points", ((TextView) gender.findViewById(R.id.gender_connect_button)).getText().toString());
            radius = new FilterRadiusDialog(main, R.style.PopupDialog);
            radius.show();
            radius.findViewById(R.id.radius_option_2).performClick();
            assertEquals("Within 50 km: 0 points", ((TextView) radius.findViewById(R.id.radius_connect_button)).getText().toString());
        } finally {
            // finally runs even when an assertion fails, so the singletons and AppMetadata are
            // always restored.
            AppMetadata.randomKey = "random";
            AppMetadata.randomValue = "random";
            config.setGenderConfigs(genders);
            config.setDistanceConfigs(distances);
        }
    }
}
