/*
 * Serves as the base for the video widgets: it holds the observer, the progress thread and the
 * played flag, and newInstance picks the concrete widget. It listens for CONTENT_ACTIVITY_STOP
 * from init until the view is detached, and answers that event with stop. pause and stop here only
 * end the progress thread; subclasses call them first and then act on their own player.
 */
package self.tutorial.english.app.viewmodel.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import self.tutorial.english.app.enums.EEvent;
import self.tutorial.english.app.interfaces.IAudioObserver;
import self.tutorial.english.app.interfaces.IEventListener;
import self.tutorial.english.app.interfaces.IListMultimediaObserver;
import self.tutorial.english.app.interfaces.IMediaPlayerCallback;
import self.tutorial.english.app.interfaces.ISpeakerStateCallback;
import self.tutorial.english.app.service.EventService;

public abstract class VideoWidgetOwner extends WidgetOwner implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        VideoControllerView.MediaPlayerControl, IMediaPlayerCallback, ISpeakerStateCallback,IEventListener {

    /**
     * Prefix of the per-content preference key. The content id is appended, so content 12 uses
     * "VIDEO_SAVED_POSITION12".
     */
    public static final String SAVED_POSITION_KEY = "VIDEO_SAVED_POSITION";
    protected PlayerThread thread;
    protected IListMultimediaObserver observer;

    /**
     * Set and read only by the YouTube widget, where it decides whether a position may be saved.
     */
    protected boolean played = false;


    public VideoWidgetOwner(Context context, AttributeSet attrs, IListMultimediaObserver observer) {
        super(context, attrs);
        this.observer = observer;
    }

    public VideoWidgetOwner(Context context, IListMultimediaObserver observer) {
        super(context);
        this.observer = observer;
    }

    @Override
    public void init() {
        // Paired with the unsubscribe in onDetachedFromWindow.
        EventService.get().subscribe(this, EEvent.CONTENT_ACTIVITY_STOP);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventService.get().unsubscribe(this, EEvent.CONTENT_ACTIVITY_STOP);
        super.onDetachedFromWindow();
    }

    @Override
    public void event(EEvent e, Object args) {
        switch (e){
            case CONTENT_ACTIVITY_STOP:
                stop();
                break;
        }
    }

    @Override
    public void pause() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    @Override
    public void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * A speaker starting audio pauses the video.
     */
    @Override
    public void playSpeaker(IAudioObserver observer) {
        pause();
    }

    public static VideoWidgetOwner newInstance(Context context, IListMultimediaObserver observer) {
        // Custom videos, and content that is neither custom nor from YouTube, get the local-file
        // widget; only YouTube content gets VideoWidgetYoutube.
        if (observer.getContent().isVideoCustom()) {
            return new VideoWidgetFile(context, observer);
        } else if (observer.getContent().isVideoFromYoutube()) {
            return new VideoWidgetYoutube(context, observer);
        } else {
            return new VideoWidgetFile(context, observer);
        }
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        init();
    }

    @Override
    public void hide() {
        setVisibility(GONE);
        // Children are removed, so the next show relies on init to inflate or attach them again.
        removeAllViews();
    }

    @Override
    public void setVisible(boolean isView) {
        if(isView){
            show();
        }else {
            hide();
        }
    }

    @Override
    public boolean isVisible() {
        // Counts as visible only while the view is also attached to a parent.
        return getVisibility() == VISIBLE && getParent() != null;
    }

    public abstract void release();

    /** Reports playback progress to the observer while the video is playing. */
    protected class PlayerThread extends Thread {

        @Override
        public void run() {
            try {
                // Ends once playback stops or the thread is interrupted. Every 200 ms it pushes
                // the current position, but only when the observer accepts progress callbacks.
                while (!interrupted() && isPlaying()) {
                    try {
                        if (isPlaying()) {
                            if (observer.canSeekCallback()) {
                                observer.videoProgress(getCurrentPosition());
                            }
                        }
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Sleeping cleared the flag; it is set again so the loop ends.
                        interrupt();
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
