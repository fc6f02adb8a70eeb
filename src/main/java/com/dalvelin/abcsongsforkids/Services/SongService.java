// Plays the song at the intent extra "url".
package com.dalvelin.abcsongsforkids.Services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.dalvelin.abcsongsforkids.Activities.PlayerHolder;

import java.io.IOException;

public class SongService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The one shared player is reused, so a new start replaces whatever song is playing.
        MediaPlayer player = PlayerHolder.getPlayer();
        if (intent != null && intent.getStringExtra("url") != null) {
            try {
                // reset returns the player to its idle state, where MediaPlayer accepts
                // setDataSource, whatever it was doing before.
                player.reset();
                player.setDataSource(intent.getStringExtra("url"));
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                // Returns at once; playback begins only in onPrepared once the stream is ready.
                player.prepareAsync();
            } catch (IOException e) {
                // On a bad source, the error is logged and the player stays reset and silent.
                Log.e("SongService", "Cannot play " + intent.getStringExtra("url"), e);
            }
        }
        // START_NOT_STICKY: if the system kills the service, it is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Frees the shared player; the next start of the service creates a new one through
        // getPlayer.
        PlayerHolder.release();
        super.onDestroy();
    }
}
