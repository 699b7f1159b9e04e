package com.syvanor.adlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.chat.bora.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppAllOfferwallSDKTest {

    /** The app's screen that initializes the offerwall and hears its result. */
    public static class Host extends Activity implements AppAllOfferwallSDK.AppAllOfferwallSDKListener {
        volatile Integer result;

        @Override
        public void onInitResult(int result) {
            this.result = result;
        }
    }

    @Test // initialize: an empty app key gives -2 and no offerwall; an app key and user id give 0 and an offerwall for them
    public void initialize() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AppAllOfferwallSDK.getInstance().initialize(host, "key", "user");
        StandIns.waitFor(() -> host.result != null);
        AppAllOfferwallSDK.getInstance().initialize(host, "", "user");
        assertEquals(-2, (int) host.result);
        assertFalse(AppAllOfferwallSDK.getInstance().launchOfferwall(host));
        assertNull(shadowOf(host).getNextStartedActivity());
        host.result = null;
        AppAllOfferwallSDK.getInstance().initialize(host, "key", "user");
        StandIns.waitFor(() -> host.result != null);
        assertEquals(0, (int) host.result);
        assertTrue(AppAllOfferwallSDK.getInstance().launchOfferwall(host));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AppAllOfferwallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("key", intent.getStringExtra(AppAllOfferwallActivity.OFFER_KEY_EXTRA));
        assertEquals("user", intent.getStringExtra(AppAllOfferwallActivity.USER_ID_EXTRA));
        assertEquals(AppAllAdvertisingIdClientInfo.getAdvertisingIdInfo(host).getId(), intent.getStringExtra(AppAllOfferwallActivity.ADID_EXTRA));
    }
}
