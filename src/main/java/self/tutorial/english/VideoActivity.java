/*
 * Plays one video file full screen, using a custom VideoControllerView in place of the platform
 * media controller. The file path and start position come from the "file" and "position" intent
 * extras and are applied in onStart, which also sets the full-screen flag and sensor orientation.
 * The controller drives the VideoView through a MediaPlayerControl adapter and appears each time a
 * touch is released. It is anchored to its container once the video is prepared, and its
 * fullscreen action stops playback and closes the activity.
 */
package self.tutorial.english;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.VideoView;

import self.tutorial.english.app.interfaces.IMediaPlayerCallback;
import self.tutorial.english.app.viewmodel.widget.VideoControllerView;

public class VideoActivity  extends ActivityOwner {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
    }

    @Override
    protected void onStart() {
        super.onStart();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // Because this setup runs in onStart, coming back to the activity reloads the file and
        // seeks to the extra's position, not to where playback stopped.
        final String file = getIntent().getExtras().getString("file");
        final int position = getIntent().getExtras().getInt("position");

        final VideoView videoView = (VideoView) findViewById(R.id.video);
        // Passing null removes the built-in media controller, so only VideoControllerView is
        // shown.
        videoView.setMediaController(null);
        videoView.setVideoPath(file);

        // Search is switched off here; the fullscreen action works as an exit and stops playback
        // before finishing.
        final VideoControllerView controller = new VideoControllerView(this, new IMediaPlayerCallback() {
            @Override
            public boolean needSearch() {
                return false;
            }
            @Override
            public void fullscreen() {
                videoView.stopPlayback();
                VideoActivity.this.finish();
            }
            @Override
            public void search() {}
        });

        // Forwards playback calls straight to the VideoView; pausing and seeking in both
        // directions are allowed, while every auto-sync hook is off or does nothing.
        controller.setMediaPlayer(new VideoControllerView.MediaPlayerControl() {
            @Override public void start() { videoView.start(); }
            @Override public void pause() { videoView.pause(); }
            @Override public void stop() { videoView.stopPlayback(); }
            @Override public int getDuration() { return videoView.getDuration(); }
            @Override public void seekTo(int i) { videoView.seekTo(i); }
            @Override public int getCurrentPosition() { return videoView.getCurrentPosition(); }
            @Override public boolean isPlaying() { return videoView.isPlaying(); }
            @Override public int getBufferPercentage() { return videoView.getBufferPercentage(); }
            @Override public boolean canAutoSync() { return false; }
            @Override public boolean isAutoSync() { return false; }
            @Override public void changeAutoSync() {}
            @Override public boolean canPause() { return true; }
            @Override public boolean canSeekBackward() { return true; }
            @Override public boolean canSeekForward() { return true; }
            @Override public void progressUpdate(int percent) {}
            @Override public void disableAutoSync() {}
            @Override public void searchItem() {}
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Show the media controls when the video view is touched
                if (event.getAction() == MotionEvent.ACTION_UP) controller.show();

                // Returning true consumes every touch event, including down and move, so the
                // controller reacts only to the release.
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                final ViewGroup anchorView = (ViewGroup) findViewById(R.id.intro_video_container);
                // The controller is attached to the container only after the video is prepared.
                controller.setAnchorView(anchorView);
            }
        });

        // seekTo takes milliseconds, e.g. a position of 30000 resumes 30 seconds in.
        videoView.start();
        videoView.seekTo(position);
    }
}
