/*
 * Couples a SampleRecorder with a LarsTask. startRecorder creates a task when none is running,
 * then starts a recorder that calls back here. When the recorder is ready, the task gets the audio
 * format, is initialised and begins a record. Each recorded chunk is passed to the task and its
 * record is ended. Task and recorder callbacks go to an optional ControllerEvents handler. The
 * recording flag gates the forwarding, so callbacks that arrive after stopRecorder reach neither
 * the task nor the handler.
 */
package com.synoro.qwizard.android.core.lars.lib;

import android.util.Log;

import com.nortaren.ears.predator.Hypothesis;

import java.util.ArrayList;

/**
 * Start/Stop Recording and Identify Lars
 * 
 */
public class RecordingIdentificationController implements
		LarsTask.Listener, SampleRecorder.Listener {
	private ControllerEvents handler;

	private SampleRecorder recorder = null; // !ATTENTION! not static!
	private boolean recording = false; //レコーディング中かどうか
	private RecordingMode recordingMode = RecordingMode.continuous; //レコーディングモード（連続か1回だけか）
	private int queryDuration = -1; //１回のidentify処理をするレコーディング時間
	private int recordingDuration = -1; //レコーディング全体の時間

	private LarsTask larsTask = null; // !ATTENTION! not static!

	static {
		// Loaded once when the class is initialised, before any task is created.
		System.loadLibrary("ears-xtr-jni");
		System.loadLibrary("ears-local-jni");
		System.loadLibrary("ears-predator-jni");
	}

	public RecordingIdentificationController(RecordingMode recordingMode,
			int queryDuration, int recordingDuration) {
		super();
		this.recordingMode = recordingMode;
		this.queryDuration = queryDuration;
		this.recordingDuration = recordingDuration;
	}

	public void startRecorder(){
		if (isRecording()) {
			Log.d(this.getClass().getName(), "start recording: no action taken. recording: " + isRecording());
			return;
		}
		
		// A task that is still running is reused; a missing or finished one is replaced by a new
		// AsyncLarsThread that reports to this controller.
		if (larsTask == null || !larsTask.isRunning()) {
			larsTask = new AsyncLarsThread();
			larsTask.start(this);
		}
		
		// Continuous mode keeps -1; single_scan passes recordingDuration. For example, continuous
		// with recordingDuration 5000 still gives -1.
		int recordingDurationMs = -1;
		if (!(recordingMode == RecordingMode.continuous)){
			recordingDurationMs = recordingDuration;
		}
		
		// Set before the recorder starts so its first callbacks are not ignored.
		recording = true;
		
		recorder = new SampleRecorder(SampleRecorder.DEFAULT_SAMPLE_RATE, queryDuration, recordingDurationMs, 0, this);
		recorder.start();
	}
	
	public void stopRecorder() {

		if (isRecording()) {
			// Cleared first so onRecorded and onRecorderFinished calls that arrive late skip the
			// task.
			recording = false;
			// larsTask is non-null here because recording only becomes true after startRecorder
			// has assigned it.
			larsTask.release();
		} else {
			Log.d(this.getClass().getName(), "stop recording: no action taken. recording: " + isRecording());
			return;
		}

		if (recorder != null) {
			recorder.cancel();
		}
	}

	public void destroy(){
		// Does nothing when not recording; the task is cancelled below either way.
		stopRecorder();
		handler = null;
		recorder = null;
		if (larsTask != null){
			larsTask.cancel();
			larsTask = null;
		}
	}
	
	public boolean isRecording(){
		return recording;
	}
	
	public void setRecordingMode(RecordingMode recordingMode) {
		this.recordingMode = recordingMode;
	}

	public void setQueryDuration(int queryDuration) {
		this.queryDuration = queryDuration;
	}

	public void setRecordingDuration(int recordingDuration) {
		this.recordingDuration = recordingDuration;
	}
	
	public void setControllerEventsHandler(ControllerEvents handler) {
		this.handler = handler;
	}
	
	public enum RecordingMode {
		continuous, single_scan 
	}
	
	
	/**
	 * Every hook defaults to a no-op, so subclasses override only the events they need.
	 */
	public static abstract class ControllerEvents {
		protected void arsMessage(String message) {}

		protected void arsError(String message, Integer messageType) {}

		protected void arsResult(ArrayList<Hypothesis> hypotheses,
				long searchTime) {}

		protected void recorderInited(int sampleRate, int channels) {}

		protected void recorderUpdate(short[] samples, int samplesRecordedCount) {}

		protected void recorderRecorded(short[] samples, boolean isLast) {}
		
		protected void recorderInitError() {}

	}
	
	@Override
	public final void onRecorderUpdate(short[] samples, int samplesRecorded) {
		if (isRecording() && handler != null) {
			handler.recorderUpdate(samples, samplesRecorded);
		}
	}

	@Override
	public final void onRecorderInit(int sampleRate, int channels) {
		Log.d(this.getClass().getName(), "recorderInited");
		// Runs in this order on each recorder start, with larsTask already set by startRecorder.
		larsTask.setAudioConfig(sampleRate, channels);
		larsTask.init();
		larsTask.startRecord(queryDuration);
		
		if (handler != null) {
			handler.recorderInited(sampleRate, channels);
		}
	}

	@Override
	public final void onRecorded(short[] samples) {
		if (isRecording()) {
			try {
				// Sends the whole chunk and closes the record. If either call throws, this chunk
				// goes unidentified, but the handler is still told it was recorded.
				larsTask.putSamples(samples, 0, samples.length);
				larsTask.endRecord();
			} catch (IllegalStateException e) {
				Log.w(this.getClass().getName(), "skip current identification: previous identification running");
			}
			if (handler != null) {
				handler.recorderRecorded(samples, false);
			}
		}
	}

	@Override
	public final void onRecorderFinished(short[] samples) {
		if (isRecording()) {
			try {
				larsTask.putSamples(samples, 0, samples.length);
				larsTask.endRecord();
			} catch(IllegalStateException e) {
				Log.w(this.getClass().getName(), "skip current identification: previous identification running");
			}
			if (handler != null) {
				// isLast is true only here, marking the recorder's final chunk.
				handler.recorderRecorded(samples, true);
			}
		}
	}
	
	@Override
	public final void onRecorderInitError() {
		if (handler != null) {
			handler.recorderInitError();
		}
	}

	@Override
	public void onLarsMessage(String message) {
		if (handler != null){
			handler.arsMessage(message);
		}
	}

	@Override
	public void onLarsError(String message, Integer messageType) {
		if (handler != null){
			handler.arsError(message, messageType);
		}
	}

	@Override
	public void onLarsResult(ArrayList<Hypothesis> hypotheses, long searchTime) {
		if (handler != null){
			handler.arsResult(hypotheses, searchTime);
		}
	}

}
