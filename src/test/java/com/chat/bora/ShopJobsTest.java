package com.chat.bora;

import static com.chat.bora.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.chat.bora.UI.dialog.ShopDialog;
import com.chat.bora.controller.LoginController;
import com.chat.bora.data.PremiumFeaturesData;
import com.chat.bora.xmpp.XMPPClient;
import com.flask.colorpicker.ColorPickerView;
import com.github.bassaer.chatmessageview.views.ChatView;

import chatserver.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /**
     * Static so it keeps counting across tests in one JVM; two setUps in the same millisecond
     * still get different IDs, e.g. "shop" + millis + "0" and then "shop" + millis + "1".
     */
    private static int devices;
    private Application app;
    /**
     * Key under which ChatServer keeps this device's questions, used by asked and by
     * ChatServer.answer in readsAnswers.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        // Only launches the servers whose ports are not yet listening, so calling it before every
        // test is cheap.
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        String androidId = "shop" + System.currentTimeMillis() + devices++;
        token = androidId + "_" + AppMetadata.appId;
        StandIns.device(androidId);
        // The singleton outlives each test, so a ticket bought earlier would otherwise show up in
        // this test's balance text.
        noTicket();
        AppMetadata.addHeaders(app);
        new LoginController(app).registerUser("male");
        // Registration finishes asynchronously; the "Password" key in the UserInfo preferences is
        // taken as the sign that it is done.
        waitFor(() -> prefs().contains("Password"));
    }

    private static void noTicket() {
        PremiumFeaturesData.getInstance().setPausedTime(0);
        PremiumFeaturesData.getInstance().setStartTime(0);
        PremiumFeaturesData.getInstance().setDuration(0);
    }

    @After
    public void tearDown() {
        noTicket();
        // The connection is static and shared between tests; closing it here lets the next test's
        // device connect anew.
        if (XMPPClient.connection != null) {
            XMPPClient.connection.disconnect();
        }
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    private MainActivity main() throws Exception {
        // setup() runs create, start and resume; the test then waits for the connect button to be
        // enabled before using the screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.connectButton.isEnabled());
        return main;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private ShopDialog openShop(MainActivity main) throws Exception {
        main.findViewById(R.id.main_shop).performClick();
        ShopDialog shop = (ShopDialog) ShadowDialog.getLatestDialog();
        // The table is filled after the dialog opens, so this waits for at least one row;
        // otherwise rows and tapRow would see nothing.
        waitFor(() -> ((TableLayout) shop.findViewById(R.id.shop_items)).getChildCount() > 0);
        return shop;
    }

    /**
     * Each row becomes "label|button text", e.g. "Buy 300 P|" + currency symbol + " 3,300", so a
     * whole shop can be compared with one list.
     */
    private static List<String> rows(Dialog shop) {
        List<String> rows = new ArrayList<>();
        ViewGroup table = shop.findViewById(R.id.shop_items);
        for (int i = 0; i < table.getChildCount(); i++) {
            rows.add(text(table.getChildAt(i), R.id.item_text_view) + "|" + text(table.getChildAt(i), R.id.item_button));
        }
        return rows;
    }

    /**
     * Clicks every row whose label matches exactly. With no match it does nothing, so a wrong
     * label surfaces later as a waitFor timeout.
     */
    private static void tapRow(Dialog shop, String text) {
        ViewGroup table = shop.findViewById(R.id.shop_items);
        for (int i = 0; i < table.getChildCount(); i++) {
            if (text(table.getChildAt(i), R.id.item_text_view).equals(text)) {
                table.getChildAt(i).performClick();
            }
        }
    }

    private static String points(MainActivity main) {
        return ((TextView) main.findViewById(R.id.main_points)).getText().toString();
    }

    @Test // Billing flow -> shop/points -> credited -> consumed -> onPurchaseCompleted; unpaid does nothing
    public void buysPointsThroughBilling() throws Exception {
        MainActivity main = main();
        tapRow(openShop(main), "Buy 300 P");
        // Nothing should change without a test purchase, so this just runs the looper for one real
        // second before checking the balance is still 0.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("Points: 0 · Ticket: 0 s", points(main));
        BillingClient.putTestPurchase("points_300");
        tapRow(openShop(main), "Buy 300 P");
        waitFor(() -> points(main).equals("Points: 300 · Ticket: 0 s"));
        // An empty purchase list after crediting shows that the purchase was consumed, not just
        // recorded.
        assertTrue(BillingClient.newBuilder(app).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }

    @Test // Shop rows; points buy a ticket (equal amounts pass, too few fail at once); its countdown
    public void sellsTicketAndCountsItDown() throws Exception {
        MainActivity main = main();
        ShopDialog shop = openShop(main);
        String won = AppMetadata.currencySymbol + " ";
        assertEquals(List.of("200 P|Free", "Buy 100 P|" + won + "1,200", "Buy 300 P|" + won + "3,300", "Buy 500 P|" + won + "5,500",
                "Buy 1,000 P|" + won + "11,000", "Time ticket : 3600|100P", "Time ticket : 10800|250P", "Time ticket : 86400|1,000P"), rows(shop));
        BillingClient.putTestPurchase("points_100");
        tapRow(shop, "Buy 100 P");
        waitFor(() -> points(main).equals("Points: 100 · Ticket: 0 s"));
        tapRow(openShop(main), "Time ticket : 86400");
        // 100 points is below the 1,000P price, so the toast comes at once with no wait.
        assertEquals("Insufficient Points. Buy Points First", ShadowToast.getTextOfLatestToast());
        tapRow(openShop(main), "Time ticket : 3600");
        // 100 − 100P leaves 0 points; the pattern accepts 3599 because the countdown may already
        // have ticked once.
        waitFor(() -> points(main).matches("Points: 0 · Ticket: 3(600|599) s"));
        shop = openShop(main);
        TextView time = shop.findViewById(R.id.time_value);
        // The field starts empty (seconds reads that as 0), so this waits for the first real value
        // and then for one tick, e.g. 3598 to 3597.
        waitFor(() -> seconds(time) > 3590);
        long first = seconds(time);
        waitFor(() -> seconds(time) == first - 1);
        shop.findViewById(R.id.closeLayout).performClick();
        // Counted after closing one shop; opening another and pressing back must bring the Timer-
        // thread count back to this number or below.
        long timers = StandIns.timerThreads();
        openShop(main).onBackPressed(); // back closes the shop and ends its countdown
        waitFor(() -> StandIns.timerThreads() <= timers);
    }

    private static long seconds(TextView time) {
        // Empty text maps to 0 instead of letting parseLong throw, so waitFor can keep polling.
        return time.getText().length() == 0 ? 0 : Long.parseLong(time.getText().toString().trim());
    }

    /**
     * Depth-first search for a TextView whose text matches exactly. When the match lies anywhere
     * under a ListView, the ListView's direct child row is returned instead of the TextView
     * itself.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return root instanceof ListView ? ((ViewGroup) root).getChildAt(i) : found;
                }
            }
        }
        return null;
    }

    private static View topWindow() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The last window view is taken as the popup that was opened most recently.
        return windows.get(windows.size() - 1);
    }

    /**
     * Only visible rows exist as children, so the child index is the position minus the first
     * visible one. For example, position 9 with first visible 4 gives child 5. Idling lets the
     * list lay out after setSelection.
     */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void tapRow(ListView list, int position, String left) {
        View row = row(list, position);
        // Checking the label first makes a reordered settings list fail here instead of clicking
        // the wrong row.
        assertEquals(left, text(row, R.id.text_left));
        list.performItemClick(row, position, position);
    }

    private boolean asked(int index) {
        try {
            // A null answer is used as a probe: IndexOutOfBoundsException means the server has not
            // yet received a question at that index.
            ChatServer.answer(token, index, null);
            return true;
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    /**
     * Opens the question dialog, types the text and taps OK. The dialog is returned so the caller
     * can check whether it closed.
     */
    private static Dialog ask(MainActivity main, String question) {
        main.findViewById(R.id.main_question).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.desc)).setText(question);
        dialog.findViewById(R.id.okLayout).performClick();
        return dialog;
    }

    @Test // Empty text does nothing; text -> POST qna/question + toast
    public void asksSupport() throws Exception {
        MainActivity main = main();
        Dialog dialog = ask(main, "");
        // With empty text the dialog stays open and no toast appears.
        assertTrue(dialog.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
        dialog = ask(main, "Where are my points?");
        assertFalse(dialog.isShowing());
        assertEquals("Your question has been sent.", ShadowToast.getTextOfLatestToast());
        // The question reaches the server asynchronously, so this polls until index 0 exists.
        waitFor(() -> asked(0));
    }

    @Test // AnswerDialog ("no data", answered rows expand, waiting ones toast) and AnswersPopupUI
    public void readsAnswers() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.main_answers).performClick();
        Dialog answers = ShadowDialog.getLatestDialog();
        // With no questions yet, the answers dialog shows its no-data layout.
        waitFor(() -> answers.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE);
        answers.dismiss();
        ask(main, "First?");
        waitFor(() -> asked(0));
        ask(main, "Second?");
        waitFor(() -> asked(1));
        // Only the first question gets an answer; the second stays waiting, so both row states can
        // be checked.
        ChatServer.answer(token, 0, "Yes.");
        main.findViewById(R.id.main_answers).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        waitFor(() -> find(list.findViewById(R.id.listView), "[Waiting] Second?") != null);
        View first = find(list.findViewById(R.id.listView), "[Answered] First?");
        ((View) first.getParent().getParent()).performClick();
        waitFor(() -> find(list.findViewById(R.id.listView), "Yes.") != null && find(list.findViewById(R.id.listView), "Yes.").isShown());
        ((View) find(list.findViewById(R.id.listView), "[Waiting] Second?").getParent().getParent()).performClick();
        assertEquals("No answer yet. Please wait.", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.main_settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        LinearLayout container = new LinearLayout(settings); // a screen that holds the popup's container
        container.setId(R.id.answer_popup);
        ((ViewGroup) settings.findViewById(android.R.id.content)).addView(container);
        tapRow(settings.getListView(), 4, "Support answers");
        TextView popup = topWindow().findViewById(R.id.answers_text_view);
        // Each entry is query plus answer followed by three newlines; an unanswered one shows "We
        // will revert shortly".
        waitFor(() -> popup.getText().toString().equals("Your Query: First?\nCustomer Support: Yes.\n\n\nYour Query: Second?\nCustomer Support: We will revert shortly\n\n\n"));
    }

    @Test // Settings rows, shop popup, invite share, theme/font/colour stored; the main screen applies them and shows the balance on return
    public void keepsSettingsForMainScreen() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> main.connectButton.isEnabled());
        // Stopping main lets the later restart().resume() check that the balance is refreshed when
        // the user returns.
        controller.pause().stop();
        main.findViewById(R.id.main_settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = settings.getListView();
        assertEquals("Male", text(row(list, 0), R.id.text_right));
        // Queued before the shop opens so that the popup's buy button goes through billing.
        BillingClient.putTestPurchase("points_500");
        tapRow(list, 3, "Shop");
        View shop = topWindow();
        assertEquals("P 0", text(shop, R.id.points_value));
        assertEquals("Time ticket : 3 hours", text(shop, R.id.time_token_text_view_2));
        assertEquals("Buy 500P", text(shop, R.id.shop_points_text_view_3));
        shop.findViewById(R.id.shop_points_3).performClick();
        // Settings row 1 shows the balance, which becomes 500 after the purchase.
        waitFor(() -> text(row(list, 1), R.id.text_right).equals("500"));
        controller.restart().resume();
        waitFor(() -> points(main).equals("Points: 500 · Ticket: 0 s"));
        tapRow(list, 5, "Invite friends");
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://play.google.com", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        tapRow(list, 7, "Theme");
        Dialog theme = ShadowDialog.getLatestDialog();
        theme.findViewById(R.id.blue).performClick();
        theme.findViewById(R.id.theme_button).performClick();
        tapRow(list, 8, "Font size");
        Dialog font = ShadowDialog.getLatestDialog();
        // Choosing "four" is expected to store "2" and to give a chat font size of 20.
        font.findViewById(R.id.four).performClick();
        font.findViewById(R.id.font_button).performClick();
        tapRow(list, 9, "Background colour");
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup wheel = (ViewGroup) findPicker(picker.getWindow().getDecorView());
        wheel.getChildAt(4).performClick();
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The colour is read from the same wheel child that was clicked, after idling so the
        // choice has been saved.
        int colour = ((ColorDrawable) wheel.getChildAt(4).getBackground()).getColor();
        assertEquals("Blue", prefs().getString("Theme", null));
        assertEquals("2", prefs().getString("Font", null));
        assertEquals(colour, prefs().getInt("Background", 0));
        // A new MainActivity reads the stored theme, background and font when it is created;
        // fontSize is private, hence the reflection.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TypedValue primary = new TypedValue();
        again.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(0xFF1565C0, primary.data);
        ChatView chat = (ChatView) again.findViewById(R.id.main_chat_view);
        assertEquals(colour, ((ColorDrawable) chat.getBackground()).getColor());
        Field fontSize = ChatView.class.getDeclaredField("fontSize");
        fontSize.setAccessible(true);
        assertEquals(20f, fontSize.getFloat(chat), 0f);
    }

    /**
     * Depth-first; returns the first ColorPickerView found, or null if the window has none.
     */
    private static View findPicker(View root) {
        if (root instanceof ColorPickerView) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findPicker(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
