/*
 * Drives the screen from callbacks. Either the saved login or the login dialog leads to the
 * startup call and the binding of XMPPService. The client of that service then reports waiting,
 * chat start, messages, pictures, voice clips and distance events here. The premium, billing and
 * offerwall listeners report balance changes, and each of them redraws the lobby's balance.
 * AppMetadata.partnerToken is shared state that names the current stranger: it is set when startup
 * resumes a chat, it is cleared on leave, and every outgoing chat message is addressed to it.
 * Sends assume that onServiceConnected has already set xmppService.
 */
package com.chat.bora;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.bora.UI.AudioPopupListener;
import com.chat.bora.UI.AudioPopupUI;
import com.chat.bora.UI.ChatFragmentsPagerAdapter;
import com.chat.bora.UI.LoginDialog;
import com.chat.bora.UI.RChatViewPager;
import com.chat.bora.UI.dialog.AnswerDialog;
import com.chat.bora.UI.dialog.FilterDistanceDialog;
import com.chat.bora.UI.dialog.FilterGenderDialog;
import com.chat.bora.UI.dialog.FilterRadiusDialog;
import com.chat.bora.UI.dialog.QuestionDialog;
import com.chat.bora.UI.dialog.ShopDialog;
import com.chat.bora.billing.BillingManager;
import com.chat.bora.billing.BillingUIListener;
import com.chat.bora.controller.PremiumServiceController;
import com.chat.bora.controller.StartupController;
import com.chat.bora.controller.listeners.LoginListener;
import com.chat.bora.controller.listeners.PremiumServiceUIListener;
import com.chat.bora.controller.listeners.ShopTimeTokenUIListener;
import com.chat.bora.data.LocationData;
import com.chat.bora.data.PremiumFeaturesData;
import com.chat.bora.location.GPSTracker;
import com.chat.bora.service.HeaderUtil;
import com.chat.bora.service.handler.login.StartupResponseListener;
import com.chat.bora.service.response.login.StartupResponse;
import com.chat.bora.upload.DownloadAudioTask;
import com.chat.bora.upload.DownloadTask;
import com.chat.bora.upload.UploadAudioTask;
import com.chat.bora.upload.UploadTask;
import com.chat.bora.utils.LocationUtils;
import com.chat.bora.xmpp.LocalBinder;
import com.chat.bora.xmpp.XMPPService;
import com.chat.bora.xmpp.model.ChatMessage;
import com.chat.bora.xmpp.model.XMPPUIListener;
import com.github.bassaer.chatmessageview.models.Message;
import com.github.bassaer.chatmessageview.views.ChatView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syvanor.adlibrary.AppAllAdvertisingIdClientInfo;
import com.syvanor.adlibrary.AppAllOfferwallSDK;
import com.zalnomex.freecharge.OhcChargeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's start and main screen: applies the saved settings, registers or resumes the user,
 * binds XMPPService and shows the lobby and the chat on two pages that don't swipe. Network and
 * XMPP callbacks come on other threads, so their UI work is posted to the UI thread.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, LoginListener,
        StartupResponseListener, XMPPUIListener, AudioPopupListener, BillingUIListener,
        ShopTimeTokenUIListener, PremiumServiceUIListener, OnRewardListener,
        AppAllOfferwallSDK.AppAllOfferwallSDKListener {

    /**
     * Request code for the image picker; onActivityResult uses it to tell this result apart from
     * others.
     */
    private static final int PICK_IMAGE = 1;

    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected.
     */
    public XMPPService xmppService;
    public Button connectButton;
    public FrameLayout contentFrame;

    private RChatViewPager pager;
    private ChatView chatView;
    private TextView statusText;
    private TextView filtersText;
    private TextView pointsText;
    private TextView chatStatusText;

    /**
     * Gives the bound service's client this activity as its UI listener, so the XMPP events arrive
     * in the callbacks below. The cast requires the service's binder to be a LocalBinder.
     */
    private ServiceConnection xmppConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            xmppService = ((LocalBinder<XMPPService>) binder).get();
            xmppService.xmppClient.uiListener = MainActivity.this;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            xmppService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the views inflate
        // with it. An empty or unknown name keeps the theme from the manifest.
        SharedPreferences userInfo = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        switch (userInfo.getString("Theme", "")) {
            case "Red":
                setTheme(R.style.AppTheme_Red);
                break;
            case "Yellow":
                setTheme(R.style.AppTheme_Yellow);
                break;
            case "Blue":
                setTheme(R.style.AppTheme_Blue);
                break;
            case "Green":
                setTheme(R.style.AppTheme_Green);
                break;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        // Alpha 0 hides the frame's foreground drawable when the screen starts.
        contentFrame.getForeground().setAlpha(0);

        // Both pages are inflated once and held by the adapter. Their child views are found
        // through these two roots, not through the activity.
        View lobby = getLayoutInflater().inflate(R.layout.main_lobby, null);
        View chat = getLayoutInflater().inflate(R.layout.main_chat, null);
        ChatFragmentsPagerAdapter adapter = new ChatFragmentsPagerAdapter();
        // The order of adding sets the page indexes: the lobby is item 0 and the chat is item 1,
        // which showLobby and showChat depend on.
        adapter.addView(lobby);
        adapter.addView(chat);
        pager = (RChatViewPager) findViewById(R.id.main_pager);
        pager.setAdapter(adapter);
        // With swiping off, only showLobby, showChat and onStartupEmpty change the page.
        pager.setPagingEnabled(false);

        statusText = (TextView) lobby.findViewById(R.id.main_status);
        filtersText = (TextView) lobby.findViewById(R.id.main_filters);
        pointsText = (TextView) lobby.findViewById(R.id.main_points);
        connectButton = (Button) lobby.findViewById(R.id.main_connect);
        // The lobby buttons and the chat buttons share onClick, which tells them apart by id.
        for (int id : new int[] {R.id.main_connect, R.id.main_radius, R.id.main_shop, R.id.main_question, R.id.main_answers, R.id.main_settings}) {
            lobby.findViewById(id).setOnClickListener(this);
        }
        for (int id : new int[] {R.id.main_picture, R.id.main_voice, R.id.main_distance, R.id.main_leave}) {
            chat.findViewById(id).setOnClickListener(this);
        }
        chatStatusText = (TextView) chat.findViewById(R.id.main_chat_status);
        chatView = (ChatView) chat.findViewById(R.id.main_chat_view);
        // "Font" runs from -1 to 5: two sp a step around 16 sp.
        chatView.setMessageFontSize(16 + 2 * Integer.parseInt(userInfo.getString("Font", "0")));
        // contains is checked first because getInt needs a default, and a colour int of 0 would
        // make the view transparent when no colour was chosen.
        if (userInfo.contains("Background")) {
            chatView.setBackgroundColor(userInfo.getInt("Background", 0));
        }
        chatView.setOnClickSendButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = chatView.getInputText();
                // An empty input sends nothing, neither to the partner nor into the view.
                if (text.isEmpty()) {
                    return;
                }
                // The text goes to the partner first; then it is shown as the user's own bubble
                // and the input is cleared.
                xmppService.xmppClient.sendMessage(new ChatMessage(text, "text"), AppMetadata.partnerToken);
                chatView.send(new Message(text));
                chatView.setInputText("");
            }
        });
        // Both fill the lobby from state that is already held, before any network answer arrives.
        applyFilters();
        showBalance();

        // These are set up on every start, whether or not the user has registered yet.
        AppMetadata.addHeaders(this);
        BillingManager.initialize(this);
        AppAllOfferwallSDK.getInstance().initialize(this, AppMetadata.appId, AppMetadata.getUserToken(this));

        // A saved username and password mean an earlier registration. The stored password becomes
        // user_secret, then the startup call, the balance and config requests and the service
        // binding follow. Otherwise the login dialog is shown, and onLoginComplete takes the
        // balance and binding steps.
        if (userInfo.getString("Username", null) != null && userInfo.getString("Password", null) != null) {
            // user_secret is put into the shared headers before these requests, and onRestart
            // takes its presence to mean that the user is registered.
            HeaderUtil.getHeaders().put("user_secret", userInfo.getString("Password", null));
            new StartupController(this).start();
            refreshBalance();
            new PremiumServiceController().fetchConfig();
            bindService(new Intent(this, XMPPService.class), xmppConnection, Context.BIND_AUTO_CREATE);
        } else {
            new LoginDialog(this, R.style.PopupDialog).show();
        }
    }

    /**
     * Back from another screen (Settings, the free-offer pages): the balance may have changed
     * there. Before registration there is no user_secret to ask with.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (HeaderUtil.getHeaders().get("user_secret") != null) {
            refreshBalance();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds only when the connection has delivered a service.
        if (xmppService != null) {
            unbindService(xmppConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_connect:
                // Connect opens the gender filter dialog; it does not start a search directly.
                new FilterGenderDialog(this, R.style.PopupDialog).show();
                break;
            case R.id.main_radius:
                new FilterRadiusDialog(this, R.style.PopupDialog).show();
                break;
            case R.id.main_shop:
                ShopDialog shopDialog = new ShopDialog(this, R.style.PopupDialog);
                shopDialog.setRewardListener(this);
                shopDialog.show();
                break;
            case R.id.main_question:
                new QuestionDialog(this, R.style.PopupDialog).show();
                break;
            case R.id.main_answers:
                new AnswerDialog(this, R.style.PopupDialog).show();
                break;
            case R.id.main_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.main_picture:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
                break;
            case R.id.main_voice:
                new AudioPopupUI(this).show();
                break;
            case R.id.main_distance:
                new FilterDistanceDialog(this, R.style.PopupDialog).show();
                break;
            case R.id.main_leave:
                // Tells the stranger, as the filter dialogs do, and goes back to the lobby.
                xmppService.xmppClient.sendMessage(new ChatMessage(HeaderUtil.headers.get("user_token"), "disconnected"), AppMetadata.partnerToken);
                // Cleared before showLobby, so a later onLoggedIn shows the ready lobby instead of
                // treating a chat as still running.
                AppMetadata.partnerToken = null;
                showLobby(R.string.main_ready);
                // The chat's filters and distance checks were paid on the server.
                refreshBalance();
                break;
            default:
                break;
        }
    }

    /**
     * The picked image is copied into getFilesDir() under a new name, shown and uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            // Naming the file by the current milliseconds gives each pick its own file, so earlier
            // pictures stay unless two picks fall in the same millisecond.
            String name = System.currentTimeMillis() + ".jpg";
            try {
                InputStream input = getContentResolver().openInputStream(data.getData());
                OutputStream output = new FileOutputStream(new File(getFilesDir(), name));
                // DownloadAudioTask's copy serves for any pair of streams here. On any exception
                // the pick is logged and dropped, and nothing is shown or uploaded.
                DownloadAudioTask.copy(input, output);
                input.close();
                output.close();
            } catch (Exception e) {
                Log.e("MainActivity", "Picture not copied", e);
                return;
            }
            // The bubble is decoded from the saved copy, not from the picker's URI, so the picture
            // shown is the same file whose name goes to UploadTask.
            chatView.send(new Message(BitmapFactory.decodeFile(getFilesDir() + "/" + name)));
            new UploadTask(this).execute(new String[] {name});
        }
    }

    /**
     * Shows the filters that the next connect uses.
     */
    public void applyFilters() {
        // randomKey and randomValue fill the placeholders of the main_filters string.
        filtersText.setText(getString(R.string.main_filters, AppMetadata.randomKey, AppMetadata.randomValue));
    }

    /**
     * Changes only the lobby status; the page and the connect button stay as they are.
     */
    public void onChatManagementChanged() {
        setStatus(R.string.main_searching);
    }

    /**
     * Takes a string resource id. Posting through runOnUiThread lets network and XMPP threads call
     * it.
     */
    private void setStatus(final int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(status);
            }
        });
    }

    /**
     * Re-enables connect and switches to page 0 in one step, so a chat that ends leaves the lobby
     * ready for a new search.
     */
    private void showLobby(final int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(status);
                connectButton.setEnabled(true);
                pager.setCurrentItem(0);
            }
        });
    }

    /**
     * Clears the previous chat's bubbles before page 1 is shown, so a new partner starts with an
     * empty view.
     */
    private void showChat() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatView.clearMessages();
                chatStatusText.setText(R.string.main_connected);
                pager.setCurrentItem(1);
            }
        });
    }

    /**
     * Takes text that is already formatted, unlike setStatus, and writes to the chat page's status
     * line, not the lobby's.
     */
    private void showChatStatus(final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatStatusText.setText(status);
            }
        });
    }

    private void showBalance() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PremiumFeaturesData data = PremiumFeaturesData.getInstance();
                // The ticket's seconds left, counted as SettingsActivity does, 0 once it ran out.
                long seconds = (data.getStartTime() + data.getDuration() * 1000L - System.currentTimeMillis()) / 1000L;
                // For example, a start 10 000 ms ago with a duration of 60 gives (60 000 − 10 000)
                // / 1000 = 50 seconds. After the end the difference is negative, and max shows 0.
                // The 1000L keeps the product in long arithmetic.
                pointsText.setText(getString(R.string.main_points, data.getPausedTime(), Math.max(seconds, 0L)));
            }
        });
    }

    /**
     * A new controller on each call. The answer comes back through this activity's
     * PremiumServiceUIListener methods, and onAvailabilityUpdated redraws the balance.
     */
    private void refreshBalance() {
        PremiumServiceController controller = new PremiumServiceController();
        controller.setUiListener(this);
        controller.fetchAvailability();
    }

    /**
     * The text is final so that the posted Runnable can read it; the method can be called from any
     * thread.
     */
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLoginComplete() {
        // Takes part of onCreate's saved-user steps: it refreshes the balance and binds the
        // service. bindService is posted to the UI thread because this callback may arrive on
        // another thread.
        setStatus(R.string.main_logging_in);
        refreshBalance();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindService(new Intent(MainActivity.this, XMPPService.class), xmppConnection, Context.BIND_AUTO_CREATE);
            }
        });
    }

    /**
     * A chat was running: it goes on with the connection's other user.
     */
    @Override
    public void onStartupReceived(StartupResponse response) {
        StartupResponse.ConnectionDetails details = response.getConnectionDetails();
        // The partner is whichever of user1 and user2 is not this user's token. For example,
        // user_token "A" with user1 "A" and user2 "B" gives "B".
        AppMetadata.partnerToken = details.getUser1().equals(HeaderUtil.getHeaders().get("user_token")) ? details.getUser2() : details.getUser1();
        showChat();
    }

    @Override
    public void onStartupEmpty() {
        // No chat is running: only the page is reset, and the status stays until onLoggedIn sets
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(0);
            }
        });
    }

    @Override
    public void onStartupFailed() {
        setStatus(R.string.main_unreachable);
    }

    /** The XMPP login went through; a chat that startup resumed stays shown. */
    @Override
    public void onLoggedIn() {
        if (AppMetadata.partnerToken == null) {
            showLobby(R.string.main_ready);
        }
    }

    /** "waiting": no stranger yet. */
    @Override
    public void onWaiting() {
        setStatus(R.string.main_waiting);
    }

    /** "connected": AppMetadata.partnerToken is the stranger. */
    @Override
    public void onChatStarted() {
        showChat();
    }

    @Override
    public void onMessageReceived(final String message) {
        // The message arrives on the XMPP thread and is added as the partner's bubble on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatView.receive(new Message(message));
            }
        });
    }

    /** A picture's objectId. */
    @Override
    public void onImageReceived(final String objectId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // true, unlike the false in downloadPicture, is the case where the downloaded
                // picture is to be shown. The partner token goes along with the objectId.
                new DownloadTask(MainActivity.this, true).execute(new String[] {objectId, AppMetadata.partnerToken});
            }
        });
    }

    /** A voice clip's objectId. */
    @Override
    public void onAudioReceived(final String objectId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DownloadAudioTask(MainActivity.this).execute(new String[] {objectId, AppMetadata.partnerToken});
            }
        });
    }

    /** The stranger asks for the distance. */
    @Override
    public void onDistanceRequested() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(R.string.main_distance_ask)
                        .setPositiveButton(R.string.main_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The position is read when the user says yes, not when the
                                // request comes, and it is sent as "lat,lon" in a location
                                // message. Declining sends "declined" with the same message type.
                                GPSTracker gpsTracker = new GPSTracker(MainActivity.this);
                                xmppService.xmppClient.sendMessage(new ChatMessage(gpsTracker.getLatitude() + "," + gpsTracker.getLongitude(), "location"), AppMetadata.partnerToken);
                            }
                        })
                        .setNegativeButton(R.string.main_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                xmppService.xmppClient.sendMessage(new ChatMessage("declined", "location"), AppMetadata.partnerToken);
                            }
                        })
                        .show();
            }
        });
    }

    /** The stranger's location, answering this user's distance request. */
    @Override
    public void onLocationUpdate(double lat, double lon) {
        // Measured from the position held in LocationData, not from a new GPS reading, to the
        // coordinates received. The result fills the main_distance_result string.
        Double distance = LocationUtils.haversineDistance(LocationData.getInstance().getLatitude(), LocationData.getInstance().getLongitude(), lat, lon);
        showChatStatus(getString(R.string.main_distance_result, distance));
        new PremiumServiceController().confirmDistance(lat, lon);
    }

    /** The stranger declined the distance request. */
    @Override
    public void onDistanceDeclined() {
        showChatStatus(getString(R.string.main_declined));
    }

    /** The stranger left. */
    @Override
    public void onPartnerLeft() {
        // Back to the lobby with the left status, and the balance is fetched again, as after the
        // user leaves.
        showLobby(R.string.main_left);
        refreshBalance();
    }

    @Override
    public void sendAudio(Uri uri) {
        // The placeholder bubble appears at once, and UploadAudioTask gets that message and the
        // view along with the path of the recorded URI.
        Message message = new Message(getString(R.string.main_voice_clip));
        chatView.send(message);
        new UploadAudioTask(this, message, chatView).execute(new String[] {uri.getPath()});
    }

    public void receiveAudio(String path) {
        // Adds a placeholder bubble and plays the file at path right away. If the source fails,
        // only the stack trace is printed and the bubble stays.
        chatView.receive(new Message(getString(R.string.main_voice_clip)));
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The user's own upload: its copy is kept under its objectId and not shown again.
     */
    public void downloadPicture(String objectId) {
        new DownloadTask(this, false).execute(new String[] {objectId, AppMetadata.partnerToken});
    }

    public void showPicture(String url, boolean showAfterDownload) {
        // The picture loads only when showAfterDownload is true, and the loaded bitmap becomes a
        // partner bubble. With false nothing happens here.
        if (showAfterDownload) {
            ImageLoader.getInstance().loadImage(url, AppApplication.displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    chatView.receive(new Message(loadedImage));
                }
            });
        }
    }

    /**
     * Purchase and availability answers redraw the balance from PremiumFeaturesData and fetch
     * nothing.
     */
    @Override
    public void onPurchaseCompleted() {
        showBalance();
    }

    @Override
    public void onTimeTokenPurchased() {
        showBalance();
    }

    @Override
    public void onTimeTokenPurchaseFailed() {
        showToast("Insufficient Points. Buy Points First");
    }

    @Override
    public void onAvailabilityUpdated() {
        showBalance();
    }

    /**
     * Left empty: the config answer changes nothing shown here.
     */
    @Override
    public void onConfigUpdated() {
    }

    @Override
    public void onInitResult(int result) {
        // 0 counts as success; any other code is only logged.
        if (result != 0) {
            Log.e("AppAllOfferwallSDK", "Offerwall init failed: " + result);
        }
    }

    @Override
    public void onRewardShown() {
        // Once a reward is shown, the offerwall is launched from this activity.
        AppAllOfferwallSDK.getInstance().launchOfferwall(this);
    }

    /**
     * Opens the free-charge page. The advertising id is asked for off the UI thread, as the
     * offerwall does.
     */
    @Override
    public void onRewardLoaded() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, OhcChargeActivity.class);
                // The id is read on the background thread, then passed with the user token and
                // appId as the page's uId and mId.
                intent.putExtra("adId", AppAllAdvertisingIdClientInfo.getAdvertisingIdInfo(MainActivity.this).getId());
                intent.putExtra("uId", AppMetadata.getUserToken(MainActivity.this));
                intent.putExtra("mId", AppMetadata.appId);
                intent.putExtra("etc2", "");
                startActivity(intent);
            }
        }).start();
    }

    /**
     * Claiming or closing a reward may change the points, so the balance is fetched again.
     */
    @Override
    public void onRewardClaimed() {
        refreshBalance();
    }

    @Override
    public void onRewardClosed() {
        refreshBalance();
    }

    /**
     * These three status callbacks only show a toast, each putting one word into main_reward.
     */
    @Override
    public void onRewardAvailable() {
        showToast(getString(R.string.main_reward, "available"));
    }

    @Override
    public void onRewardFailed() {
        showToast(getString(R.string.main_reward, "failed"));
    }

    @Override
    public void onRewardStarted() {
        showToast(getString(R.string.main_reward, "started"));
    }
}
