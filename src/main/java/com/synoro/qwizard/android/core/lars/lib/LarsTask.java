/*
 * Defines the contract for an audio identification task and the callbacks it reports through. As
 * RecordingIdentificationController in this package uses it, a task is started with a Listener and
 * given the audio format. It is then initialised and opened for a record of a query duration.
 * After that it is fed samples and the record is ended, and it is released or cancelled at the
 * end.
 */
package com.synoro.qwizard.android.core.lars.lib;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.nortaren.ears.predator.Hypothesis;

import java.util.ArrayList;

public interface LarsTask {
	public static enum StatusCode {
		notInitialized, initialized, queryInitialized, error, notEnoughData, enoughData, identifying
	}
	
	/**
	 * Suppresses the lint check that asks a Parcelable to declare a CREATOR field.
	 */
	@SuppressLint("ParcelCreator")
	public static enum ParamCode implements Parcelable {
		init, start_of_record, add_samples, end_of_record, release, end_task;
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {	
		}
	}

	/**
	 * The controller passes offset 0 and the full array length, and treats an
	 * IllegalStateException as a skipped identification.
	 */
	public void putSamples(short[] samples, int samplesStart, int samplesCount) throws IllegalStateException;

	public void startRecord(int queryDuration) throws IllegalStateException;

	public void endRecord() throws IllegalStateException;

	public boolean isRunning();

	public void cancel();

	public void init() throws IllegalStateException;

	public void release() throws IllegalStateException;

	public void start(Listener listener);

	public void setAudioConfig(int audioSampleRate, int audioChannels);

	/**
	 * Identifyの呼び出し元に通知を送るインターフェース
	 */
	public static interface Listener {
		public void onLarsMessage(String message);

		public void onLarsError(String message, Integer messageType);

		/**
		 * Delivers the hypotheses of one identification together with the search time reported for
		 * it.
		 */
		public void onLarsResult(ArrayList<Hypothesis> hypotheses, long searchTime);
	}
}
