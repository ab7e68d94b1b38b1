package com.synoro.qwizard.android.core.lars.lib;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.util.Arrays;

/**
 * Records 16 bit mono PCM from the microphone on its own thread and hands the
 * samples of every query duration to the {@link Listener}. The listener is
 * called on the thread that created the recorder.
 */
public class SampleRecorder extends Thread {

	public static final int DEFAULT_SAMPLE_RATE = 44100;

	private static final int INIT = 0, INIT_ERROR = 1, UPDATE = 2, RECORDED = 3, FINISHED = 4;

	private final int sampleRate, querySamples, recordingSamples, overlapSamples;
	private final Listener listener;
	private final Handler handler = new Handler();
	private volatile boolean cancelled = false;

	/**
	 * @param sampleRate - Sample rate in Hz
	 * @param queryDuration - Duration [ms] of the samples handed over at once
	 * @param recordingDuration - Duration [ms] of the whole recording, -1 records until cancelled
	 * @param overlapDuration - Duration [ms] of the end of a query repeated at the start of the next one
	 * @param listener - Receives the recorded samples
	 */
	public SampleRecorder(int sampleRate, int queryDuration, int recordingDuration, int overlapDuration, Listener listener) {
		super("SampleRecorder");
		this.sampleRate = sampleRate;
		this.querySamples = (int) ((long) sampleRate * queryDuration / 1000);
		this.recordingSamples = recordingDuration < 0 ? -1 : (int) ((long) sampleRate * recordingDuration / 1000);
		this.overlapSamples = (int) ((long) sampleRate * overlapDuration / 1000);
		this.listener = listener;
	}

	/**
	 * Stops the recording, no more samples are handed over.
	 */
	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = null;
		try {
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			record.startRecording();
		} catch (RuntimeException e) { // invalid buffer size or recorder not initialized
			Log.e(getClass().getName(), "recorder init error", e);
			if (record != null) record.release();
			publish(INIT_ERROR, null, 0);
			return;
		}
		publish(INIT, null, 0);

		short[] query = new short[querySamples];
		int queryCount = 0, recorded = 0;
		while (!cancelled) {
			int size = Math.min(bufferSize / 2, querySamples - queryCount);
			if (recordingSamples >= 0) size = Math.min(size, recordingSamples - recorded);
			short[] buffer = new short[size];
			int count = record.read(buffer, 0, size);
			if (count < 0) {
				Log.e(getClass().getName(), "read error: " + count);
				break;
			}
			System.arraycopy(buffer, 0, query, queryCount, count);
			queryCount += count;
			recorded += count;
			publish(UPDATE, buffer, count);

			boolean last = recordingSamples >= 0 && recorded >= recordingSamples;
			if (queryCount == querySamples || last) {
				short[] samples = Arrays.copyOf(query, queryCount);
				publish(last ? FINISHED : RECORDED, samples, queryCount);
				if (last) break;
				queryCount = overlapSamples;
				System.arraycopy(samples, samples.length - queryCount, query, 0, queryCount);
			}
		}
		record.stop();
		record.release();
	}

	/**
	 * Calls the listener on the thread that created the recorder, unless cancelled meanwhile.
	 */
	private void publish(final int event, final short[] samples, final int count) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cancelled) return;
				switch (event) {
				case INIT:
					listener.onRecorderInit(sampleRate, 1);
					break;
				case INIT_ERROR:
					listener.onRecorderInitError();
					break;
				case UPDATE:
					listener.onRecorderUpdate(samples, count);
					break;
				case RECORDED:
					listener.onRecorded(samples);
					break;
				default:
					listener.onRecorderFinished(samples);
					break;
				}
			}
		});
	}

	/**
	 * Receives the recorder events
	 */
	public static interface Listener {
		public void onRecorderInit(int sampleRate, int channels);

		public void onRecorderInitError();

		public void onRecorderUpdate(short[] samples, int samplesRecorded);

		public void onRecorded(short[] samples);

		public void onRecorderFinished(short[] samples);
	}
}
