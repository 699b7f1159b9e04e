/*
 * Checks on a Robolectric activity how AdAdapter lays out an offer list and reacts to taps. Each
 * test calls show, which parses JSON ads, banners and completed items with Gson and binds them to
 * a RecyclerView tall enough to lay out every row. show returns one "HolderClass text," entry per
 * row, and row then fetches a laid-out row by adapter position for clicks or view checks. Taps
 * reach a HolderInterface that logs to calls, so tests compare the logged detail, CPI and
 * customer-service calls as one string.
 */
package com.brabelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brabelor.R;
import com.brabelor.http.api.AdItem;
import com.brabelor.http.api.BannerItem;
import com.brabelor.http.api.CompleteItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdAdapterTest {

    static final String ADS = "[{adNo:1,adSubject:'Quiz',color:'#ff0000',clickCode:0,ageLimit:19,alertMsg:'Adults only',detailUrl:'d1'},"
            + "{adNo:2,adSubject:'App',color:'#00ff00',clickCode:10,adActionType:'I',detailUrl:'d2'},"
            + "{adNo:3,adSubject:'Shop',color:'#0000ff',clickCode:0,detailUrl:'d3'},"
            + "{adNo:4,adSubject:'Game',color:'#000000',clickCode:10,adActionType:'W',detailUrl:'d4'},"
            + "{adNo:5,adSubject:'Web',color:'#000000',clickCode:5,adActionType:'I',detailUrl:'d5'}]";

    /**
     * Log of HolderInterface calls in order, kept across every show in one test, so a check sees
     * all clicks made since the test began.
     */
    final List<String> calls = new ArrayList<>();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set by the latest show; row reads holders from it.
     */
    RecyclerView view;

    /**
     * Builds a List<T> type token so Gson creates elements of the given class instead of maps;
     * "[]" gives an empty list.
     */
    static <T> List<T> list(String json, Class<T> type) {
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }

    /** Shows the offer list as a screen does: a RecyclerView tall enough for every row. */
    String show(String ads, String banners, String completed) {
        // 12345 is the point total, which the header row renders as "12,345" in every expected
        // string.
        AdAdapter adapter = new AdAdapter(activity, list(ads, AdItem.class), list(banners, BannerItem.class),
                list(completed, CompleteItem.class), 12345, "P");
        // Each callback records a readable entry. For example, a confirmed tap on Quiz logs
        // "detail d1 1", and startCsWeb is expected to receive "cs-url".
        adapter.setHolderListener(new HolderInterface() {
            public void startDetailWeb(String url, int adNo) {
                calls.add("detail " + url + " " + adNo);
            }

            public void setCpi(AdItem item) {
                calls.add("cpi " + item.getAdNo());
            }

            public void startCsWeb(String url) {
                calls.add("cs " + url);
            }
        }, "cs-url");
        view = new RecyclerView(activity);
        view.setLayoutManager(new LinearLayoutManager(activity));
        view.setAdapter(adapter);
        // An exact 480 by 30000 pixel size makes the LinearLayoutManager bind every row at once.
        // findViewHolderForAdapterPosition then returns a holder for each position rather than
        // null for off-screen rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 30000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(i);
            // Picks the view that carries each row's label: the ad title, the completed title, or
            // the header's point text. Banner and footer rows have none of these, so text is null
            // and only the class name is written.
            TextView text = holder.itemView.findViewById(holder instanceof AdHolder ? R.id.ad_title
                    : holder instanceof CompleteHolder ? R.id.completed_title : R.id.header_point);
            // A CommonHolder's item view is itself the TextView, so its own text, such as
            // "Completed", is used instead of a looked-up child.
            rows.append(holder.getClass().getSimpleName()).append(holder instanceof CommonHolder
                    ? " " + ((TextView) holder.itemView).getText() : text == null ? "" : " " + text.getText()).append(",");
        }
        return rows.toString();
    }

    /**
     * Valid only after show, and only for positions that were laid out.
     */
    View row(int position) {
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test // header, ads, a banner at its seq, completed header and item, footer; age confirm -> detail, CPI
    public void offerList() {
        // Banner seq 2 lands at adapter position 2, right after the header and the first ad. App
        // moves to position 3, and the completed section follows the five ads.
        assertEquals("AdHeaderHolder 12,345,AdHolder Quiz,BannerHolder,AdHolder App,AdHolder Shop,AdHolder Game,AdHolder Web,"
                + "CommonHolder Completed,CompleteHolder Done,FooterHolder,", show(ADS, "[{seq:2}]", "[{adNo:7,adSubject:'Done'}]"));
        // Quiz has ageLimit 19, so the tap opens its alert and logs nothing until the positive
        // button is pressed.
        row(1).performClick();
        assertEquals(0, calls.size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Adults only", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main thread by the dialog button before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 3 is App, with click code 10 and type I, so it logs a CPI entry instead of a
        // detail page.
        row(3).performClick();
        assertEquals("[detail d1 1, cpi 2]", calls.toString());
    }

    @Test // AdAdapter's rows: banners past the ads and kept banners removed, ad index counts the banners before it, footer last
    public void rowLayout() {
        // With seqs 1, 4 and 10, banners take positions 1 and 4, which shifts Quiz to 2. Seq 10
        // lies past the last content row and is dropped, and with no completed items no Completed
        // header appears.
        assertEquals("AdHeaderHolder 12,345,BannerHolder,AdHolder Quiz,AdHolder App,BannerHolder,AdHolder Shop,AdHolder Game,AdHolder Web,FooterHolder,",
                show(ADS, "[{seq:1},{seq:4},{seq:10}]", "[]"));
        // Seqs 4 and 6 land after Shop and after Game. The completed section then takes positions
        // 8 to 10 and the footer 11.
        assertEquals("AdHeaderHolder 12,345,AdHolder Quiz,AdHolder App,AdHolder Shop,BannerHolder,AdHolder Game,BannerHolder,AdHolder Web,"
                + "CommonHolder Completed,CompleteHolder Done,CompleteHolder Won,FooterHolder,",
                show(ADS, "[{seq:4},{seq:6}]", "[{adNo:7,adSubject:'Done'},{adNo:8,adSubject:'Won',detailUrl:'d8'}]"));
        // Position 10 is the Won completed item, whose detailUrl d8 and adNo 8 go to
        // startDetailWeb.
        row(10).performClick();
        // The footer's guide_enquiry button passes the URL given to setHolderListener on to
        // startCsWeb.
        row(11).findViewById(R.id.guide_enquiry).performClick();
        assertEquals("[detail d8 8, cs cs-url]", calls.toString());
        // seq 8 is dropped with seq 20, as only one banner stays to fill the rows up to 7
        assertEquals("AdHeaderHolder 12,345,AdHolder Quiz,AdHolder App,AdHolder Shop,AdHolder Game,AdHolder Web,BannerHolder,FooterHolder,",
                show(ADS, "[{seq:6},{seq:8},{seq:20}]", "[]"));
    }

    @Test // AdHolder: "new" icon unless its ad was seen, "not applied" on code 10; a null color binds; CPI only on code 10 with "I"; no detail when the age alert is declined
    public void adRules() {
        // Marks adNo 3 as seen in the default preferences before binding, so Shop's row shows no
        // new icon.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("key_ad_no", "3").commit();
        show(ADS, "[]", "[]");
        // Expected (ic_new, ic_not_applied) visibility for Quiz, App, Shop, Game and Web in order.
        // Only Quiz shows new, and App and Game, both with click code 10, show not applied.
        int[][] shown = {{View.VISIBLE, View.GONE}, {View.GONE, View.VISIBLE}, {View.GONE, View.GONE}, {View.GONE, View.VISIBLE}, {View.GONE, View.GONE}};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i][0], row(i + 1).findViewById(R.id.ic_new).getVisibility());
            assertEquals(shown[i][1], row(i + 1).findViewById(R.id.ic_not_applied).getVisibility());
        }
        row(1).performClick();
        // Declining the age alert must log no detail call, which the calls check below confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Clearing the shadow's dialog record lets the null check below prove that none of the
        // next taps opens an alert.
        ShadowAlertDialog.reset();
        for (int i = 3; i <= 5; i++) {
            row(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[detail d3 3, detail d4 4, detail d5 5]", calls.toString());
        // An ad with no color field still binds; its point text falls back to the opaque grey
        // checked next.
        assertEquals("AdHeaderHolder 12,345,AdHolder Free,FooterHolder,", show("[{adNo:6,adSubject:'Free'}]", "[]", "[]"));
        assertEquals(0xff333333, ((TextView) row(1).findViewById(R.id.ad_point)).getCurrentTextColor());
    }
}
