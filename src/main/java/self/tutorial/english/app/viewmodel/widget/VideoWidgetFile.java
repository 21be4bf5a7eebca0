/*
 * Plays a local video file inside the observer's video holder with Android's MediaPlayer on a
 * SurfaceView, and shows a still preview until the user starts playback. init inflates the layout,
 * sizes the preview and the surface from the preview bitmap, and builds the player. initPlayer
 * prepares the player synchronously, and onPrepared then seeks to the position stored under
 * SAVED_POSITION_KEY plus the content id. The surface callbacks keep the current holder in a field
 * so a rebuilt player can be attached to it. start, pause, stop, release and onCompletion swap
 * between preview and surface, write the position back to preferences, and start or end the
 * PlayerThread that reports progress.
 */
package self.tutorial.english.app.viewmodel.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import self.tutorial.english.R;
import self.tutorial.english.VideoActivity;
import self.tutorial.english.app.enums.EMediaMode;
import self.tutorial.english.app.enums.ESpeakerState;
import self.tutorial.english.app.interfaces.IListMultimediaObserver;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.service.AudioService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.FileSystemService;
import self.tutorial.english.app.service.ImageUtilService;
import self.tutorial.english.app.service.MediaService;
import self.tutorial.english.app.service.PreferenceService;
import self.tutorial.english.app.service.VideoService;

public class VideoWidgetFile extends VideoWidgetOwner implements SurfaceHolder.Callback {

    protected ImageView previewView;
    protected SurfaceView videoView;
    protected FrameLayout videoViewContainer;
    protected SurfaceHolder holder;

    protected MediaPlayer player;
    protected VideoControllerView controller;

    public VideoWidgetFile(Context context, IListMultimediaObserver observer) {
        super(context, observer);
    }

    public VideoWidgetFile(Context context, AttributeSet attrs, IListMultimediaObserver observer) {
        super(context, attrs, observer);
    }

    @Override
    public void init() {
        // Inflated with attachToRoot false and then added explicitly, so the inflated layout
        // becomes this widget's single child.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.intro_video_layout, this, false));
        ViewGroup parent = observer.getVideoHolder();
        Content content = observer.getContent();
        // Removing before adding keeps the widget a single child of the holder when init runs
        // again, since addView throws if the view is still attached to that parent.
        parent.removeView(this);
        parent.addView(this);

        previewView = (ImageView) findViewById(R.id.intro_preview);
        videoView = (SurfaceView) findViewById(R.id.intro_video);
        videoViewContainer = (FrameLayout) findViewById(R.id.intro_video_container);
        // Registered before any player exists, so surfaceCreated attaches whichever player is
        // current once the surface is ready.
        videoView.getHolder().addCallback(this);

        // Without a video the widget is hidden and no player is built, so player and controller
        // stay null until start builds them.
        if (!content.isVideoPresent()) {
            setVisibility(View.GONE);
        } else {
            boolean portrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // The preview is resolved from the local file lookup, and the bitmap's pixel size
            // drives all of the sizing below.
            Bitmap bitmap = ImageUtilService.resolveVideoPreview(FileSystemService.get().isVideoFileExists(content.getRealVideoFilePath()));
            if (portrait) {
                // stretch to screen width, keeping the preview's aspect ratio
                float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
                Display display = ContextService.get().getActivity().getWindowManager()
                        .getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                // For example, a 640x360 preview on a 1080-pixel-wide display gives a ratio of
                // 0.5625 and a height of 607 after truncation to int.
                int height = (int) (width * ratio);

                videoView.getLayoutParams().width = width;
                videoView.getLayoutParams().height = height;

                previewView.getLayoutParams().width = width;
                previewView.getLayoutParams().height = height;
                previewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // In landscape the surface takes the preview's pixel size unchanged, while the
                // preview spans the parent's width at that height and CENTER_INSIDE shows it whole
                // without cropping.
                videoView.getLayoutParams().width = bitmap.getWidth();
                videoView.getLayoutParams().height = bitmap.getHeight();

                previewView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                previewView.getLayoutParams().height = bitmap.getHeight();
                previewView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            previewView.setImageBitmap(bitmap);
            // Tapping the preview starts playback, and the controller is shown 500 ms later, after
            // start has swapped the preview for the video surface.
            previewView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            controller.show();
                        }
                    }, 500);
                }
            });

            // Taps on the playing surface only bring the controller back.
            videoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.show();
                }
            });

            initPlayer();
            // Registered with AudioService only when a video exists.
            AudioService.get().setListener(this);
        }
    }

    /**
     * Each call releases any previous player, then replaces it and the controller. If the file is
     * missing, or cannot be set as the data source, it returns with a new player that has no data
     * source and no listeners.
     */
    private void initPlayer() {
        if (player != null) {
            player.release();
        }

        File file = FileSystemService.get().isVideoFileExists(observer.getContent().getRealVideoFilePath());
        player = new MediaPlayer();
        // The controller is rebuilt with the player and anchored before the file is checked, so it
        // exists even when the player gets no data source.
        controller = new VideoControllerView(getContext(), this);
        controller.setAnchorView(videoViewContainer);

        if (file == null) return;

        try {
            player.setDataSource(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // If the surface is already up, it is attached now; otherwise surfaceCreated attaches it
        // later.
        if (holder != null) {
            player.setDisplay(holder);
        }
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);

        try {
            // prepare blocks until the file is ready, and onPrepared then restores the saved
            // position. A failure leaves the player unprepared and is only logged.
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }


    /**
     * True when the observer cannot take progress callbacks itself, so the position has to be
     * requested through search.
     */
    @Override
    public boolean needSearch() {
        return !observer.canSeekCallback();
    }

    @Override
    public void search() {
        // Pushes the player's current millisecond position to the observer once.
        observer.videoProgress(getCurrentPosition());
    }

    @Override
    public void fullscreen() {
        // Stops here first, which also saves the position. Then it hands the local file's path
        // (the one this widget plays) and the millisecond position to VideoActivity under the
        // extras "file" and "position".
        stopFull();
        Intent intent = new Intent(ContextService.get().getActivity(), VideoActivity.class);
        intent.putExtra("file", FileSystemService.get().isVideoFileExists(observer.getContent().getRealVideoFilePath()).getPath());
        intent.putExtra("position", getCurrentPosition());
        ContextService.get().getActivity().startActivity(intent);
    }

    /**
     * Reports 0, because a local file is not shown as buffering.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public void start() {
        // The mode is set to VIDEO before playback, so onCompletion, which returns early in AUDIO
        // mode, handles the end of this video.
        MediaService.get().setMode(EMediaMode.VIDEO);
        videoViewContainer.setVisibility(VISIBLE);
        previewView.setVisibility(GONE);
        // The player is still null here when init found no video, so it is built on the first
        // start.
        if (player == null) {
            initPlayer();
        }
        player.start();
        VideoService.get().setState(ESpeakerState.PLAYING);
        VideoService.get().prepare();
        // Any earlier progress thread is interrupted first so that only one PlayerThread reports
        // progress. The new thread keeps running while isPlaying is true.
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        thread = new PlayerThread();
        thread.start();
    }

    @Override
    public void pause() {
        // The base class ends the progress thread before the player pauses.
        super.pause();
        player.pause();
        // A position of 0 is not written, so pausing at the very start keeps the earlier saved
        // value. For content id 7 the key is "VIDEO_SAVED_POSITION7".
        if (player.getCurrentPosition() > 0) {
            PreferenceService.get().save(SAVED_POSITION_KEY + observer.getContent().getId(), player.getCurrentPosition());
        }
    }

    /**
     * Called by fullscreen: it stops playback, prepares the player again and returns the widget to
     * its preview.
     */
    public void stopFull() {
        stop();
        try {
            player.stop();
            // Prepared again (onPrepared seeks to the position stop saved), so a later start()
            // plays.
            player.prepare();
        } catch (Exception e) {
        }
        // Errors from stop or prepare are ignored, so the preview is shown either way.
        showPreview();
    }

    @Override
    public void stop() {
        super.stop();
        // Any exception is swallowed, so stop can be called in any player state.
        try {
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
            if (player != null) {
                if (player.getCurrentPosition() > 0) {
                    PreferenceService.get().save(SAVED_POSITION_KEY + observer.getContent().getId(), player.getCurrentPosition());
                }
                // Paused rather than stopped, so the player stays prepared and a later start
                // resumes from here.
                try {
                    player.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void release() {
        // Saves the last nonzero position, then stops and releases the player. After release the
        // MediaPlayer can no longer play, and any exception here is swallowed.
        try {
            if (player != null) {
                if (player.getCurrentPosition() > 0) {
                    PreferenceService.get().save(SAVED_POSITION_KEY + observer.getContent().getId(), player.getCurrentPosition());
                }
                player.stop();
                player.release();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reverses the visibility swap that start makes: the preview shows and the video container is
     * hidden.
     */
    public void showPreview() {
        videoViewContainer.setVisibility(GONE);
        previewView.setVisibility(VISIBLE);
    }


    /**
     * Duration and position come straight from the MediaPlayer in milliseconds. Both need a
     * non-null player, which exists once init found a video or start built one.
     */
    @Override
    public int getDuration() {
        return player.getDuration();
    }


    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void seekTo(int position) {
        // Ignored before any player exists.
        if (player == null) return;

        // A playing video is paused for the seek and restarted afterwards; a paused one stays
        // paused at the new position.
        boolean wasPlaying = player.isPlaying();
        if (wasPlaying) {
            player.pause();
        }
        player.seekTo(position);
        // Keeps the controller's own display at the same position.
        controller.seekTo(position);

        // Showing the surface lets a seek made while the preview is up reveal the video at that
        // point.
        videoViewContainer.setVisibility(VISIBLE);
        previewView.setVisibility(GONE);
        if (wasPlaying) {
            player.start();
        }
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }


    /**
     * Local files have no automatic sync: the sync queries return false and the change methods do
     * nothing.
     */
    @Override
    public boolean isAutoSync() {
        return false;
    }

    @Override
    public void disableAutoSync() {

    }

    @Override
    public void changeAutoSync() {

    }

    @Override
    public boolean canAutoSync() {
        return false;
    }

    /**
     * Passes a position from the controller to the observer unchanged.
     */
    @Override
    public void progressUpdate(int position) {
        observer.videoProgress(position);
    }

    @Override
    public void searchItem() {
        search();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The assignment runs before setDisplay, so the holder is kept even if the call throws.
        // initPlayer then builds a new player and attaches it to that holder.
        try {
            player.setDisplay(this.holder = surfaceHolder);
        } catch (Exception e) {
            initPlayer();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Same handling as surfaceCreated, for a surface whose format or size changed.
        try {
            player.setDisplay(this.holder = surfaceHolder);
        } catch (Exception e) {
            initPlayer();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so that a later initPlayer does not attach a destroyed surface.
        this.holder = null;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // In AUDIO mode the end of the video is left alone.
        if (MediaService.get().getMode() == EMediaMode.AUDIO) return;

        // Otherwise all media is force-stopped and the saved position is reset to 0, so the next
        // start begins at the top. A fresh prepared player then replaces the finished one before
        // the preview returns.
        MediaService.get().stopForce();
        PreferenceService.get().save(SAVED_POSITION_KEY + observer.getContent().getId(), 0);
        initPlayer();
        showPreview();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Binds the controller to this widget once the player is ready, and anchors it again.
        controller.setMediaPlayer(this);
        controller.setAnchorView(videoViewContainer);
        final int savedPosition = PreferenceService.get().getInteger(SAVED_POSITION_KEY + observer.getContent().getId());
        try {
            // The seek to the saved position is posted to run 50 ms later instead of inside the
            // callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.seekTo(savedPosition);
                }
            }, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
