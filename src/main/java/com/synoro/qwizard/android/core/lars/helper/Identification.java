/*
 * Wraps a recording and identification controller for one listener. initIdentification stores the
 * metadata list, builds the controller from Settings and starts loading fingerprints in the
 * background; startRecording and stopRecording then drive the recorder. An inner handler receives
 * the controller callbacks and forwards them to the listener. It also stops recording on errors,
 * on a finished recording or, outside continuous mode, after the first result. initIdentification
 * must run first, because the controller and the metadata list are null until then.
 */
package com.synoro.qwizard.android.core.lars.helper;

import android.content.Context;
import android.util.Log;

import com.nortaren.ears.predator.Hypothesis;
import com.synoro.qwizard.android.core.lars.impl.LarsRecordListener;
import com.synoro.qwizard.android.core.lars.lib.FingerprintDatabase;
import com.synoro.qwizard.android.core.lars.lib.MediaItemMtv;
import com.synoro.qwizard.android.core.lars.lib.RecordingIdentificationController;

import java.util.ArrayList;
import java.util.List;

public class Identification  {

	private Context mCtx;
	private RecordingIdentificationController controller;
	private FingerprintDatabase fingerprintDB = null;
	private List<MediaItemMtv> arrMetadata;
	
	public Identification(Context ctx) {
		this.mCtx=ctx;
	}
	
	public void initIdentification (LarsRecordListener receiver, List<MediaItemMtv> arr)
	{
		arrMetadata = arr;
		// Settings are read here and read again in startRecording, so changes made to Settings
		// between the two calls take effect on the next start.
		controller = new RecordingIdentificationController(getRecordingMode(), getQueryDuration(), getRecordingDuration());
		controller.setControllerEventsHandler(new ControllerEvents(receiver));
		setRecording(false);
		// Loading runs as a background task, so a recording started right after this may search a
		// reference database that is still being filled.
		loadFingerPrints();
	}
	
	public void startRecording() {
		Log.d(getClass().getName(), "startRecording() ");
		controller.setRecordingMode(getRecordingMode());
		controller.setQueryDuration(getQueryDuration());
		controller.setRecordingDuration(getRecordingDuration());
		controller.startRecorder();
		setRecording(true);
	}
	
	public void stopRecording() {
		Log.d(getClass().getName(), "stopRecording() ");
		if (controller != null) {
			if (controller.isRecording()) controller.stopRecorder();
			controller.destroy();
		}
		setRecording(false);
	}
	
	public boolean isCurrentlyRecording()
	{
		return controller.isRecording();
	}
	
	private class ControllerEvents extends RecordingIdentificationController.ControllerEvents {

		private LarsRecordListener larsRecListener;
		
		public ControllerEvents(LarsRecordListener receiver) {
			super();
			larsRecListener = receiver;
		}
		
		@Override
		protected void recorderInited(int sampleRate, int channelCount) {
			super.recorderInited(sampleRate, channelCount);
			larsRecListener.onLarsRecorderInitiated();
		}
		
		@Override
		protected void recorderUpdate(short[] samples, int samplesReadedCount) {
			super.recorderUpdate(samples, samplesReadedCount);
			larsRecListener.onLarsRecorderUpdate();
		}
		
		@Override
		protected void recorderRecorded(short[] samples, boolean finished) {
			// Recorded samples that arrive while the controller is not recording are ignored and
			// not forwarded to the listener.
			if (controller.isRecording()) {
				Log.d(getClass().getName(), "recorderRecorded samples: " + samples.length);
				super.recorderRecorded(samples, finished);
				larsRecListener.onLarsRecorderRecorded(finished);
				// A finished recording ends the session and destroys the controller in either
				// mode.
				if (finished) stopRecording();
			}
		}
		
		@Override
		protected void recorderInitError() {
			Log.d(getClass().getName(), "recorderInitError");
			stopRecording();
			super.recorderInitError();
			larsRecListener.onLarsRecorderInitError();
		}
		
		@Override
		protected void arsMessage(String message) {
			Log.d(getClass().getName(), "arsMessage: " + message);
			larsRecListener.larsMessage(message);
		}
		
		@Override
		protected void arsError(String message, Integer code) {
			// With code 5 and message "x" this logs "arsError: (5)x"; a null code adds nothing
			// before the message.
			Log.d(getClass().getName(), "arsError: " + (code == null ? "" : "(" + code + ")" ) + message);
			stopRecording();
			larsRecListener.larsError(message, code);
		}
		
		@Override
		protected void arsResult(ArrayList<Hypothesis> result, long serchDuration) {
			Log.d(getClass().getName(), "arsResult result: " + result + " searchDuration: " + serchDuration);
			// Null or empty result lists are ignored; only the first hypothesis is used to find
			// metadata, but the whole list goes to the listener.
			if (controller.isRecording() && result != null && result.size() != 0) {
				Hypothesis hyp = result.get(0);
				MediaItemMtv media = getMetadataEntry(hyp.getId());
				larsRecListener.larsResult(result, media, serchDuration);
				// In single-scan mode the first non-empty result ends recording; continuous mode
				// keeps listening for more.
				if (! Settings.CONTINUOUS_IDENTIFY) stopRecording();
			}
		}
		
	}
	
	 /**
     * Searches for entry in {@link MediaItemMtv} list which contains given id, if does not any metadata return null.
     * @param id - Id to match
     * @return {@link MediaItemMtv} with metadata, null if does not exist.
     */
    protected MediaItemMtv getMetadataEntry(String id) {
    	// Returns the first entry whose id matches ignoring case, so "AB12" matches "ab12"; needs
    	// the list set by initIdentification.
    	for (MediaItemMtv mtv : this.arrMetadata) {
			if (mtv.getId().equalsIgnoreCase(id)) {
				return mtv;
			}
		}
    	return null;
    }
    
    /**
     * Subclasses may override these getters to supply values other than the Settings fields.
     */
    protected RecordingIdentificationController.RecordingMode getRecordingMode()
    {
		return Settings.CONTINUOUS_IDENTIFY ? RecordingIdentificationController.RecordingMode.continuous : RecordingIdentificationController.RecordingMode.single_scan;
    }
    
    protected int getQueryDuration()
    {
    	return Settings.QUERY_DURATION;
    }
    
    protected int getRecordingDuration()
    {
    	return Settings.RECORDING_DURATION;
    }
    
    /**
     * Only logs the state; no field is changed.
     */
    private void setRecording(boolean isRecording) {
    	Log.d(getClass().getName(), "setRecording(" + isRecording + ") ");
    }
    
    private void loadFingerPrints()
    {
    	Log.d(getClass().getName(), "loadFingerPrints");
		// A new database task is created on each call because an AsyncTask instance can execute
		// only once.
		fingerprintDB = new FingerprintDatabase(arrMetadata, mCtx);
		fingerprintDB.load();
    }
}
