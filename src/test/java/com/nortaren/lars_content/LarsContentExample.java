/*
 * Runs one content refresh against a local game server and prints what it yields. It prints the
 * library version, base URL and key, then each progress step and the outcome. After that it prints
 * one line per stored media item with id, title, artist, fingerprint filename and whether its
 * cover bitmap loads. The server is stopped at the end.
 */
package com.nortaren.lars_content;

import android.content.Context;

import com.nortaren.lars_content.impl.LarsContentFactory;
import com.tv5.singkopanalo.AppHost;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.GameServer;

/** LARS content example: refreshes the "demo" content from the game-server stand-in and lists it (see README). */
@RunWith(RobolectricTestRunner.class)
public class LarsContentExample {
    /**
     * Written by the listener callbacks and polled by idleUntil below.
     */
    private boolean done;

    @Test
    public void run() throws IOException {
        GameServer game = GameServer.start();
        Context ctx = RuntimeEnvironment.getApplication();
        LarsContent lars = LarsContentFactory.getLarsContent();
        lars.setBaseURL(game.url() + "/content");
        lars.setContentKey("demo");
        System.out.println("LARS content " + lars.getVersion() + ", refreshing " + lars.getBaseURL() + ", key "
                + lars.getContentKey());
        lars.refreshContent(ctx, new ContentUpdateListener() {
            public void onContentUpdateProgress(int current, int total) {
                System.out.println("progress " + current + "/" + total);
            }

            public void onContentUpdateFinished() {
                System.out.println("finished");
                done = true;
            }

            public void onContentUpdateError(String error) {
                System.out.println("error " + error);
                done = true;
            }
        });
        // Both the finish and the error callback set done, so idling ends on either outcome or at
        // the limit of 20 given to idleUntil. The listing runs whatever the outcome was.
        AppHost.idleUntil(() -> done, 20);
        for (MediaItem m : lars.getMediaItems(ctx)) {
            System.out.println(m.getId() + "  " + m.getTitle() + " / " + m.getArtistName() + "  fingerprint "
                    + m.getFingerprintLocalFilename() + "  cover " + (m.getCoverBitmap(ctx) != null ? "loads" : "no"));
        }
        game.stop();
    }
}
