package com.tv5.singkopanalo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.AudioRecord;
import android.widget.TextView;

import com.nortaren.ears.TestAudio;
import com.synoro.qwizard.android.core.AppConfiguration;
import com.synoro.qwizard.android.core.lars.lib.RefDbInstance;
import com.synoro.qwizard.android.core.utils.file.FileUtil;
import com.tv5.singkopanalo.AppHost;
import com.tv5.singkopanalo.R;
import com.tv5.singkopanalo.activity.HomeActivity;
import com.tv5.singkopanalo.dialogs.MessageResource;
import com.tv5.singkopanalo.util.SoundDetectUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import stubs.GameServer;
import stubs.NtpServer;

/** Home screen ACR reward event: fingerprint download, detection from the event's start, the show recognised from
 *  what the microphone hears, detection submitted, points; a second detection answered "already detected". */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentAcrTest {
    private static final String SHOW = "Pinoy Big Show";
    /**
     * The show's full audio. Its fingerprint is what the event serves as show.fpa.
     */
    private final short[] show = TestAudio.music(1, 0, 20, 0);
    /**
     * Samples already delivered per recording. It is concurrent because recording threads write it
     * while the test thread reads it.
     */
    private final Map<AudioRecord, Integer> heard = new ConcurrentHashMap<>();
    private HomeActivity home;
    private long start;

    @Before
    public void setUp() throws Exception {
        AppHost.startStandIns();
        // SoundDetectUtil is an app-wide singleton keeping the first app context: forget the previous test's app
        Field util = SoundDetectUtil.class.getDeclaredField("sSoundDetectUtil");
        util.setAccessible(true);
        util.set(null, null);
        // The event starts one minute after the NTP time and lasts 600000 ms (ten minutes). A
        // detection earns 50 points.
        start = NtpServer.now() + 60000;
        AppHost.game.addAcrEvent(SHOW, start, start + 600000, "show.fpa", TestAudio.fpa(show), 50);
    }

    /** The microphone: each recording hears the audio from its beginning at real-time speed, then the stream ends. */
    private void microphone(short[] audio) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
                // Each AudioRecord keeps its own position, so a new recording starts again at
                // sample 0.
                int at = heard.getOrDefault(record, 0), n = Math.min(size, audio.length - at);
                if (n <= 0) {
                    // -1 ends the stream once all the audio has been delivered.
                    return -1;
                }
                System.arraycopy(audio, at, buf, off, n);
                heard.put(record, at + n);
                try {
                    // Sleeps n * 1000 / RATE ms, so a read of RATE samples takes 1000 ms, as a
                    // real microphone would.
                    Thread.sleep(n * 1000L / TestAudio.RATE);
                } catch (InterruptedException e) {
                    // An interrupted read ends the stream the same way the end of the audio does.
                    return -1;
                }
                return n;
            }
        });
    }

    /** Runs the main looper with its clock following real time until done or the deadline. */
    private static boolean live(BooleanSupplier done, long secs) {
        // Kept in an array so the lambda can update the last time seen.
        long[] t = {System.currentTimeMillis()};
        return AppHost.idleUntil(() -> {
            long now = System.currentTimeMillis();
            // Moves the looper clock by the real time elapsed, so app timers keep pace with the
            // real-time microphone.
            AppHost.advance(now - t[0]);
            t[0] = now;
            return done.getAsBoolean();
        }, secs);
    }

    private boolean footer(int stringId) {
        TextView tv = (TextView) home.findViewById(R.id.fragment_home_footer_tv);
        return tv.isShown() && tv.getText().toString().startsWith(home.getString(stringId));
    }

    /** Signs in with the event a minute ahead: the .fpa lands in the cache, the countdown shows, and when the clock
     *  reaches the start the detection starts. */
    private void signInUntilDetecting() {
        home = AppHost.signInHome();
        File fpa = new File(FileUtil.getAppCacheDirectory(home), "show.fpa");
        // Waits until the cached .fpa has reached its full length, not merely until it exists.
        assertTrue(AppHost.idleUntil(() -> fpa.length() == TestAudio.fpa(show).length, 20));
        AppHost.advance(start - NtpServer.now() - 2000); // two seconds before the start: still counting down
        assertTrue(footer(R.string.home_fragment_timer_next_event));
        untilDetecting();
    }

    private void untilDetecting() {
        assertTrue(AppHost.idleUntil(() -> {
            // One second per step, for up to 60 checks, until the footer switches to detecting.
            AppHost.advance(1000);
            return footer(R.string.home_fragment_txt_detecting);
        }, 60));
    }

    @Test
    public void showHeardFromMiddleIsRecognisedAndEarnsPointsOnce() {
        microphone(TestAudio.music(1, 6, 8, 300)); // the show from 6 s on, with room noise
        signInUntilDetecting();
        assertTrue(live(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.fgmt_custom_dlg_tv_msg) != null, 60));
        Dialog points = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.home_fragment_pts_watching_earned_msg, "50", SHOW),
                ((TextView) points.findViewById(R.id.fgmt_custom_dlg_tv_msg)).getText().toString());
        // 2500 + 50 = 2550.
        assertEquals(2550, AppHost.game.credits(GameServer.EMAIL));
        // the app opened again while the show is on: it detects the show again and the server answers 827
        home = AppHost.signInHome();
        untilDetecting();
        assertTrue(live(() -> footer(R.string.home_fragment_acr_detection_duplicate), 60));
        // A duplicate detection earns nothing, so the credits stay at 2550.
        assertEquals(2550, AppHost.game.credits(GameServer.EMAIL));
    }

    @Test
    public void unrelatedAudioGivesNoDetection() {
        short[] other = TestAudio.music(2, 6, 8, 300);
        microphone(other);
        signInUntilDetecting();
        // Waits until some recording has read the whole unrelated clip.
        assertTrue(live(() -> heard.containsValue(other.length), 60));
        live(() -> false, 2); // the last query's search
        assertEquals(1, RefDbInstance.getRefdb().count()); // the show's fingerprint was loaded
        assertTrue(footer(R.string.home_fragment_txt_detecting));
        // No detection was submitted, so no points were added.
        assertEquals(2500, AppHost.game.credits(GameServer.EMAIL));
    }

    @Test
    public void detectionSentOfflineShowsNetworkProblem() throws Exception {
        microphone(TestAudio.music(1, 6, 8, 300));
        signInUntilDetecting();
        // The host is closed only after detection has started, so only the submission fails.
        AppConfiguration.HOST = AppHost.closedUrl() + "/1.0";
        // A ProgressDialog is also an AlertDialog, so it is excluded to wait for the message
        // itself.
        assertTrue(live(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 60));
        assertEquals(MessageResource.getResourceDlgMessage(home.getResources(), MessageResource.Type.NETWORK_PROBLEM),
                AppHost.dialogMessage(0));
        assertTrue(AppHost.noProgressShown());
    }

    @Test
    public void fingerprintThatCannotBeDownloadedShowsRetry() {
        // No file content is given for lost.fpa, so its download fails.
        AppHost.game.addAcrEvent("Lost Show", start, start + 600000, "lost.fpa", null, 50);
        home = AppHost.signInHome();
        assertTrue(AppHost.idleUntil(() -> home.findViewById(R.id.fragment_home_layoutRetry).isShown(), 20));
    }

    @Test
    public void stoppedOrRestartedDetectionLeavesNoMicrophoneOn() {
        microphone(show);
        SoundDetectUtil util = SoundDetectUtil.getInstance(RuntimeEnvironment.getApplication());
        util.startDetection(new ArrayList<>());
        util.stopDetection(); // before its recording begins
        live(() -> false, 2);
        // A start stopped before recording must not leave a recording reading the microphone.
        assertTrue(heard.isEmpty());
        util.startDetection(new ArrayList<>());
        // The first start opens one recording.
        assertTrue(live(() -> heard.size() == 1, 10));
        util.startDetection(new ArrayList<>());
        // Restarting opens a second recording. heard then holds two keys.
        assertTrue(live(() -> heard.size() == 2, 10));
        util.stopDetection();
        live(() -> false, 1);
        // A snapshot after the stop. One more second must change nothing, so no recording is still
        // reading.
        Map<AudioRecord, Integer> stopped = new HashMap<>(heard);
        live(() -> false, 1);
        assertEquals(stopped, heard);
    }
}
