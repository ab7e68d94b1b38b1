package com.nortaren.ears.signal;

/**
 * Signal normalizer helper.
 * Allows if any, to check for lower or higher sound amplitude / intensity.
 * ie, check if the amplifier will be unusable (too high amplification) and normalize
 * the signal buffer
 */
public class Signal{

	private static final float  RMS_NORM = 2500;
	private static final int	DEFAULT_RMS_FLOOR = 50;
	private static final int	DEFAULT_RMS_CEIL = 10000;
	
	public enum SignalLevel
	{
		  Ok((short)0),
		  TooLow((short)-1),
		  TooHigh((short)1);
		
		private final short value;
		private SignalLevel(short value) {
			this.value = value;
		}
	
		public short shortValue() {
			return value;
		}
	}
	
	/**
	 * Changes samples in place. The returned level describes the signal before amplification.
	 */
	public SignalLevel amplify(short[] samples, int rate)
	{	
		int rms = 0;
		float amplifier = 0;

		SignalLevel result = SignalLevel.Ok;
		// Set output signal
		rms = getAvgRMSPower(samples,rate);
		// An empty buffer measures as rms 0 and is reported as TooLow.
		if(rms < DEFAULT_RMS_FLOOR || rms == 0)
			result = SignalLevel.TooLow;
		if(rms > DEFAULT_RMS_CEIL)
			result = SignalLevel.TooHigh;
		// This only boosts and never attenuates: it applies when rms is at most 2500, e.g. rms 500
		// gives a factor of 5. Results are clamped to the short range, and the rms > 0 test avoids
		// dividing by zero.
		if (rms > 0 && (amplifier=RMS_NORM/rms)>=1.0F) {

			for(int i=0;i<samples.length;i++)
				samples[i]=(short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, (int)(samples[i]*amplifier)));
		}
		return result;
	}

	
	private static int getAvgRMSPower(short[] samples, int rate)
	{
		float sumRMS = 0;
		int	  nbChunk = 0;
		// Normalize using 300ms RMS (one chunk of the whole buffer when shorter)
		int nbRMS = Math.max(1, Math.min(rate * 300 / 1000, samples.length));

		// Example: at rate 8000 each chunk is 2400 samples, so 10000 samples give 4 chunks and the
		// last 400 samples are ignored.
		nbChunk = samples.length / nbRMS;

		for(int i=0; i < nbChunk; ++i) {
			float rms=0;
			// Compute average power for current chunk
			for(int j=0; j < nbRMS; ++j) {
				final short sample = samples[(i*nbRMS + j)];
				rms+=(sample*sample);
			}
			sumRMS += (float)Math.sqrt(rms/nbRMS);
		}
		// With no samples nbChunk is 0, the float division gives NaN, and casting NaN to int gives
		// 0.
		return (int)(sumRMS / nbChunk);
	}

}
