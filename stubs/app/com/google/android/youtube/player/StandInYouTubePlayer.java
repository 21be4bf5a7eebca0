/*
 * STAND-IN player behind the YouTube Android Player API stand-in (no real player can be had in this
 * build). It shows nothing and plays no sound; it keeps a playing position that advances with the
 * clock (SystemClock.uptimeMillis) while playing, over a clip of CLIP_LENGTH_MILLIS, and tells its
 * listeners on the main thread, as the real player does.
 */
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

class StandInYouTubePlayer implements YouTubePlayer {

    /** Length the stand-in gives every clip, since no real video is fetched: 5 minutes. */
    static final int CLIP_LENGTH_MILLIS = 5 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;

    private String videoId;
    private boolean playing;
    // onVideoStarted is told once per cued video
    private boolean started;
    // position at the moment playStart, the last play or seek
    private int position;
    private long playStart;

    private final Runnable clipEnd = new Runnable() {
        @Override
        public void run() {
            synchronized (StandInYouTubePlayer.this) {
                position = CLIP_LENGTH_MILLIS;
                playing = false;
            }
            if (stateListener != null) {
                stateListener.onVideoEnded();
            }
            if (playbackListener != null) {
                playbackListener.onStopped();
            }
        }
    };

    @Override
    public void cueVideo(final String videoId) {
        synchronized (this) {
            this.videoId = videoId;
            playing = false;
            started = false;
            position = 0;
        }
        handler.removeCallbacks(clipEnd);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onLoading();
                    stateListener.onLoaded(videoId);
                }
            }
        });
    }

    /**
     * Does nothing before a video is cued or while already playing. At the clip's end it starts
     * over.
     */
    @Override
    public void play() {
        final boolean first;
        synchronized (this) {
            if (videoId == null || playing) {
                return;
            }
            if (position >= CLIP_LENGTH_MILLIS) {
                position = 0;
            }
            playing = true;
            playStart = SystemClock.uptimeMillis();
            first = !started;
            started = true;
            handler.postDelayed(clipEnd, CLIP_LENGTH_MILLIS - position);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (first && stateListener != null) {
                    stateListener.onVideoStarted();
                }
                if (playbackListener != null) {
                    playbackListener.onPlaying();
                }
            }
        });
    }

    @Override
    public void pause() {
        synchronized (this) {
            if (!playing) {
                return;
            }
            position = getCurrentTimeMillis();
            playing = false;
        }
        handler.removeCallbacks(clipEnd);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playbackListener != null) {
                    playbackListener.onPaused();
                }
            }
        });
    }

    /**
     * The position is kept within the clip.
     */
    @Override
    public void seekToMillis(int milliseconds) {
        final int target = Math.max(0, Math.min(milliseconds, CLIP_LENGTH_MILLIS));
        synchronized (this) {
            position = target;
            playStart = SystemClock.uptimeMillis();
            handler.removeCallbacks(clipEnd);
            if (playing) {
                handler.postDelayed(clipEnd, CLIP_LENGTH_MILLIS - position);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playbackListener != null) {
                    playbackListener.onSeekTo(target);
                }
            }
        });
    }

    @Override
    public synchronized int getCurrentTimeMillis() {
        if (!playing) {
            return position;
        }
        long now = position + (SystemClock.uptimeMillis() - playStart);
        return (int) Math.min(now, CLIP_LENGTH_MILLIS);
    }

    @Override
    public int getDurationMillis() {
        return CLIP_LENGTH_MILLIS;
    }

    @Override
    public synchronized boolean isPlaying() {
        return playing;
    }

    /**
     * Stops and forgets the listeners; nothing more is told.
     */
    @Override
    public void release() {
        synchronized (this) {
            playing = false;
        }
        handler.removeCallbacksAndMessages(null);
        stateListener = null;
        playbackListener = null;
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }
}
