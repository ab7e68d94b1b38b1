package com.nortaren.ears;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Audio made at test time: seeded tunes at 44100 Hz mono, and the .fpa file of one (format: stubs/ears/ears.c). */
public final class TestAudio {
    public static final int RATE = 44100;

    private TestAudio() {
    }

    /** secs seconds from second from of the tune of seed (notes of 3 harmonics, seeded pitch, length and loudness),
     *  plus seeded noise of noiseRms; peak/RMS stays low enough for the app's Signal amplifier. */
    public static short[] music(long seed, double from, double secs, double noiseRms) {
        // A separate generator keeps the noise independent of how many notes were drawn.
        Random r = new Random(seed), noise = new Random(~seed);
        List<double[]> notes = new ArrayList<>(); // start, length, pitch, loudness
        // Notes are drawn from time 0 whatever from is, so every excerpt of a seed comes from the
        // same tune.
        for (double t = 0; t < from + secs + 1; ) {
            double d = 0.1 + r.nextDouble() * 0.4;
            notes.add(new double[] {t, d, 200 + r.nextDouble() * 1500, 0.3 + r.nextDouble()});
            // The next note starts after 50 to 100% of this one's length, so notes overlap.
            t += d * (0.5 + r.nextDouble() * 0.5);
        }
        double[] x = new double[(int) (secs * RATE)];
        for (double[] n : notes) {
            // Only the excerpt's samples that the note covers, from its start (or the excerpt's
            // start) to its end.
            for (int i = (int) Math.max(0, (n[0] - from) * RATE); i < Math.min(x.length, (n[0] + n[1] - from) * RATE); i++) {
                // u is seconds into the note; the envelope rises linearly over 20 ms (u * 50
                // reaches 1) and then falls to e^-3, about 5%, by the note's end.
                double u = from + (double) i / RATE - n[0], env = Math.exp(-3 * u / n[1]) * Math.min(1, u * 50);
                for (int h = 1; h <= 3; h++) {
                    x[i] += n[3] * env * Math.sin(2 * Math.PI * n[2] * h * u) / h;
                }
            }
        }
        short[] s = new short[x.length];
        for (int i = 0; i < s.length; i++) {
            // Scaled by 4000 and clamped, so loud overlaps saturate instead of wrapping.
            s[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, x[i] * 4000 + noise.nextGaussian() * noiseRms));
        }
        return s;
    }

    /** The .fpa file of the audio: "FPA1", rate, channels, sample count, 16-bit PCM, little-endian. */
    public static byte[] fpa(short[] s) {
        // 16-byte header: the 4-byte magic and three ints.
        ByteBuffer b = ByteBuffer.allocate(16 + 2 * s.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("FPA1".getBytes(StandardCharsets.US_ASCII)).putInt(RATE).putInt(1).putInt(s.length);
        for (short v : s) {
            b.putShort(v);
        }
        return b.array();
    }
}
