/*
 * Tests AppAllOfferwallSDK's initialize and launchOfferwall, and the page shown by
 * AppAllOfferwallActivity. Host records the result code initialize reports, and Offline makes
 * getApplicationContext throw to stand for a device without the advertising id. offerwall builds
 * an intent carrying OFFER_KEY_EXTRA "key" plus one more extra. The SDK is reached through
 * getInstance, so each initialize in the first test acts on the same object, and its result is
 * waited for where it comes back later. The page test calls the JavaScript bridge through
 * OhcChargeActivityTest.call.
 */
package com.syvanor.adlibrary;

import static com.zalnomex.freecharge.OhcChargeActivityTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.chat.bora.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppAllOfferwallSDKTest {

    /** The app's screen that initializes the offerwall and hears its result. */
    public static class Host extends Activity implements AppAllOfferwallSDK.AppAllOfferwallSDKListener {
        /**
         * volatile so a result written by onInitResult on another thread is seen by the test
         * thread polling it in waitFor.
         */
        volatile Integer result;

        @Override
        public void onInitResult(int result) {
            this.result = result;
        }
    }

    /** A host on a device where the advertising id can't be had. */
    public static class Offline extends Host {
        @Override
        public Context getApplicationContext() {
            // Any step of initialize that asks for the application context fails here; the test
            // expects this to end as -3.
            throw new IllegalStateException("Google Play services not available");
        }
    }

    static Intent offerwall(String extra, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), AppAllOfferwallActivity.class)
                .putExtra(AppAllOfferwallActivity.OFFER_KEY_EXTRA, "key").putExtra(extra, value);
    }

    @Test // initialize: an empty app key gives -2 and no offerwall; an app key and user id give 0 and an offerwall for them; no advertising id gives -3
    public void initialize() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AppAllOfferwallSDK.getInstance().initialize(host, "key", "user");
        // The first call is awaited so its later result cannot overwrite the -2 checked next; the
        // -2 is read without waiting, so it has to be set before initialize returns.
        StandIns.waitFor(() -> host.result != null);
        AppAllOfferwallSDK.getInstance().initialize(host, "", "user");
        assertEquals(-2, (int) host.result);
        // After the empty-key call the SDK holds no usable key, so launching returns false and
        // starts nothing.
        assertFalse(AppAllOfferwallSDK.getInstance().launchOfferwall(host));
        assertNull(shadowOf(host).getNextStartedActivity());
        // Cleared so the wait below ends only on the new call's result.
        host.result = null;
        AppAllOfferwallSDK.getInstance().initialize(host, "key", "user");
        StandIns.waitFor(() -> host.result != null);
        assertEquals(0, (int) host.result);
        assertTrue(AppAllOfferwallSDK.getInstance().launchOfferwall(host));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AppAllOfferwallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("key", intent.getStringExtra(AppAllOfferwallActivity.OFFER_KEY_EXTRA));
        assertEquals("user", intent.getStringExtra(AppAllOfferwallActivity.USER_ID_EXTRA));
        // The extra must equal the id read again from AppAllAdvertisingIdClientInfo for the same
        // host.
        assertEquals(AppAllAdvertisingIdClientInfo.getAdvertisingIdInfo(host).getId(), intent.getStringExtra(AppAllOfferwallActivity.ADID_EXTRA));
        // The Offline activity is only constructed, not set up.
        Host offline = Robolectric.buildActivity(Offline.class).get();
        AppAllOfferwallSDK.getInstance().initialize(offline, "key", "user");
        StandIns.waitFor(() -> offline.result != null);
        assertEquals(-3, (int) offline.result);
    }

    @Test // started by an ad's key alone (no advertising id, phone state not granted), the offerwall joins it and closes: joined, then "already joined"
    public void joinByAdKey() throws Exception {
        StandIns.start();
        // System.nanoTime makes the ad key new on each run, so the first activity is the first
        // join for it and the second, on the same intent, finds it joined.
        Intent intent = offerwall(AppAllOfferwallActivity.AD_KEY_EXTRA, "ad" + System.nanoTime()).putExtra(AppAllOfferwallActivity.PKG_NM_EXTRA, "com.example.game");
        for (String toast : new String[] {"READ_PHONE_STATE is not defined.", "이미 참여하였습니다."}) {
            AppAllOfferwallActivity offerwall = Robolectric.buildActivity(AppAllOfferwallActivity.class, intent).setup().get();
            // Each activity finishes itself, and the wait holds until it has, before the toast is
            // read.
            StandIns.waitFor(offerwall::isFinishing);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test // the page: its own pages open in it, others outside; its bridge, called on the page's thread, downloads; a failed download or upload is not shown as done
    public void page() throws Exception {
        // Both storage permissions are granted so the download through the bridge is not stopped
        // by a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppAllOfferwallActivity offerwall = Robolectric.buildActivity(AppAllOfferwallActivity.class,
                offerwall(AppAllOfferwallActivity.USER_ID_EXTRA, "user")).setup().get();
        // The WebView is the first child of the first child of the content view.
        WebView wall = (WebView) ((ViewGroup) ((ViewGroup) offerwall.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The other URL holds the page's host and path only in its query, so the check has to look
        // at the URL's host rather than search the whole string.
        String own = "http://www.adservice.example/index.php/offerapp/OfferApp/detail", other = "http://other.example/?adservice.example/index.php/offerapp/OfferApp";
        shadowOf(wall).getWebViewClient().shouldOverrideUrlLoading(wall, own);
        shadowOf(wall).getWebViewClient().shouldOverrideUrlLoading(wall, other);
        // The page's own URL must be loaded in the WebView, while the other one leaves it as an
        // intent carrying that URL.
        assertEquals(own, shadowOf(wall).getLastLoadedUrl());
        assertEquals(other, shadowOf(offerwall).getNextStartedActivity().getDataString());
        Object bridge = shadowOf(wall).getJavascriptInterface("AppAllOfferwall");
        Exception[] thrown = new Exception[1];
        // JavaScript calls a bridge method on a thread other than the main one, so the call is
        // made from a new thread and any exception is kept to check after join.
        Thread page = new Thread(() -> {
            try {
                call(bridge, "downloadImage", "http://www.adservice.example/none.png");
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        page.start();
        page.join();
        assertNull(thrown[0]);
        // The wait ends once the latest dialog exists and has been dismissed; no toast may follow,
        // so the failed download is not reported as done.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        call(bridge, "uploadImage", "1");
        // The empty result intent holds no picture; the check is that the dialog closes and the
        // page stays on its own URL.
        offerwall.onActivityResult(555, Activity.RESULT_OK, new Intent());
        StandIns.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(own, shadowOf(wall).getLastLoadedUrl());
    }
}
