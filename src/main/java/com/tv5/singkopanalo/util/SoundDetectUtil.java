/*
 * Runs one shared sound detector that records audio through Identification and reports matches
 * against a supplied list of MediaItemMtv items to one OnDetectionListener. getInstance builds the
 * single instance and its LarsRecordListener. startDetection stops any running session, builds a
 * fresh Identification around that listener and starts recording 500 ms later. Results flow from
 * larsResult to onSoundDetected, carrying the matched item's title, the NTP time and the first
 * hypothesis's reference stop position. The isCurrentlyDetecting flag decides whether the delayed
 * start still records and whether stopDetection has anything to stop.
 */
package com.tv5.singkopanalo.util;

import android.content.Context;
import android.os.Handler;

import com.nortaren.ears.predator.Hypothesis;
import com.synoro.qwizard.android.core.lars.helper.Identification;
import com.synoro.qwizard.android.core.lars.helper.Settings;
import com.synoro.qwizard.android.core.lars.impl.LarsRecordListener;
import com.synoro.qwizard.android.core.lars.lib.MediaItemMtv;
import com.synoro.qwizard.android.core.ntp.TimeSynchroniser;
import com.synoro.qwizard.android.core.utils.LogMe;

import java.util.ArrayList;
import java.util.List;

public class SoundDetectUtil {
    private static final String TAG = SoundDetectUtil.class.getSimpleName();
    private static SoundDetectUtil sSoundDetectUtil;
    /**
     * Set only by the constructor, so the instance keeps the Context from the first getInstance
     * call, and contexts passed to later calls are ignored.
     */
    private static Context sContext;

    /**
     * Set by startDetection and cleared by stopDetection.
     */
    private boolean isCurrentlyDetecting = false;
    private OnDetectionListener mListener;
    private LarsRecordListener larsRecordListener;
    private Identification identifyObj;

    private SoundDetectUtil(Context context) {
        sContext = context;
    }

    public interface OnDetectionListener {
        void onStartDetection();
        void onStopDetection();
        void onSoundDetected(String name, long timeDetect, long matchingPosition);
    }

    /**
     * Not synchronized, so the lazy creation assumes calls come from one thread.
     */
    public static SoundDetectUtil getInstance(Context context) {
        if (sSoundDetectUtil == null) {
            sSoundDetectUtil = new SoundDetectUtil(context);
            sSoundDetectUtil.initLars();
        }
        return sSoundDetectUtil;
    }

    public void setListener(OnDetectionListener listener) {
        this.mListener = listener;
    }

    private void initLars() {
        LogMe.d(TAG, "initLars()");
        // This static setting is global, so it applies to every Identification created after this
        // point, not just this instance's.
        Settings.CONTINUOUS_IDENTIFY = true;

        larsRecordListener = new LarsRecordListener() {
            @Override
            public void onLarsRecorderInitiated() {
                super.onLarsRecorderInitiated();
                LogMe.d(TAG, "onLarsRecorderInitiated");
            }

            @Override
            public void onLarsRecorderInitError() {
                super.onLarsRecorderInitError();
                LogMe.e(TAG,"onLarsRecorderInitError");
            }

            @Override
            public void onLarsRecorderUpdate() {
                super.onLarsRecorderUpdate();
            }

            @Override
            public void onLarsRecorderRecorded(boolean isCapped) {
                super.onLarsRecorderRecorded(isCapped);
            }

            @Override
            public void larsError(String error, Integer code) {
                super.larsError(error, code);
                LogMe.e(TAG,"larsError ERROR code: " + code + " errorMessage: " + error);
            }

            @Override
            public void larsMessage(String message) {
                super.larsMessage(message);
            }

            @Override
            public void larsResult(ArrayList<Hypothesis> arryMetadata, MediaItemMtv mediaItem, long time_passed) {
                super.larsResult(arryMetadata, mediaItem, time_passed);

                // Empty or missing results produce no callback. Otherwise the first hypothesis
                // alone supplies the position.
                if (arryMetadata == null || arryMetadata.size() == 0 || mediaItem == null) {
                    return;
                }

                String fpaTitle = mediaItem.getTitle();
                long timeDetected = TimeSynchroniser.getInstance().getNtpTime();
                long positionDetected = arryMetadata.get(0).getRefStop();

                LogMe.d(TAG,"larsResult detected name: " + fpaTitle
                        + " detected time: " + timeDetected + " detected position: " + positionDetected);
                if (mListener != null) {
                    mListener.onSoundDetected(fpaTitle, timeDetected, positionDetected);
                }
            }
        };
    }

    public void startDetection(final List<MediaItemMtv> arrMetadata) {
        LogMe.d(TAG,"start detection...");
        // Ends any earlier session first, so a listener sees onStopDetection before the new
        // onStartDetection.
        stopDetection();
        isCurrentlyDetecting = true;
        if (mListener != null) {
            mListener.onStartDetection();
        }

        // Builds a new LarsRecordListener for each session, replacing the one created in
        // getInstance.
        initLars();

        // A new Identification per session. The previous one is only stopped by stopDetection,
        // never reused.
        identifyObj = new Identification(sContext);
        identifyObj.initIdentification(larsRecordListener, arrMetadata);

        // Add artificial delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the delay elapses, so a stopDetection call during the 500 ms wait
                // means recording never starts. The no-argument Handler binds to the calling
                // thread's Looper, so startDetection must run on a thread that has one.
                if (isCurrentlyDetecting) {
                    identifyObj.startRecording();
                }
            }
        }, 500);
    }

    public void stopDetection() {
        LogMe.d(TAG,"detection stopped...");
        // Repeated calls are no-ops, so onStopDetection fires once per started session.
        if (isCurrentlyDetecting) {
            isCurrentlyDetecting = false;
            if (identifyObj != null && identifyObj.isCurrentlyRecording()) {
                identifyObj.stopRecording();
            }
            if (mListener != null) {
                mListener.onStopDetection();
            }
        }
    }

    public void release() {
        LogMe.d(TAG,"detection release resources...");
        // Clearing the listener first means release never delivers onStopDetection. The singleton
        // itself stays in place for later getInstance calls.
        mListener = null;
        stopDetection();
    }
}
