/*
 * Each playSound call adds its new player to a shared list, and the player's completion listener
 * takes it off the list and releases it. releaseMediaPlayers releases whatever is still listed,
 * such as looping sounds, which never complete.
 */
package com.synoro.qwizard.android.core.utils;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays raw sound resources, each on its own MediaPlayer
 */
public class SoundPlayer {

    private final Context context;
    private final List<MediaPlayer> mediaPlayers = new ArrayList<MediaPlayer>();

    public SoundPlayer(Context context) {
        this.context = context;
    }

    public void playSound(int rawId, boolean loop, float leftVol, float rightVol) {
        MediaPlayer mp = MediaPlayer.create(context, rawId);
        // create returns null when the resource cannot be prepared; the call then plays nothing.
        if (mp == null) return;
        mp.setLooping(loop);
        mp.setVolume(leftVol, rightVol);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Removed before release, so releaseMediaPlayers never releases this player a
                // second time.
                mediaPlayers.remove(mp);
                mp.release();
            }
        });
        mediaPlayers.add(mp);
        mp.start();
    }

    public void releaseMediaPlayers() {
        for (MediaPlayer mp : mediaPlayers) {
            mp.release();
        }
        mediaPlayers.clear();
    }
}
