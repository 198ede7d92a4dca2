package com.SolriTor.Music.Offline.MusicEsan;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import app.music.item.AlbumItem;
import app.music.item.Playlist;
import app.music.item.Song;
import app.music.util.AppEventBus;
import app.music.util.FavoriteStore;
import app.music.util.PlayerState;

import java.io.IOException;

/**
 * Plays PlayerState.playQueue from PlayerState.playPos and goes on through the queue. Actions:
 * "action.ACTION_PLAY", "action.ACTION_TOGGLE" (pause or resume) and "action.ACTION_STOP".
 */
public class PlayerService extends Service {
    /**
     * The one player; null until something is played and again after a stop.
     */
    public static MediaPlayer player;

    /**
     * False while the player prepares a song, when it can be neither paused nor resumed. Static
     * like the player: a new instance of the service (the system may recreate it) finds the
     * player and its listeners of the old one.
     */
    private static boolean prepared = false;
    /**
     * The song being prepared or played.
     */
    private static Song current;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if ("action.ACTION_PLAY".equals(action)) {
            play();
        } else if ("action.ACTION_TOGGLE".equals(action)) {
            if (player != null && prepared) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            }
        } else if ("action.ACTION_STOP".equals(action)) {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            stopSelf();
        }
        // The system does not restart the service by itself after killing it, so playback never
        // resumes unasked.
        return START_NOT_STICKY;
    }

    /**
     * Prepares the song at PlayerState.playPos; it starts once prepared.
     */
    private void play() {
        // playPos must be a valid index into playQueue, or get throws before anything is prepared.
        current = PlayerState.playQueue.get(PlayerState.playPos);
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    mp.start();
                    onSongStarted(current);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The queue plays on to its end and stops there; the panel then shows play.
                    if (PlayerState.playPos + 1 < PlayerState.playQueue.size()) {
                        PlayerState.playPos = PlayerState.playPos + 1;
                        play();
                    } else {
                        AppEventBus.getInstance().post(new Playlist("", "", null));
                    }
                }
            });
        } else {
            // The player is reused: reset puts it back in the idle state, the only state in which
            // setDataSource is allowed.
            player.reset();
        }
        // This is cleared for a reused player too, so a toggle that comes while the next song
        // prepares is ignored.
        prepared = false;
        try {
            // getUrl() is the stream url of a server song (PlayerState.isOnline) and the file path
            // of a device song; the player reads either.
            player.setDataSource(current.getUrl());
            // prepareAsync returns at once. If setDataSource throws, nothing plays, prepared stays
            // false, and toggles do nothing until the next play.
            player.prepareAsync();
        } catch (IOException e) {
            Log.e("PlayerService", e.toString());
        }
    }

    /**
     * The event is sticky, so a screen that subscribes later still learns which song started.
     */
    private void onSongStarted(Song song) {
        new FavoriteStore(this).addRecent(song, PlayerState.isOnline);
        AppEventBus.getInstance().postSticky(new AlbumItem(song.getId(), song.getTitle(), song.getImageUrl(), song.getImageUrl(), song.getArtist()));
    }
}
