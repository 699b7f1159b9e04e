package com.chat.bora.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chat.bora.AppMetadata;
import com.chat.bora.MainActivity;
import com.chat.bora.R;
import com.chat.bora.StandIns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.device("media");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test // AudioPopupUI's timer shows m:ss.t while recording and stops the recording at its 10 s limit.
    public void audioTimerStopsAtLimit() {
        activity.findViewById(R.id.main_voice).performClick();
        // The recording popup is a PopupWindow, so its views are found through the latest one the
        // application shows, not through the activity.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Button multi = popup.findViewById(R.id.multi_button);
        TextView timer = popup.findViewById(R.id.timer);
        multi.performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 5450 ms in, the timer must read 0:05 and some tenths digit; the pattern accepts any
        // digit.
        looper.idleFor(Duration.ofMillis(5450));
        assertTrue(timer.getText().toString().matches("0:05\\.\\d"));
        // 6 more seconds bring the total to 11450 ms, past the 10 s limit, so the recording must
        // have stopped and the button turned to SEND.
        looper.idleFor(Duration.ofSeconds(6));
        String stopped = timer.getText().toString();
        assertEquals("SEND", multi.getText().toString());
        // The stop is accepted at 0:09.9, 0:10.0 or 0:10.1, allowing one tenth either side of the
        // limit.
        assertTrue(stopped, stopped.matches("0:(09\\.9|10\\.[01])"));
        // Two more seconds must leave the text unchanged, showing the timer no longer ticks after
        // the stop.
        looper.idleFor(Duration.ofSeconds(2));
        assertEquals(stopped, timer.getText().toString());
    }

    /** Puts a small picture on the server under urlPath, then has the partner's picture and clip downloaded as objectId. */
    void downloadPicture(String urlPath, String objectId) throws Exception {
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // An 8x8 bitmap compressed as JPEG at quality 90 gives a small valid picture for the
        // server to return.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        // In "..%2Fescaped" the slash is percent-encoded, so the server stores one object under
        // that name while the tasks get the id "../escaped".
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:8080/api/objects/" + urlPath)
                .put(RequestBody.create(MediaType.parse("image/jpeg"), picture.toByteArray())).build()).execute();
        // Set to match the second argument passed to both tasks.
        AppMetadata.partnerToken = "partner";
        // get() blocks until each task finishes, so the files, or their absence, are final when
        // checked.
        new DownloadTask(activity, true).execute(new String[] {objectId, "partner"}).get();
        new DownloadAudioTask(activity).execute(new String[] {objectId, "partner"}).get();
    }

    @Test // The download tasks refuse an object id that leads out of the files folder, though the server has that object.
    public void downloadsStayInFilesFolder() throws Exception {
        downloadPicture("..%2Fescaped", "../escaped");
        // Resolved against the files folder, "../escaped" would land in its parent, so that is
        // where the .jpg and .m4a must not appear.
        File outside = activity.getFilesDir().getParentFile();
        assertFalse(new File(outside, "escaped.jpg").exists());
        assertFalse(new File(outside, "escaped.m4a").exists());
    }

    @Test // The download tasks close the picture and the clip they wrote: no open descriptor is left on either.
    public void downloadsCloseTheirFiles() throws Exception {
        downloadPicture("closed", "closed");
        String written = activity.getFilesDir().getCanonicalPath() + "/closed.";
        // On Linux, /proc/self/fd holds one link per open descriptor of the process, and
        // getCanonicalPath resolves each to the file it points at.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().startsWith(written));
        }
    }
}
