/*
 * Shows the content's YouTube video through a YouTubePlayerSupportFragment placed in this view
 * inside the observer's video holder. init adds the fragment once and initializes it. On success,
 * initialize cues the video and installs listeners that save the position, set the media mode,
 * start or end the progress thread and keep VideoService in step. The played flag and
 * saveCurrentState decide when a position is written under the key shared with the file widget.
 * The controller methods forward to the YouTubePlayer in milliseconds.
 */
package self.tutorial.english.app.viewmodel.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import self.tutorial.english.app.enums.EMediaMode;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.interfaces.IListMultimediaObserver;
import self.tutorial.english.app.service.AlertService;
import self.tutorial.english.app.service.MediaService;
import self.tutorial.english.app.service.PreferenceService;
import self.tutorial.english.app.service.VideoService;

public class VideoWidgetYoutube
        extends VideoWidgetOwner {
    private static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
    private static final String TAG = VideoWidgetYoutube.class.getName();

    //data
    private YouTubePlayer player;
    /**
     * Created once per widget and kept after hide, because hide does nothing here.
     */
    private YouTubePlayerSupportFragment fragment;

    public VideoWidgetYoutube(Context context, IListMultimediaObserver observer) {
        super(context, observer);
    }

    public VideoWidgetYoutube(Context context, AttributeSet attrs, IListMultimediaObserver observer) {
        super(context, attrs, observer);
    }

    @Override
    public void init() {
        // Subscribes to the activity-stop event before the player is set up.
        super.init();
        if(fragment == null){
            // container id derived from the content id, so each content gets its own fragment slot
            setId(observer.getContent().getId()+ 2131231233);
            // The id is set before the view is added and the transaction committed, so the
            // transaction can find this view as its container.
            observer.getVideoHolder().addView(this);
            fragment = YouTubePlayerSupportFragment.newInstance();
            FragmentTransaction transaction = observer.getFragmentManager().beginTransaction();
            transaction.add(observer.getContent().getId()+2131231233, fragment);
            transaction.commit();
        }
        // Runs on every init, including when the fragment already exists. The player arrives
        // asynchronously in the listener below.
        fragment.initialize(YOUTUBE_API_KEY, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean restored) {
                // On a restored player the library keeps its own state, so the video is not cued
                // again; the player and its listeners are taken over either way.
                initialize(youTubePlayer, !restored);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                AlertService.showNotificationDialog(ENDialogType.ERROR,"Невозможно инициализировать видеоплеер. Для воспроизведения видео необходимо установить приложение Youtube.");
            }
        });
    }

    /**
     * The video id of the content's link: its "v" parameter ("watch?v=abc123&t=10" gives "abc123"),
     * or else its last path segment ("youtu.be/abc123" gives "abc123").
     */
    private String getVideoId() {
        Uri link = Uri.parse(observer.getContent().getVideo());
        return link.getQueryParameter("v") != null ? link.getQueryParameter("v") : link.getLastPathSegment();
    }

    private void initialize(final YouTubePlayer player, boolean cue) {
        // Cueing loads the video without starting it, so nothing plays until the user presses
        // play.
        this.player = player;
        if (cue) {
            player.cueVideo(getVideoId());
        }
        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onLoaded(String videoId) {
                Log.d(TAG,"onLoaded");
                final int savedPosition = PreferenceService.get().getInteger(SAVED_POSITION_KEY + observer.getContent().getId());
                // After the cued video loads, a saved position above 0 is applied through a posted
                // Runnable rather than inside the callback.
                if(savedPosition > 0){
                    try {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                player.seekToMillis(savedPosition);
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdStarted() {

            }

            @Override
            public void onVideoStarted() {

            }

            @Override
            public void onVideoEnded() {
                Log.d(TAG,"onVideoEnded");
                // At the end the progress thread stops and the saved position becomes 0, written
                // only if played is set. The video is then cued again so the next play starts at
                // the beginning.
                releaseThread();
                clearCurrentState();
                player.cueVideo(getVideoId());
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {

            }
        });
        player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
            @Override
            public void onPlaying() {
                Log.d(TAG,"onPlaying");
                // played is set first so the save below is not skipped. The save is not forced, so
                // a position of 0 is not written. The mode then becomes VIDEO, VideoService is
                // forced to play, and a new progress thread replaces any old one.
                played = true;

                saveCurrentState(false);
                MediaService.get().setMode(EMediaMode.VIDEO);
                VideoService.get().playForce();
                releaseThread();
                thread = new PlayerThread();
                thread.start();

            }

            @Override
            public void onPaused() {
                Log.d(TAG,"onPaused");
                // A forced save writes even position 0, as long as played is set.
                saveCurrentState(true);
                releaseThread();
                //если нажали на паузу то тек страницу на паузу ставим точно
                if(VideoService.get().isPlaying()) {
                    VideoService.get().stopForce();
                }
            }

            @Override
            public void onStopped() {
                Log.d(TAG,"onStopped");
                // Clearing played blocks later saves until playback or a seek sets it again.
                played = false;
                releaseThread();
                if(VideoService.get().isPlaying()) {
                    VideoService.get().stopForce();
                }
            }

            @Override
            public void onBuffering(boolean isBuffering) {

            }

            @Override
            public void onSeekTo(int newPositionMillis) {
                // A seek counts as the user meaning to watch, so later saves are allowed even
                // before playback.
                played = true;
            }
        });

    }

    /**
     * Interrupts and drops the progress thread, and does nothing when there is none.
     */
    private void releaseThread() {
        try {
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        } catch (Exception e) {
        }
    }

    private void clearCurrentState() {
        // Writes 0 for the content when played is set and a player exists.
        saveCurrentState(true, 0);
    }

    private void saveCurrentState(boolean force) {
        if(player != null) {
            // Nothing is written when there is no player.
            saveCurrentState(force, player.getCurrentTimeMillis());
        }
    }

    private void saveCurrentState(boolean force, int currentTime) {
        //если проиграли ниодного отрезка/не говорит о том что пользователь хотел начать проигрывать
        //сохранять позицию не нужно
        if(!played) return;
        // Worked cases with played set: time 0 without force writes nothing, time 0 with force
        // writes 0, and time 15000 writes 15000 either way.
        if(player != null && observer != null && (currentTime > 0 || force)){
            PreferenceService.get().save(VideoWidgetOwner.SAVED_POSITION_KEY + observer.getContent().getId(), currentTime);
        }
    }

    @Override
    public void show() {
        // Initializes only while there is no player, so repeated shows after setup do nothing.
        // After releasePlayer, a show runs init again.
        if(player == null) {
            init();
        }
    }

    /**
     * Does nothing, so the fragment and its player stay in place.
     */
    @Override
    public void hide() {

    }

    @Override
    public void fullscreen() {

    }

    @Override
    public void release() {
        releasePlayer();
    }

    /**
     * Saves the position by force, then pauses and releases the player. Exceptions are swallowed
     * so this runs even with no player. player is cleared afterwards, so isPlaying reports false
     * and show can initialize again.
     */
    public void releasePlayer() {
        try {
            saveCurrentState(true);
            player.pause();
            player.release();
        } catch (Exception e) {
        }
        player = null;
        releaseThread();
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

    @Override
    public boolean needSearch() {
        return !observer.canSeekCallback();
    }

    @Override
    public void search() {
        observer.videoProgress(getCurrentPosition());
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public void start() {
        try {
            // Before initialization the player is null, and the exception is only logged.
            player.play();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        super.stop();
        try {
            // Pauses only when actually playing; the base stop has already ended the thread.
            if(player != null && player.isPlaying()) {
                player.pause();
                releaseThread();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        super.pause();
        try {
            // Pauses even when not playing, and any exception, such as with no player, is ignored.
            player.pause();
            releaseThread();
        } catch (Exception e) {
        }
    }

    @Override
    public int getDuration() {
        // Times here are in milliseconds from the YouTube player. These methods need an
        // initialized player.
        return player.getDurationMillis();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentTimeMillis();
    }

    @Override
    public void seekTo(int position) {
        player.seekToMillis(position);
    }

    @Override
    public boolean isPlaying() {
        // Null-checked, so PlayerThread's loop simply ends once releasePlayer clears the player.
        return player != null && player.isPlaying();
    }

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

    @Override
    public void progressUpdate(int millis) {
        observer.videoProgress(millis);
    }

    @Override
    public void searchItem() {
        search();
    }


    /**
     * The MediaPlayer callbacks from the base interfaces are unused by this widget.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        //in this case use youtube player listener
    }
}
