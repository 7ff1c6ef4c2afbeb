/*
 * Plays a single remote audio stream at a time through a lazily created shared instance that wraps
 * one MediaPlayer. playSound either resumes the prepared player or builds a new one and prepares
 * it asynchronously; playback starts in the prepared callback. While playing, a one-thread
 * scheduler reports the position every second to the registered AudioManagerHandler, and pause,
 * completion and errors stop that reporting. onPause and onResume show and cancel a media
 * notification while the app is in the background.
 */
package com.selrino.selrino.datasources;

import android.media.MediaPlayer;
import android.os.Bundle;

import com.selrino.selrino.Application;
import com.selrino.selrino.notification_media_player.NotificationMediaPlayer;
import com.selrino.selrino.utils.AnalyticsHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AudioManager {

    private static final String TAG = "AudioManager";
    /**
     * Last position and duration, in milliseconds, reported to the handler.
     */
    private int currentPosition = 0;
    private int duration = 0;
    private String currentSoundUrl;
    private String title;
    private String subtitle;
    private AudioManagerHandler audioManagerHandler;
    private static AudioManager sInstance;
    private MediaPlayer mediaPlayer;
    /**
     * Stays false from player creation until onPrepared. Until then playSound neither restarts nor
     * recreates the player.
     */
    private boolean prepared = false;
    private NotificationMediaPlayer notificationMediaPlayer;
    /**
     * The progress ticker. It is shut down and replaced on each start, so only one ticker reports
     * at a time.
     */
    private ScheduledExecutorService service;

    /**
     * Package-private; other code gets the shared object through getInstance().
     */
    AudioManager() {
    }

    /**
     * Re-attaches a handler only for the sound that is loaded. A screen showing another sound gets
     * no callbacks. An immediate progress push syncs a newly shown view.
     */
    public void setHandler(String soundKey, AudioManagerHandler audioManagerHandler) {
        if (soundKey != null && soundKey.equals(currentSoundUrl)) {
            this.audioManagerHandler = audioManagerHandler;
            updateOnProgressChanged();
        }
    }

    /**
     * Lazily creates the one shared instance on first use.
     */
    public static AudioManager getInstance() {
        if (sInstance == null) {
            sInstance = new AudioManager();
        }
        return sInstance;
    }

    public void setInfos(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * A null or empty sound is ignored.
     */
    public void playSound(String sound, AudioManagerHandler audioManagerHandler) {
        if (sound != null) {
            if (!sound.isEmpty()) {
                // Switching to a different URL releases the old player and reports it stopped.
                // mediaPlayer then becomes null, so the creation branch below runs for the new
                // URL.
                if (currentSoundUrl != null && !currentSoundUrl.equals(sound)) {
                    resetMediaPlayer();
                    updateStatus(false);
                }
                // The same URL with a ready player just resumes. This also covers replay after
                // completion, which rewound to 0. When a player exists but is still preparing,
                // neither branch runs.
                if (mediaPlayer != null && prepared) {
                    mediaPlayer.start();
                    startProgressListener();
                } else if (mediaPlayer == null) {
                    currentSoundUrl = sound;
                    this.audioManagerHandler = audioManagerHandler;
                    updateOnProgressChanged();

                    mediaPlayer = new MediaPlayer();
                    prepared = false;
                    mediaPlayer.setLooping(false);
                    mediaPlayer.getDuration();

                    try {
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Playback begins only here, once the stream is ready. The
                                // completion listener is attached at the same time.
                                prepared = true;
                                mp.start();
                                updateOnProgressChanged();
                                startProgressListener();

                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        if (notificationMediaPlayer != null) {
                                            notificationMediaPlayer.notificationCancel();
                                            notificationMediaPlayer = null;
                                        }
                                        // Rewinding to 0 keeps the player prepared, so a later
                                        // playSound of the same URL restarts from the beginning
                                        // without preparing again.
                                        seekTo(0);
                                        if (service != null) {
                                            service.shutdownNow();
                                        }

                                        updateStatus(false);

                                        AnalyticsHelper.logEvent(Application.getInstance().getApplicationContext(), AnalyticsHelper.EventName.SoundEnded, new Bundle());
                                    }
                                });
                            }
                        });
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                // Returning true marks the error as handled, so MediaPlayer does
                                // not also call the completion listener. The player is released,
                                // so the next playSound builds a fresh one.
                                resetMediaPlayer();
                                updateStatus(false);
                                return true;
                            }
                        });
                        mediaPlayer.setDataSource(sound);
                        mediaPlayer.prepareAsync();

                        AnalyticsHelper.logEvent(Application.getInstance().getApplicationContext(), AnalyticsHelper.EventName.SoundPlayed, new Bundle());
                    } catch (Exception e) {
                        e.printStackTrace();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }

                // Reports playing whenever a player object exists, including while it is still
                // preparing.
                updateStatus(mediaPlayer != null);
            }
        }
    }

    private void startProgressListener() {
        if (service != null) {
            service.shutdownNow();
        }
        // Progress callbacks run on this pool's background thread, not the main thread. The first
        // tick comes one second after start.
        service = Executors.newScheduledThreadPool(1);
        service.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                updateOnProgressChanged();
            }
        }, 1, 1, TimeUnit.SECONDS); // call every second
    }

    /**
     * Leaves currentSoundUrl and prepared as they are; prepared is reset when the next player is
     * created.
     */
    private void resetMediaPlayer() {
        if (service != null) {
            service.shutdownNow();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Also cancels any background notification and stops progress reporting, so the handler sees
     * one final "stopped" status.
     */
    public void pause() {
        if (notificationMediaPlayer != null) {
            notificationMediaPlayer.notificationCancel();
            notificationMediaPlayer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        if (service != null) {
            service.shutdownNow();
        }
        updateStatus(false);
    }

    /**
     * Ignored when no player exists. Otherwise the new position is pushed to the handler at once
     * instead of waiting for the next tick.
     */
    public void seekTo(int pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
            updateOnProgressChanged();
        }
    }

    public boolean isCurrentSound(String soundKey) {
        return soundKey != null && soundKey.equals(currentSoundUrl);
    }

    /**
     * True only for the loaded URL while MediaPlayer is actually playing; a player that is
     * preparing or paused gives false.
     */
    public boolean isPlaying(String soundKey) {
        if (isCurrentSound(soundKey)) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    /**
     * With a handler but no player it reports 0/0, which lets a view reset its progress display.
     */
    private void updateOnProgressChanged() {
        if (audioManagerHandler != null) {
            if (mediaPlayer != null) {
                currentPosition = mediaPlayer.getCurrentPosition();
                duration = mediaPlayer.getDuration();

                audioManagerHandler.onProgressChanged(currentPosition, duration);
            } else {
                audioManagerHandler.onProgressChanged(0, 0);
            }
        }
    }

    private void updateStatus(boolean isPlaying) {
        if (audioManagerHandler != null) {
            audioManagerHandler.onStatusChanged(isPlaying);
        }
    }

    /**
     * Shows a media notification with the title and subtitle from setInfos, but only while the
     * current sound is playing.
     */
    public void onPause() {
        if (isPlaying(currentSoundUrl)) {
            notificationMediaPlayer = new NotificationMediaPlayer(Application.getInstance().getApplicationContext(), title, subtitle);
        }
    }

    public void onResume() {
        if (notificationMediaPlayer != null) {
            notificationMediaPlayer.notificationCancel();
        }
    }

    /**
     * Callbacks for one sound's view. onProgressChanged takes milliseconds and may arrive on the
     * ticker thread.
     */
    public interface AudioManagerHandler {
        void onProgressChanged(int current, int total);

        void onStatusChanged(boolean isPlaying);
    }
}
