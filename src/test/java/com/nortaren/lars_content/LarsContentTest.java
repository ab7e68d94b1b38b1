/*
 * Each test starts a local game server and a second HTTP server that answers every path with the
 * current xml field. This lets a test serve an edited copy of the demo update file. refresh()
 * points the content library at a base URL, starts a refresh for key "demo" and waits until a
 * callback records "finished" or "error". refreshVariant() fetches the original update file,
 * applies one regex replacement and refreshes from the second server. The tests then check the
 * stored ids, fingerprint files and covers.
 */
package com.nortaren.lars_content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nortaren.lars_content.impl.LarsContentFactory;
import com.sun.net.httpserver.HttpServer;
import com.tv5.singkopanalo.AppHost;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.GameServer;

/** LARS content against the game-server stand-in's /content/ files; changed update files come from a test server. */
@RunWith(RobolectricTestRunner.class)
public class LarsContentTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final LarsContent lars = LarsContentFactory.getLarsContent();
    private GameServer game;
    private HttpServer variants;
    private String xml;
    private String outcome;

    @Before
    public void startServers() throws IOException {
        game = GameServer.start();
        // Port 0 lets the system pick a free port, which the tests read back with
        // getAddress().getPort().
        variants = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        variants.createContext("/", ex -> {
            // xml is read on each request, so it must be set before a refresh reaches this server.
            byte[] b = xml.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        variants.start();
    }

    @After
    public void stopServers() {
        game.stop();
        variants.stop(0);
    }

    private void refresh(String baseUrl) {
        // Cleared first, so the wait below cannot end on the outcome of an earlier refresh.
        outcome = null;
        lars.setBaseURL(baseUrl);
        lars.setContentKey("demo");
        lars.refreshContent(ctx, new ContentUpdateListener() {
            public void onContentUpdateProgress(int current, int total) {
            }

            public void onContentUpdateFinished() {
                outcome = "finished";
            }

            public void onContentUpdateError(String error) {
                outcome = "error";
            }
        });
        // The refresh completes asynchronously. The test fails if neither callback fires within
        // the limit of 20 given to idleUntil.
        assertTrue(AppHost.idleUntil(() -> outcome != null, 20));
    }

    /** Refreshes from the demo update file with regex {@code from} replaced by {@code to}. */
    private void refreshVariant(String from, String to) throws IOException {
        try (InputStream in = new URL(game.url() + "/content/update_demo.xml").openStream()) {
            // replaceFirst changes only the first match. A regex that matches nothing serves the
            // file unchanged.
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceFirst(from, to);
        }
        refresh("http://127.0.0.1:" + variants.getAddress().getPort());
    }

    private Set<String> ids() throws IOException {
        // A TreeSet sorts the ids, so the string comparisons such as [1A01, 1A02, 1A03] do not
        // depend on item order.
        Set<String> ids = new TreeSet<>();
        for (MediaItem m : lars.getMediaItems(ctx)) {
            ids.add(m.getId());
        }
        return ids;
    }

    @Test
    public void refreshStoresEntriesAndDeletesSongThatLeft() throws IOException {
        refresh(game.url() + "/content");
        assertEquals("finished", outcome);
        assertEquals("[1A01, 1A02, 1A03]", ids().toString());
        for (MediaItem m : lars.getMediaItems(ctx)) {
            assertTrue(ctx.getFileStreamPath(m.getFingerprintLocalFilename()).length() > 0);
            assertTrue(m.getFingerprintRemoteUrl().endsWith("/content/" + m.getId().toLowerCase() + ".fpa"));
            assertNotNull(m.getCoverBitmap(ctx));
        }
        // The File is taken before the second refresh so that its deletion can be checked
        // afterwards.
        File fp = ctx.getFileStreamPath("1A02.fpa");
        // (?s) lets .*? span lines, and the lazy match removes only the 0x1A02 song element up to
        // its own closing tag.
        refreshVariant("(?s)<song>\\s*<id>0x1A02.*?</song>", "");
        assertEquals("[1A01, 1A03]", ids().toString());
        assertFalse(fp.exists());
        // The remaining song's cover must still load after another song is removed.
        assertNotNull(lars.getMediaItem(ctx, "1A01").getCoverBitmap(ctx));
    }

    @Test
    public void songWithoutFingerprintIsDiscardedAndIdsMatchIgnoringCase() throws IOException {
        // This removes the 1a02 fingerprint filename, so that song is dropped while the refresh
        // still finishes. The lookup with lowercase 1a03 below shows that ids match ignoring case.
        refreshVariant("<filename type=\"fingerprint\">\\S*1a02.fpa</filename>", "");
        assertEquals("finished", outcome);
        assertEquals("[1A01, 1A03]", ids().toString());
        assertEquals("Panalo Ka", lars.getMediaItem(ctx, "1a03").getTitle());
    }

    @Test
    public void malformedXmlReachesError() {
        // Truncated XML must end in the error callback rather than finished.
        xml = "<nortaren><songlist><song>";
        refresh("http://127.0.0.1:" + variants.getAddress().getPort());
        assertEquals("error", outcome);
    }

    @Test
    public void songChildrenWithoutTypeOrWhitespaceAreRead() throws IOException {
        // Replaces <link type="shop"> with a bare <link> and drops the whitespace before
        // <coverlist>, keeping the text between via $1.
        refreshVariant("(?s)<link type=\"shop\">(.*?<coverlist>)\\s*", "<link>$1");
        assertEquals("finished", outcome);
        assertEquals("[1A01, 1A02, 1A03]", ids().toString());
        assertNotNull(lars.getMediaItem(ctx, "1A01").getCoverBitmap(ctx));
    }

    @Test
    public void failedDownloadKeepsTheOldFingerprintAndCoverWithoutExtensionIsTaken() throws IOException {
        refresh(game.url() + "/content");
        // After a first refresh stores 1A01.fpa, 1a01.fpa becomes gone.fpa. The first cover.png
        // after 1a02.fpa loses its extension, with the text between kept via $1. The old
        // fingerprint file and all three ids must remain.
        refreshVariant("(?s)1a01\\.fpa(.*?1a02\\.fpa.*?)cover\\.png", "gone.fpa$1cover");
        assertEquals("finished", outcome);
        assertTrue(ctx.getFileStreamPath("1A01.fpa").length() > 0);
        assertEquals("[1A01, 1A02, 1A03]", ids().toString());
    }
}
