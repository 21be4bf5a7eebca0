package self.tutorial.english.app.viewmodel.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IMediaPlayerCallback;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;

/**
 * Control bar laid over a video: play/pause, a seek bar with the current and total time, a
 * "find the current phrase" button and a fullscreen button. show() puts it at the bottom of the
 * anchor view, and it takes itself away again after a few seconds without use.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * What the controller needs from a player.
     */
    public interface MediaPlayerControl {
        void start();
        void pause();
        void stop();
        int getDuration();
        int getCurrentPosition();
        void seekTo(int pos);
        boolean isPlaying();
        int getBufferPercentage();
        boolean canPause();
        boolean canSeekBackward();
        boolean canSeekForward();
        boolean canAutoSync();
        boolean isAutoSync();
        void changeAutoSync();
        void disableAutoSync();
        /**
         * The user moved playback to this position (milliseconds).
         */
        void progressUpdate(int position);
        void searchItem();
    }

    /**
     * How long the bar stays after show(), in milliseconds.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    /**
     * Steps of the seek bar over the whole duration.
     */
    private static final int SEEK_MAX = 1000;

    protected MediaPlayerControl player;
    protected IMediaPlayerCallback callback;
    protected ViewGroup anchor;

    protected TintImageButton pauseButton;
    protected TintImageButton searchButton;
    protected TintImageButton fullscreenButton;
    protected SeekBar seekBar;
    protected TextView currentTime;
    protected TextView totalTime;

    protected boolean showing;
    /**
     * True while the user holds the seek bar's thumb.
     */
    protected boolean dragging;

    protected Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Refreshes the bar twice a second while it is shown.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!showing) return;
            if (!dragging) {
                setProgress();
            }
            handler.postDelayed(this, 500);
        }
    };

    public VideoControllerView(Context context, IMediaPlayerCallback callback) {
        super(context);
        this.callback = callback;
        initControllerView(LayoutInflater.from(context).inflate(R.layout.video_controller, this, false));
    }

    protected void initControllerView(View root) {
        addView(root);
        pauseButton = (TintImageButton) root.findViewById(R.id.video_controller_pause);
        searchButton = (TintImageButton) root.findViewById(R.id.video_controller_search);
        fullscreenButton = (TintImageButton) root.findViewById(R.id.video_controller_fullscreen);
        seekBar = (SeekBar) root.findViewById(R.id.video_controller_seek_bar);
        currentTime = (TextView) root.findViewById(R.id.video_controller_current_time);
        totalTime = (TextView) root.findViewById(R.id.video_controller_total_time);

        searchButton.setImageResource(R.drawable.ic_search_black_24dp);
        fullscreenButton.setImageResource(R.drawable.ic_fullscreen_36dp);
        pauseButton.setImageResource(R.drawable.ic_play_arrow_black_36dp);
        seekBar.setMax(SEEK_MAX);

        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) return;
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                updatePausePlay();
                show();
            }
        });

        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.search();
                show();
            }
        });

        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.fullscreen();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // Stays up while the thumb is held.
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (!fromUser || player == null) return;
                // The time label follows the thumb; the player is moved on release.
                currentTime.setText(stringForTime(positionForProgress(progress)));
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                if (player != null) {
                    int position = positionForProgress(bar.getProgress());
                    player.seekTo(position);
                    player.progressUpdate(position);
                }
                show();
            }
        });
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updatePausePlay();
    }

    /**
     * The view the bar is laid over (at its bottom) when shown. A bar already shown elsewhere is
     * taken away first.
     */
    public void setAnchorView(ViewGroup view) {
        hide();
        anchor = view;
    }

    /**
     * Shows the bar for DEFAULT_TIMEOUT milliseconds; every call starts the time again.
     */
    public void show() {
        if (anchor == null) return;
        if (!showing) {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            showing = true;
            handler.post(progressRunnable);
        }
        // The search button is offered only when the list does not follow the video by itself.
        searchButton.setVisibility(callback.needSearch() ? VISIBLE : GONE);
        if (player != null) {
            pauseButton.setEnabled(player.canPause() || !player.isPlaying());
            seekBar.setEnabled(player.canSeekBackward() || player.canSeekForward());
        }
        setProgress();
        updatePausePlay();

        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, DEFAULT_TIMEOUT);
    }

    protected void hide() {
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
        if (showing && anchor != null) {
            anchor.removeView(this);
        }
        showing = false;
    }

    /**
     * Moves the seek bar and the current time to this position (milliseconds). Only the bar
     * changes; the player is not asked to seek.
     */
    public void seekTo(int position) {
        int duration = player != null ? player.getDuration() : 0;
        showPosition(position, duration);
    }

    /**
     * Parses a timecode such as "00:01:02", "00:01:02,500" or "00:01:02.500" (hours may be
     * left out) into milliseconds. A missing timecode counts as 0.
     */
    public static long timeWithMillisecondsForString(String timecode) {
        if (timecode == null || timecode.trim().isEmpty()) return 0;
        String value = timecode.trim().replace('.', ',');
        long millis = 0;
        int comma = value.indexOf(',');
        if (comma != -1) {
            String fraction = value.substring(comma + 1).trim();
            value = value.substring(0, comma);
            // ",5" is half a second: the fraction is read as thousandths.
            while (fraction.length() < 3) fraction += "0";
            millis = Long.parseLong(fraction.substring(0, 3));
        }
        long seconds = 0;
        for (String part : value.split(":")) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds * 1000 + millis;
    }

    protected void setProgress() {
        if (player == null || dragging) return;
        showPosition(player.getCurrentPosition(), player.getDuration());
        seekBar.setSecondaryProgress(player.getBufferPercentage() * SEEK_MAX / 100);
    }

    protected void showPosition(int position, int duration) {
        if (duration > 0) {
            seekBar.setProgress((int) ((long) SEEK_MAX * position / duration));
        }
        currentTime.setText(stringForTime(position));
        totalTime.setText(stringForTime(duration));
    }

    protected void updatePausePlay() {
        if (player == null) return;
        pauseButton.setImageResource(player.isPlaying() ? R.drawable.ic_pause_black_36dp : R.drawable.ic_play_arrow_black_36dp);
    }

    protected int positionForProgress(int progress) {
        return (int) ((long) player.getDuration() * progress / SEEK_MAX);
    }

    /**
     * "1:02:03" from an hour on, otherwise "02:03".
     */
    protected static String stringForTime(int millis) {
        int totalSeconds = Math.max(millis, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
