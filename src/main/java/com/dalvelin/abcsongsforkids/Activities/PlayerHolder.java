// Holds the one MediaPlayer that SongService plays songs with.
package com.dalvelin.abcsongsforkids.Activities;

import android.media.MediaPlayer;

public class PlayerHolder {

    /**
     * Created lazily and shared by the whole process; null after release until the next getPlayer
     * call.
     */
    private static MediaPlayer player;

    public static synchronized MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }

    /**
     * Synchronized with getPlayer, so a caller never receives a player in the middle of being
     * released.
     */
    public static synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
