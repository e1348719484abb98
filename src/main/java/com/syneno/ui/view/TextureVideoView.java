/*
 * Keeps at most one MediaPlayer, which open() creates only when both a path and a Surface exist.
 * setVideoPath and onSurfaceTextureAvailable each try open(), so either may come first.
 * prepareAsync leads to onPrepared, which starts playback if start() was asked for in the
 * meantime, as recorded in playRequested. While playing, a Runnable posted on the view reports the
 * position at a fixed interval. Destroying the surface or setting a new path releases the player
 * and clears the prepared state.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

/**
 * A TextureView that plays one video file through a MediaPlayer. The player opens once both the
 * path and the surface are there, and is released with the surface. Playback events go to the
 * MediaPlayerCallback with the index given alongside it.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    public interface MediaPlayerCallback {
        void onPlaybackStart(MediaPlayer mp, int index);

        void onPlaybackCompleted(MediaPlayer mp, int index);

        void onPlaybackProgress(MediaPlayer mp, int index, int progress);

        void onPlaybackError(MediaPlayer mp, int index, int what, int extra);

        boolean onPlaybackInfo(MediaPlayer mp, int index, int what, int extra);

        /** The file could not be opened. */
        boolean onPlaybackFailed(MediaPlayer mp, int index, int what, int extra);
    }

    /**
     * Milliseconds between two progress reports.
     */
    private static final int PROGRESS_INTERVAL = 200;

    private MediaPlayer player;
    private Surface surface;
    private String path;
    private MediaPlayerCallback callback;
    private int index;
    /**
     * True from onPrepared until release(). start, pause, seekTo and the progress runnable check
     * it before touching the player.
     */
    private boolean prepared;
    /**
     * Remembers a start() made before preparation finished, so onPrepared can carry it out.
     */
    private boolean playRequested;
    /**
     * Starts out muted and is kept across players, so each new player gets the same volume in
     * open().
     */
    private boolean muted = true;

    public TextureVideoView(Context context) {
        super(context);
        // The view listens to its own surface texture, and those events drive open() and
        // release().
        setSurfaceTextureListener(this);
    }

    public void setMediaPlayerCallback(MediaPlayerCallback callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    public void setVideoPath(String path) {
        this.path = path;
        // Drops the player of any previous path before opening the new one. With no surface yet,
        // open() returns at once and waits for onSurfaceTextureAvailable.
        release();
        open();
    }

    public void start() {
        playRequested = true;
        // Before preparation this only records the request, and onPrepared calls back in here
        // later.
        if (prepared && !player.isPlaying()) {
            player.start();
            if (callback != null) {
                callback.onPlaybackStart(player, index);
            }
            // Removing the runnable first keeps a single progress loop running when start repeats.
            removeCallbacks(progress);
            post(progress);
        }
    }

    public void pause() {
        // Clearing the request stops a pending onPrepared from starting playback.
        playRequested = false;
        removeCallbacks(progress);
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
        }
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        if (player != null) {
            player.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        }
    }

    private void open() {
        // An existing player is kept, so repeated surface or path events never open a second one.
        if (path == null || surface == null || player != null) {
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setSurface(surface);
        setMuted(muted);
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            // Kept aside because release() sets the field to null before the callback receives the
            // player.
            MediaPlayer failed = player;
            release();
            if (callback != null) {
                callback.onPlaybackFailed(failed, index, MediaPlayer.MEDIA_ERROR_IO, 0);
            }
        }
    }

    private void release() {
        removeCallbacks(progress);
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // The loop ends by itself once the player pauses, completes or is released, since it
            // reposts only while playing.
            if (prepared && player.isPlaying()) {
                if (callback != null) {
                    callback.onPlaybackProgress(player, index, player.getCurrentPosition());
                }
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (playRequested) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Clearing the request means a later onPrepared, after a new path, will not start playback
        // on its own.
        playRequested = false;
        removeCallbacks(progress);
        if (callback != null) {
            callback.onPlaybackCompleted(mp, index);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playRequested = false;
        if (callback != null) {
            callback.onPlaybackError(mp, index, what, extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // With no callback set, the info is reported as not handled.
        return callback != null && callback.onPlaybackInfo(mp, index, what, extra);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        open();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is released first, while its surface still exists. Returning true lets the
        // system release the SurfaceTexture.
        release();
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
