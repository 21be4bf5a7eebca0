/*
 * Drives video playback from the shared player controls through one lazily created instance. It
 * holds a VideoControllerView.MediaPlayerControl supplied by setListener. play, stop and their
 * forced variants swap the pause/play icons on both the default and full-screen buttons and record
 * the state before, or instead of, calling that player. prepareButtons wires the sync, options and
 * play/pause buttons to the player, but only past the enable step when the media mode is VIDEO.
 */
package self.tutorial.english.app.service;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.EMediaMode;
import self.tutorial.english.app.enums.ESpeakerState;
import self.tutorial.english.app.interfaces.IMediaObserver;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;
import self.tutorial.english.app.viewmodel.widget.VideoControllerView;

public class VideoService extends MediaServiceOwner implements IMediaObserver {

    /**
     * Player backend; null until setListener is called, and play, stop and both forced variants do
     * nothing while it is null.
     */
    private VideoControllerView.MediaPlayerControl listener;
    private static VideoService instance;
    /**
     * Shared by both play/pause buttons and returned by getPlayListener; it toggles between play()
     * and stop() on isStopped(), then shows a toast only when the player-help preference is on.
     */
    private View.OnClickListener onPlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (VideoService.this.isStopped()) {
                VideoService.this.play();
                if (PreferenceService.get().getBoolean(R.string.OPTION_PLAYER_HELP_VISIBLE)) {
                    Toast.makeText(ContextService.get().getActivity(), "Воспроизведение ВКЛЮЧЕНО", Toast.LENGTH_LONG).show();
                }
            } else {
                VideoService.this.stop();
                if (PreferenceService.get().getBoolean(R.string.OPTION_PLAYER_HELP_VISIBLE)) {
                    Toast.makeText(ContextService.get().getActivity(), "Воспроизведение ОТКЛЮЧЕНО", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Private so instances come only from get(); runs init() and then restoreLastState() on
     * creation.
     */
    private VideoService() {
        init();
        restoreLastState();
    }

    public static VideoService get() {
        if (instance == null) {
            instance = new VideoService();
        }
        return instance;
    }

    /**
     * Re-runs init() after storing the player so setup sees a non-null listener; prepare() is
     * skipped while AudioService reports it is playing.
     */
    public void setListener(VideoControllerView.MediaPlayerControl player) {
        System.out.println("VideoPlayer setListener()");
        listener = player;
        init();
        if (!AudioService.get().isPlaying()) {
            prepare();
        }
    }

    @Override
    public void play() {
        System.out.println("VideoPlayer play()");
        if (listener != null) {
            // Icons and state are set before listener.start(), so both buttons already show pause
            // when the player is asked to start.
            playPauseButtonDefault.setImageResource(R.drawable.ic_pause_black_36dp);
            playPauseButtonFullScreen.setImageResource(R.drawable.ic_pause_black_36dp);
            this.state = ESpeakerState.PLAYING;
            listener.start();
        }
    }

    /**
     * Unlike play(), this never calls listener.start(): it stops audio through
     * AudioService.stop(true, false, true), calls prepare() and marks the state PLAYING; any
     * exception is swallowed, which can leave icons and state partly updated.
     */
    public void playForce() {
        System.out.println("VideoPlayer playForce()");
        try {
            if (listener != null) {
                AudioService.get().stop(true, false, true);
                prepare();
                playPauseButtonDefault.setImageResource(R.drawable.ic_pause_black_36dp);
                playPauseButtonFullScreen.setImageResource(R.drawable.ic_pause_black_36dp);
                this.state = ESpeakerState.PLAYING;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void stop() {
        System.out.println("VideoPlayer stop()");
        try {
            if (listener != null) {
                playPauseButtonDefault.setImageResource(R.drawable.ic_play_arrow_black_36dp);
                playPauseButtonFullScreen.setImageResource(R.drawable.ic_play_arrow_black_36dp);
                this.state = ESpeakerState.STOPPED;
                listener.stop();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sets the play icons and STOPPED state without calling listener.stop(), so the player itself
     * is left as it is.
     */
    public void stopForce() {
        System.out.println("VideoPlayer stopForce()");
        try {
            if (listener != null) {
                playPauseButtonDefault.setImageResource(R.drawable.ic_play_arrow_black_36dp);
                playPauseButtonFullScreen.setImageResource(R.drawable.ic_play_arrow_black_36dp);
                this.state = ESpeakerState.STOPPED;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Only the state changes; neither the player nor the button icons are touched.
     */
    @Override
    public void pause() {
        System.out.println("VideoPlayer pause()");
        this.state = ESpeakerState.PAUSED;
    }

    /**
     * Sets PLAYING and restarts the player without changing the icons.
     */
    public void resume() {
        System.out.println("VideoPlayer resume()");
        this.state = ESpeakerState.PLAYING;
        listener.start();
    }

    @Override
    protected void prepareButtons() {
        super.prepareButtons();

        // Runs before the mode check, so the mode button follows listener presence even in other
        // modes.
        modeButton.setEnabled(listener != null);
        // In any mode but VIDEO the remaining buttons keep whatever setup super.prepareButtons()
        // gave them.
        if (MediaService.get().getMode() != EMediaMode.VIDEO) {
            return;
        }
        modeButton.setImageResource(R.drawable.ic_volume_up_black_36dp);

        optionsButton.setEnabled(false);

        // Manual sync is enabled only when the player can auto-sync and auto-sync is off;
        // canAutoSync true with isAutoSync false enables it, isAutoSync true disables it.
        syncCustomButton.setEnabled(listener != null && listener.canAutoSync() && !listener.isAutoSync());

        syncAutoButton.setEnabled(listener != null && listener.canAutoSync());
        syncAutoButtonFullScreen.setEnabled(listener != null && listener.canAutoSync());

        modeButton.setEnabled(listener != null);
        // The colour marks whether auto-sync is currently on; the full-screen button uses a
        // different active colour.
        syncAutoButton.changeColorFilter((listener != null && listener.isAutoSync()) ? ContextService.get().getResources().getColor(R.color.button_filter_default) : ContextService.get().getResources().getColor(R.color.drawer_menu_item_icon));
        syncAutoButtonFullScreen.changeColorFilter((listener != null && listener.isAutoSync()) ? ContextService.get().getResources().getColor(R.color.button_filter_active2) : ContextService.get().getResources().getColor(R.color.drawer_menu_item_icon));

        // These click handlers are replaced on each prepareButtons call and read the listener
        // field at click time, not when attached.
        syncCustomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.searchItem();
                if (PreferenceService.get().getBoolean(R.string.OPTION_PLAYER_HELP_VISIBLE)) {
                    Toast.makeText(ContextService.get().getActivity(), "Поиск текущей фразы", Toast.LENGTH_LONG).show();
                }
            }
        });

        syncAutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.changeAutoSync();
                if (PreferenceService.get().getBoolean(R.string.OPTION_PLAYER_HELP_VISIBLE)) {
                    // isAutoSync is read after changeAutoSync, so the toast reports the new
                    // setting.
                    Toast.makeText(ContextService.get().getActivity(), "Автоматическая синхронизация " + (listener.isAutoSync() ? "ВКЛЮЧЕНА" : "ОТКЛЮЧЕНА"), Toast.LENGTH_LONG).show();
                }
            }
        });

        syncAutoButtonFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.changeAutoSync();
                if (PreferenceService.get().getBoolean(R.string.OPTION_PLAYER_HELP_VISIBLE)) {
                    Toast.makeText(ContextService.get().getActivity(), "Автоматическая синхронизация " + (listener.isAutoSync() ? "ВКЛЮЧЕНА" : "ОТКЛЮЧЕНА"), Toast.LENGTH_LONG).show();
                }
            }
        });

        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayerMenu();
            }
        });

        // Both play/pause buttons share onPlayClick, so either one toggles the same state.
        playPauseButtonDefault.setOnClickListener(onPlayClick);
        playPauseButtonFullScreen.setOnClickListener(onPlayClick);
    }

    @Override
    protected View.OnClickListener getPlayListener() {
        return onPlayClick;
    }
}
