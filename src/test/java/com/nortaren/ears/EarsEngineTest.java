/*
 * Tests the fingerprint engine end to end. Before each test, the three native libraries are loaded
 * and a reference database holds one fingerprint, built from the .fpa bytes of a 20 s tune from
 * seed 1. search() turns query audio into a fingerprint by pushing it through an extractor and
 * returns the database matches. The tests cover a matching excerpt, an unrelated tune, copying a
 * fingerprint, and the amplifier.
 */
package com.nortaren.ears;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortaren.ears.common.IdentifyResult;
import com.nortaren.ears.local.RefDb;
import com.nortaren.ears.predator.Predator;
import com.nortaren.ears.signal.Signal;
import com.nortaren.ears.xtr.Extractor;
import com.nortaren.ears.xtr.Fingerprint;
import com.nortaren.ears.xtr.Signature;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The EARS engine through its Java wrappers: a 20 s show loaded from its .fpa, queries searched against it.
 *  Robolectric only so that the natives load in the same class loader (sandbox) as in the app's tests. */
@RunWith(RobolectricTestRunner.class)
public class EarsEngineTest {
    private RefDb db;
    private Fingerprint show;

    @Before
    public void loadShow() {
        for (String lib : new String[] {"ears-xtr-jni", "ears-local-jni", "ears-predator-jni"}) {
            // The libraries are loaded here, before any of the native-backed classes below is
            // constructed.
            System.loadLibrary(lib);
        }
        db = new RefDb(10);
        byte[] fpa = TestAudio.fpa(TestAudio.music(1, 0, 20, 0));
        show = new Signature(ByteBuffer.allocateDirect(fpa.length).put(fpa)).getFingerprint();
        show.id("show");
        // Set-up fails unless add returns 0 for the inserted show.
        assertEquals(0, db.add(show, RefDb.EarsAddMode.EARS_INSERT));
    }

    private List<IdentifyResult> search(short[] query) {
        Fingerprint fp = new Fingerprint("query", 0);
        Extractor xtr = new Extractor(TestAudio.RATE, 1);
        xtr.assign(fp);
        // Only whole blocks of granularity() samples are pushed, and a trailing partial block is
        // dropped. For a 4 s query of 176400 samples, 176400 mod n samples at the end are never
        // extracted.
        for (int i = 0, n = xtr.granularity(); i + n <= query.length; i += n) {
            xtr.push(Arrays.copyOfRange(query, i, i + n));
        }
        List<IdentifyResult> results = new ArrayList<>();
        db.search(fp, 5, results);
        return results;
    }

    @Test
    public void matchingQueryFoundWhereItEnds() {
        // The query is seconds 7.3 to 11.3 of the same seeded tune, with Gaussian noise of RMS 400
        // added.
        IdentifyResult r = search(TestAudio.music(1, 7.3, 4, 400)).get(0);
        assertEquals("show", r.getId());
        assertTrue(r.getConfidence() >= Predator.DEFAULT_CONFIDENCE);
        assertEquals(11300, r.getTimestamp(), 20); // the query ends at 11.3 s of the show: within two 10 ms frames
    }

    @Test
    public void unrelatedQueryNotFound() {
        // Seed 2 gives a different tune at the same offset, and Predator's push must return 0 for
        // its search results.
        assertEquals(0, new Predator().push(search(TestAudio.music(2, 7.3, 4, 400)), 4000, 4000));
    }

    @Test
    public void copyOutlivesItsOriginal() {
        // Renaming the copy must leave the original's id unchanged. After the original is
        // destroyed, the copy still reports its own id and the old duration.
        Fingerprint copy = new Fingerprint(show);
        copy.id("copy");
        assertEquals("show", show.id());
        long duration = show.duration();
        Fingerprint.destroy(show);
        assertEquals("copy", copy.id());
        assertEquals(duration, copy.duration());
    }

    @Test
    public void amplifierClipsPeaksAndTakesShortBuffers() {
        short[] quiet = new short[TestAudio.RATE];
        for (int i = 0; i < quiet.length; i++) {
            quiet[i] = (short) (i % 2 == 0 ? 20 : -20);
        }
        // Two spikes sit on a ±20 square wave, and amplifying must clip them to the short range
        // limits.
        quiet[1000] = 3000;
        quiet[2000] = -3000;
        new Signal().amplify(quiet, TestAudio.RATE);
        assertEquals(Short.MAX_VALUE, quiet[1000]);
        assertEquals(Short.MIN_VALUE, quiet[2000]);

        short[] shortLoud = new short[TestAudio.RATE / 10]; // 100 ms, under one 300 ms chunk
        Arrays.fill(shortLoud, (short) 500);
        assertEquals(Signal.SignalLevel.Ok, new Signal().amplify(shortLoud, TestAudio.RATE));
        // A constant 500 must come out near 2500, within 10, showing that a buffer shorter than
        // one chunk is still amplified.
        assertEquals(2500, shortLoud[0], 10);
    }
}
