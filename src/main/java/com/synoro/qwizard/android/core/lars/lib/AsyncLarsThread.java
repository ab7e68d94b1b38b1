package com.synoro.qwizard.android.core.lars.lib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nortaren.ears.common.IdentifyResult;
import com.nortaren.ears.local.RefDb;
import com.nortaren.ears.predator.Hypothesis;
import com.nortaren.ears.predator.HypothesisList;
import com.nortaren.ears.predator.Predator;
import com.nortaren.ears.signal.Signal;
import com.nortaren.ears.xtr.Extractor;
import com.nortaren.ears.xtr.Fingerprint;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Implementation which holds references (blocking queue & thread) handling 
 * Lars fingerprint creation & identify tasks. Requests for Lars action are
 * sent via the blocking queue.
 */
public class AsyncLarsThread extends Thread implements LarsTask {

	/**
	 * -1 means not set yet. start_of_record refuses to run until setAudioConfig has stored
	 * positive values. These fields are volatile because the caller's thread writes them and the
	 * worker reads them.
	 */
	private volatile int sampleRate = -1, channels = -1;
	
	/**
	 * Queue containing identification requests.
	 */
	private BlockingQueue<Bundle> queue = null;
	
	/**
	 * Status of task
	 */
	private volatile StatusCode status = StatusCode.notInitialized;
	
	/**
	 * Handler to progress observer thread which will be notified when 
	 * progress is made.
	 */
	private Handler observer = null;
	
	/**
	 * Signal amplitude level
	 */
	private Signal.SignalLevel rmsStatus;
	
	/**
	 * Position of currently inserted query in recorded fingerprint
	 */
	private long queryPosition = 0L;
	/**
	 * Duration of currently inserted query
	 */
	private int queryDuration = 0;
	
	
	private volatile boolean cancelled = false;

	public AsyncLarsThread() {
		super("AsyncLarsThread");
		queue = new LinkedBlockingQueue<Bundle>();
	}
	
	/**
	 * Starts the thread loop. This will start the {@link AsyncLarsThread}
	 * and returns immediately.
	 * @param observer - Listener recieving informations about progress of the task
	 */
	public void start(Listener observer) {
		// The Handler binds to the calling thread's Looper. That thread must therefore have one,
		// and every Listener callback runs on it.
		this.observer = new Handler(new TaskHandlerCallback(observer));
		start();
	}
	
	/**
	 * Cancel the thread loop
	 */
	public void cancel() {
		// The queue is FIFO, so the release request is handled before end_task.
		release();
		Bundle bundle = new Bundle();
		bundle.putParcelable("PARAM_CODE", ParamCode.end_task);
		queue.offer(bundle);
	}

	/**
	 * Thread loop
	 * Waits until element will be available in queue and processes.
	 * Any error ends the loop.
	 */
	@Override
	public void run() {
		Fingerprint fp = null;
		Extractor xtr = null;
		Predator predator = null;
		// Worker state machine: init leads to initialized. start_of_record leads to
		// queryInitialized. add_samples leads to notEnoughData or enoughData. end_of_record passes
		// through identifying and back to queryInitialized. A request that arrives in the wrong
		// state publishes an error and ends the loop for good.
		loop:
		while(!isCancelled()) {
			Bundle bundle;
			try {
				bundle = queue.take();
			} catch (InterruptedException e) {
				//should not happen...
				break;
			}
			if (isCancelled()) break; //if task is canceled, just break the while and end task.
			switch ((ParamCode) bundle.getParcelable("PARAM_CODE")) {
			case init:
				Log.d(getClass().getName(), "init service");
				if (status != StatusCode.notInitialized) {
					publishError("illegal state for init service (" + status + "), status must be " + StatusCode.notInitialized);
					break loop;
				}
				status = StatusCode.initialized;
				break;
			case release:
				if (predator != null) Predator.destroy(predator);
				if (xtr != null) Extractor.destroy(xtr);
				if (fp != null) Fingerprint.destroy(fp);
				status = StatusCode.notInitialized;
				break;
			case start_of_record:
				Log.d(getClass().getName(), "init new record");
				if (status != StatusCode.initialized && status != StatusCode.queryInitialized) {
					publishError("illegal state for init record (" + status + "), status must be " + StatusCode.initialized + " or " + StatusCode.queryInitialized);
					break loop;
				}
				if (sampleRate <= 0) {
					publishError("sampleRate not set");
					break loop;
				}
				if (channels <= 0) {
					publishError("channels not set");
					break loop;
				}
				int fingerprintLen = bundle.getInt("PARAM_FINGERPRINT_LENGTH");
				// a repeated record replaces the previous query's natives
				if (predator != null) Predator.destroy(predator);
				if (xtr != null) Extractor.destroy(xtr);
				if (fp != null) Fingerprint.destroy(fp);
				fp = new Fingerprint("0", fingerprintLen);
				xtr = new Extractor(sampleRate, channels);
				xtr.assign(fp);
				predator = new Predator(Predator.DEFAULT_THRESHOLD, Predator.DEFAULT_CONFIDENCE);
				queryPosition = 0l;
				status = StatusCode.queryInitialized;
				break;
			case add_samples:
				Log.d(getClass().getName(), "add samples");
				if (status != StatusCode.queryInitialized) {
					publishError("illegal state for add samples (" + status + "), status must be " + StatusCode.queryInitialized);
					break loop;
				}
				short[] samples = bundle.getShortArray("PARAM_SAMPLES");
				int startPos = bundle.getInt("PARAM_START_POS_IN_SAMPLES");
				int endPos = bundle.getInt("PARAM_END_POS_IN_SAMPLES");
				Signal s = new Signal();
				rmsStatus = s.amplify(samples, sampleRate);
				if (rmsStatus == Signal.SignalLevel.TooLow) publishMessage("Signal level too low");
				else if (rmsStatus == Signal.SignalLevel.TooHigh) publishMessage("Signal level too high");
				// add samples to Fingerprint
				queryDuration = (endPos - startPos) * 1000 / (sampleRate * channels);
				addSamples(xtr, samples, startPos, endPos);
				break;
			case end_of_record:
				Log.d(getClass().getName(), "end of record");
				// rmsStatus is set only by add_samples and cleared after each result. So every
				// end_of_record needs at least one add_samples since the previous one.
				if (rmsStatus == null) {
					publishError("RMS is not set");
					break loop;
				}
				if (status != StatusCode.notEnoughData && status != StatusCode.enoughData) {
					publishError("illegal state for end of record (" + status + "), status must be " + StatusCode.enoughData + " or " + StatusCode.notEnoughData);
					break loop;
				}
				
				// While the status is identifying, startRecord, endRecord and putSamples throw on
				// the caller's thread.
				status = StatusCode.identifying;
				
				long start = System.currentTimeMillis();
				RefDb refdb = RefDbInstance.getRefdb();
				
				List<IdentifyResult> result = new ArrayList<IdentifyResult>(5);
				
				int searchRes = refdb.search(fp, 5, result);
				if (searchRes < 0) {
					publishError("session search error", searchRes);
					break loop;
				}
				
				// The predator accumulates evidence across the queries of one record. Each query
				// is placed by its position and duration.
				int pushRes = predator.push(result, queryPosition, queryDuration);
				if (pushRes < 0) {
					publishError("predator push error", pushRes);
					break loop;
				}
				
				Log.d(getClass().getName(), "session.search res: " + searchRes + " predator.push result: " + pushRes + " query.pos/.dur: " + queryPosition + "/" + queryDuration);
				
				// Clearing the fingerprint makes the next samples form a fresh query. The
				// extractor, the predator and queryPosition carry on.
				fp.reset();
				
				// Measures search and push only, not peek.
				long identTime = (System.currentTimeMillis() - start);
				
				HypothesisList hypList = predator.peek();
				Log.d(getClass().getName(), "predator.peek hyp: " + hypList + " list:" + hypList.listReference + " current:" + hypList.currentReference);
				
				ArrayList<Hypothesis> results = new ArrayList<Hypothesis>();
				for (Hypothesis hyp : hypList) {
					Log.d(getClass().getName(), "predator.peek hyp: " + hyp);
						if (hyp != null) {
							Log.d(getClass().getName(), "predator.peek hyp id: " + hyp.getId() + " conf: " + hyp.getConfidence() + " qry: " + hyp.getQueryStart() + "/" + hyp.getQueryStop() + " ref: " + hyp.getRefStart() + "/" + hyp.getRefStop());
							results.add(hyp);
						}
				}
				
				// Going back to queryInitialized lets more samples and end_of_record continue the
				// same record, as continuous mode needs.
				rmsStatus = null;
				status = StatusCode.queryInitialized;
				
				publishResult(results, identTime);
				break;
			
			case end_task:
				// Pending requests are discarded, so nothing queued after end_task runs.
				queue.clear();
				setCancelled(true);
				break;
			default:
				publishError("Unknown message in queue.");
				break;
			}
		} //while
		// Natives are freed on every exit from the loop, including error exits.
		if (predator != null) Predator.destroy(predator);
		if (xtr != null) Extractor.destroy(xtr);
		if (fp != null) Fingerprint.destroy(fp);
		publishMessage("Lars Task ended");
	}
	
	/**
	 * Adds next block of samples into {@link Extractor} for fingerprint generation.
	 * @param samples - array containing samples to be added
	 */
	private void addSamplesBlock(Extractor xtr, short[] samples) {
		int result = xtr.push(samples);
		if (result < 0) {
			// An error here does not end the loop by itself. The next request then fails its state
			// check and ends it.
			status = StatusCode.error;
			publishError("Error while adding samples.", result);
		} else {
			switch (result) {
				case 0: {
					//not enough samples
					status = StatusCode.notEnoughData;
				} break;
				case 1: {
					//enough samples
					status = StatusCode.enoughData;
				} break;
				default: {
					//NOTHING
				} break;
			}
		}
	}
	
	/**
	 * Iterates the whole samples array and calls {@link #addSamplesBlock(Extractor, short[])} for every 
	 * hopSize offset.
	 * Every add of samples increases queryPosition by the same amount of milliseconds, so queryPosition
	 * can be connected with currently load fingerprint  
	 * @param samples - Array containing recorded samples
	 * @param startPos - Offset in samples where is starting index for samples to be added to {@link Extractor}
	 * @param endPos - Offset in samples where is ending index for samples to be added 
	 */
	private void addSamples(Extractor xtr, short[] samples, int startPos, int endPos) {
		// Example: with L = 4410 at 44100 Hz mono, each block advances queryPosition by 100 ms.
		// Integer division truncates any fractional milliseconds per block.
		int samplesBlockLength = xtr.granularity(); //L
		int hopSize = samplesBlockLength * 1000 / (sampleRate * channels); //t = L*1000/(r*c) [ms]
		Log.d(getClass().getName(), "addSamples(" + samples.length + ", " + startPos + ", " + endPos + ", " + samplesBlockLength + ") hopSize: " + hopSize);
		// Only whole blocks are pushed, and a remainder shorter than L is dropped. Once the
		// extractor reports enough data, the rest of the chunk is skipped.
		for (int offset = startPos; offset <= endPos - samplesBlockLength ;offset += samplesBlockLength) {
			short[] samplesBlock = new short[samplesBlockLength];
			System.arraycopy(samples, offset, samplesBlock, 0, samplesBlockLength);
			addSamplesBlock(xtr, samplesBlock);
			queryPosition += hopSize;
			if (status == StatusCode.enoughData) return;
		}
	}
	
	/**
	 * Sends message to progress observer, if data is supplied, they will
	 * be placed into Message as data bundle.
	 * @param messageCode - Code identifying progress message, understood by listener
	 * @param data - Bundle containing additional data, may be left out
	 */
	private void sendMessage(int messageCode, Bundle data) {
		// Codes 0 (message), 1 (error) and 2 (result) must match those in
		// TaskHandlerCallback.handleMessage.
		Message m = Message.obtain(observer, messageCode);
		if (data != null) m.setData(data);
		observer.sendMessage(m);
	}

	/**
	 * Notifies observer about pure informational message
	 * @param message - Message o be supplied to observer
	 */
	private void publishMessage(String message) {
		Log.i(getClass().getName(), "publishMessage(" + message + ")");
		Bundle bundle = new Bundle();
		bundle.putString("MESSAGE", message);
		sendMessage(0, bundle);
	}
	
	/**
	 * Notifies observer about error occured in thread
	 * @param errorMessage - Message containing error description
	 * @param errorCode - error code, may be null
	 */
	private void publishError(String errorMessage, Integer errorCode) {
		status = StatusCode.error;
		Log.e(getClass().getName(), "publishError(" + errorMessage + ", " + errorCode + ")");
		Bundle bundle = new Bundle();
		bundle.putString("MESSAGE", errorMessage);
		if (errorCode != null) bundle.putInt("ERROR_CODE", errorCode);
		sendMessage(1, bundle);
	}

	/**
	 * Notifies observer about error occured in thread
	 * @param errorMessage - Message containing error description
	 */
	private void publishError(String errorMessage) {
		publishError(errorMessage, null);
	}
	
	/**
	 * Notifies observer about successfully finished identification.
	 * @param result - Array of possible song matches.
	 * @param identifyTime - Time of matching process
	 */
	private void publishResult(ArrayList<Hypothesis> result, long identifyTime) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("RESULT", result);
		bundle.putLong("SEARCH_DURATION", identifyTime);
		sendMessage(2, bundle);
	}
	
	@Override
	public void init() throws IllegalStateException {
		Bundle bundle = new Bundle();
		bundle.putParcelable("PARAM_CODE", ParamCode.init);
		queue.offer(bundle);
	}
	
	@Override
	public void release() throws IllegalStateException {
		Bundle bundle = new Bundle();
		bundle.putParcelable("PARAM_CODE", ParamCode.release);
		queue.offer(bundle);
	}
	
	@Override
	public void startRecord(int desiredFingerprintLength) throws IllegalStateException {
		// This check runs on the caller's thread. Other state errors surface later on the worker,
		// through onLarsError.
		if (status == StatusCode.identifying) {
			throw new IllegalStateException("Cannot start new record while previous identification running");
		}
		Bundle bundle = new Bundle();
		bundle.putParcelable("PARAM_CODE", ParamCode.start_of_record);
		bundle.putInt("PARAM_FINGERPRINT_LENGTH", desiredFingerprintLength);
		queue.offer(bundle);
	}
	
	@Override
	public void endRecord() throws IllegalStateException {
		if (status == StatusCode.identifying) {
			throw new IllegalStateException("Cannot start while previous identification running");
		}
		Bundle bundle = new Bundle();
		bundle.putParcelable("PARAM_CODE", ParamCode.end_of_record);
		queue.offer(bundle);
	}
	
	@Override
	public void putSamples(short[] samples, int startPos, int endPos) throws IllegalStateException {
		if (status == StatusCode.identifying) {
			throw new IllegalStateException("Cannot put samples while previous identification running");
		}
		Bundle bundle = new Bundle();
		bundle.putParcelable("PARAM_CODE", ParamCode.add_samples);
		bundle.putShortArray("PARAM_SAMPLES", samples);
		bundle.putInt("PARAM_START_POS_IN_SAMPLES", startPos);
		bundle.putInt("PARAM_END_POS_IN_SAMPLES", endPos);
		queue.offer(bundle);
	}
	
	/**
	 * Sets audio configuration used for {@link Extractor} fingerprint creation
	 * and {@link Signal}
	 * @param sampleRate
	 * @param channelCount
	 */
	public void setAudioConfig(int sampleRate, int channelCount) {
		this.sampleRate = sampleRate;
		this.channels = channelCount;
	}
	
	@Override
	public boolean isRunning() {
		return (!isCancelled() && isAlive());
	}
	
	/**
	 * {@link Handler} callback receiving messages from progress observer,
	 * it distributes the messages according the their contents to the
	 * {@link LarsTask.Listener} methods
	 */
	private static class TaskHandlerCallback implements Handler.Callback {

		private Listener listener;
		
		/**
		 * Constructor initializing {@link Listener} for receiving 
		 * progress results
		 * @param listener
		 */
		public TaskHandlerCallback(Listener listener) {
			this.listener = listener;
		}
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 2: {
					// publishResult stores an ArrayList of Hypothesis under RESULT, which this
					// cast relies on.
					ArrayList<Hypothesis> result = (ArrayList<Hypothesis>) msg.getData().get("RESULT");
					long identTime = msg.getData().getLong("SEARCH_DURATION");
					listener.onLarsResult(result, identTime);
				} break;
				case 0: {
					listener.onLarsMessage(msg.getData().getString("MESSAGE"));
				} break;
				case 1: {
					Object errObj = msg.getData().get("ERROR_CODE");
					listener.onLarsError(msg.getData().getString("MESSAGE"), errObj == null ? null : (Integer)errObj);
				} break;
				default: {
					Log.e(getClass().getName(), "This should never happen: unknown progress message.");
					throw new RuntimeException("This should never happen: unknown progress message.");
				}
			}
			// Returning false lets the Handler also run its own handleMessage.
			return false;
		}
		
	}


	public boolean isCancelled() {
		return cancelled;
	}


	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
