/*
 * Tests the HybridApp bridge of OhcChargeActivity, which keeps event and install history in the
 * SQLite database ohc_charge.db, and the activity's WebViewClient. call invokes a bridge method by
 * name through reflection, as the page's JavaScript would, and AppAllOfferwallSDKTest uses it too.
 * The history test writes one row straight into the database and checks what the bridge lists and
 * deletes.
 */
package com.zalnomex.freecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class OhcChargeActivityTest {

    /** Calls a method of the page's bridge object, as the page's JavaScript does. */
    public static Object call(Object bridge, String name, Object... args) throws Exception {
        // getMethods lists public methods, inherited ones included; the first whose name matches
        // is used, so overloads are not told apart by their arguments.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                // setAccessible lets a public method declared in a non-public class be invoked.
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        // No method of that name makes the call fail rather than return null.
        throw new NoSuchMethodException(name);
    }

    @Test // the bridge's history: events older than 30 days are neither listed nor kept by del2; del1 drops by id; an install is kept once
    public void eventHistory() throws Exception {
        OhcChargeActivity activity = Robolectric.buildActivity(OhcChargeActivity.class).setup().get();
        Object bridge = shadowOf(activity.webView).getJavascriptInterface("HybridApp");
        // Opens the same file the activity uses, so its OHC_EVENTINFO table can be written and
        // counted directly.
        SQLiteDatabase db = activity.openOrCreateDatabase("ohc_charge.db", Context.MODE_PRIVATE, null);
        // The row is dated 31 days back in local time, one day past the 30-day limit.
        db.execSQL("insert into OHC_EVENTINFO (e_id, action, usedate) values ('old', 'move', datetime('now', 'localtime', '-31 days'))");
        call(bridge, "eventInfo", "insert", "e1", "");
        call(bridge, "eventInfo", "insert", "e2", "");
        // Only e1 and e2 are listed, each followed by a comma; the 31-day-old row is left out.
        assertEquals("e1,e2,", call(bridge, "eventInfo", "select", "", ""));
        call(bridge, "eventInfo", "del2", "", "");
        call(bridge, "eventInfo", "del1", "e1", "");
        // del2 dropped the old row and del1 dropped e1, so of the three rows only e2 is left.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "OHC_EVENTINFO"));
        assertEquals("e2,", call(bridge, "eventInfo", "select", "", ""));
        call(bridge, "saveInstallApp", "e3", "com.example.game");
        call(bridge, "saveInstallApp", "e3", "com.example.game");
        // Saving the same id and package twice still lists e3 once.
        assertEquals("e3,", call(bridge, "selectInstallApp", "e3"));
        db.close();
    }

    @Test // the page and its bridge stay on the event host; a link elsewhere opens outside the WebView
    public void bridgeStaysOnEventHost() {
        OhcChargeActivity activity = Robolectric.buildActivity(OhcChargeActivity.class).setup().get();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // false keeps the page on the event host inside the WebView, while true for another host
        // hands it to an intent carrying the URL.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "http://w6.banner-host.example/charge/banner/detail.do?e=1"));
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "http://other.example/page"));
        assertEquals("http://other.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
