/*
 * Keeps one text-to-speech engine and one MediaPlayer for the app and steps through a playlist of
 * spoken items built from an IAudioSourceCallback, in the chosen direction, order, speed and
 * repeat count. update() and preparePlaylist() turn the source into SpeakerItem objects; play()
 * picks a start index, and playNext() → prepareNext() → updateIndex() walks the list, with
 * MediaPlayer completion calling playNext() again. Single items can be played out of turn through
 * playForce() or as plain text through playForceSimple(). Every play entry point that finds the
 * engine not ready stores itself in afterInit and restarts init(). Player settings are saved to
 * and restored from PreferenceService.
 */
package self.tutorial.english.app.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.EMediaMode;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.enums.ESpeakerDirection;
import self.tutorial.english.app.enums.ESpeakerOrder;
import self.tutorial.english.app.enums.ESpeakerSpeed;
import self.tutorial.english.app.enums.ESpeakerState;
import self.tutorial.english.app.interfaces.IAudioObserver;
import self.tutorial.english.app.interfaces.IAudioSourceCallback;
import self.tutorial.english.app.interfaces.INotificationDialogCallback;
import self.tutorial.english.app.interfaces.ISpeakerCallback;
import self.tutorial.english.app.interfaces.ISpeakerStateCallback;
import self.tutorial.english.app.model.general.FrontEnd;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.util.DropDownUtils;
import self.tutorial.english.app.util.speaker.SpeakerItem;
import self.tutorial.english.app.util.speaker.SpeakerItemDefault;
import self.tutorial.english.app.util.speaker.SpeakerPlayList;

public class AudioService extends MediaServiceOwner implements MediaPlayer.OnCompletionListener, IAudioObserver {
    /**
     * Single shared instance, built lazily by get() and dropped by remove().
     */
    private static AudioService instance = null;

    /**
     * The constructor starts engine creation and loads saved settings, so the fields below hold
     * their defaults only until restoreLastState() overwrites them.
     */
    private AudioService() {
        init();
        restoreLastState();
    }

    public static AudioService get() {
        if (instance == null) {
            instance = new AudioService();
        }
        // A second init pass runs only when no engine creation has been started, the engine is not
        // ready, and no onInit is pending.
        if (!instance.isHasInstantiated() && !instance.isInstantiated() && !instance.inProcessing()) {
            instance.init();
            instance.restoreLastState();
        }

        return instance;
    }

    public boolean isSavedPlaying() {
        return savedPlaying;
    }

    public void setSavedPlaying(boolean savedPlaying) {
        this.savedPlaying = savedPlaying;
    }

    /**
     * Shuts down the speech engine and releases the MediaPlayer, then forgets the instance so the
     * next get() builds a new one with fresh fields.
     */
    public static void remove() {
        if (instance != null) {
            if (instance.tts != null) {
                instance.tts.shutdown();
            }
            if (instance.mp != null) {
                instance.mp.release();
            }

            instance.tts = null;
            instance.mp = null;
            instance.instantiated = false;
            instance.playAfterInit = false;
            instance = null;
        }
    }

    public boolean isHasInstantiated() {
        return hasInstantiated;
    }

    public boolean isInstantiated() {
        return instantiated;
    }

    public boolean inProcessing() {
        return processing;
    }

    public void setListener(ISpeakerStateCallback listener) {
        this.listener = listener;
    }

    /**
     * Defaults for the player options; restoreLastState() replaces them from preferences, and
     * saveCurrentState() writes them back after each menu change.
     */
    private boolean speakRus = true;
    private boolean scrollToSelected = true;

    private boolean playChecked = false;

    private ESpeakerSpeed speed = ESpeakerSpeed.FAST;
    private ESpeakerDirection direction = ESpeakerDirection.DOWNWARD;
    private ESpeakerOrder order = ESpeakerOrder.EN_RU;
    /**
     * Number of times each list item is spoken; forced items always use one.
     */
    private int repeatCount = 1;
    /**
     * Pause value chosen in the menu, returned by getPauseDuration() and matched against pause
     * submenu titles.
     */
    private float durationValue = 1f;

    private TextToSpeech tts;
    private MediaPlayer mp;

    private IAudioSourceCallback source;
    private ISpeakerStateCallback listener;

    /**
     * Id of the utterance whose completion should be acted on; an empty string means none, so
     * stop(), pause() and stopForceSimple() clear it to make late callbacks from the engine miss
     * the comparison.
     */
    protected String utteranceId = "";

    /**
     * True only after onInit reported success and the English language was accepted; every play
     * entry point checks it first.
     */
    private boolean instantiated = false;
    private boolean playAfterInit = false;
    /**
     * The play request that started init (the list, a forced item or a simple text), run once the
     * engine is ready.
     */
    private Runnable afterInit;
    /**
     * True from creating the engine until its onInit callback arrives, so get() does not start a
     * second init meanwhile.
     */
    private boolean processing = false;
    /**
     * Set once engine creation has been started; get() re-runs init only while it is still false.
     */
    private boolean hasInstantiated = false;

    /**
     * While true, the next updateIndex() uses index as it stands instead of advancing it, so
     * playback starts on the chosen item; stop() sets it back to true.
     */
    private boolean isInitialPlaying = true;

    private SpeakerPlayList playlist = new SpeakerPlayList();
    /**
     * Queue that prepareNext() drains from the front before it touches the main playlist.
     */
    private SpeakerPlayList playlistTemp = new SpeakerPlayList();
    private SpeakerItem current;
    /**
     * Item currently played out of turn by playForce(); releasePlayedForce() ends and clears it.
     */
    private SpeakerItem sourceForce;
    /**
     * Callback for plain text speech from playForceSimple(); told of the end by stop, pause and
     * stopForceSimple, then cleared.
     */
    private ISpeakerCallback tempListener;

    /**
     * Position in playlist of the item being played; -1 means no position chosen yet.
     */
    private int index = -1;

    private boolean savedPlaying = false;

    private Random random = new Random();

    /**
     * Creates the engine and player only when missing, so repeated calls reuse them. The engine
     * reports through onInit; its language check then runs on a new thread, and a pending play
     * request is posted back to the UI thread.
     */
    public void init() {
        super.init();

        try {
            if (tts == null) {
                processing = true;
                hasInstantiated = true;

                tts = new TextToSpeech(ContextService.get().getActivity(), new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(final int status) {
                        processing = false;

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (status == TextToSpeech.SUCCESS) {
                                        // Setting English decides readiness: missing data and
                                        // unsupported language both show a warning dialog and
                                        // leave the engine not ready.
                                        int result = tts.setLanguage(Locale.ENGLISH);
                                        if (result == TextToSpeech.LANG_MISSING_DATA) {
                                            showInitErrorDialog("Невозможно инициализировать озвучку (код 01)");
                                            instantiated = false;
                                        } else if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                            showInitErrorDialog("Невозможно инициализировать озвучку на выбранном языке (код 02)");
                                            instantiated = false;
                                        } else {
                                            instantiated = true;
                                        }
                                    } else {
                                        showInitErrorDialog("Невозможно инициализировать озвучку (код 03)");
                                        instantiated = false;
                                    }

                                    // Whichever of play, playForce or playForceSimple set the
                                    // flag, that request is started here.
                                    if (instantiated && playAfterInit) {
                                        ContextService.get().getActivity().runOnUiThread(afterInit);
                                    }

                                    // The flag is cleared whether or not the request ran, so a
                                    // failed init does not replay it on a later success.
                                    playAfterInit = false;
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    instantiated = false;
                                    playAfterInit = false;

                                    showInitErrorDialog("Невозможно инициализировать озвучку (код 04.1)");
                                }
                            }
                        }).start();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();

            instantiated = false;
            playAfterInit = false;

            showInitErrorDialog("Невозможно инициализировать озвучку (код 04)");
        }

        try {
            if (mp == null) {
                // Completion of MediaPlayer playback calls onCompletion, which advances to the
                // next item.
                mp = new MediaPlayer();
                mp.setOnCompletionListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a warning whose action button opens the system speech settings; on older platforms an
     * explicit settings component is launched instead of the settings action, and if neither can
     * be started an error dialog is shown.
     */
    private void showInitErrorDialog(String msg) {
        AlertService.showNotificationDialog(
                ENDialogType.WARNING,
                msg + ". " + "Необходимо скачать или настроить службу.",
                new INotificationDialogCallback() {
                    @Override
                    public void action() {
                        try {
                            ContextService.get().getActivity().startActivity(
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
                                            new Intent().setAction("com.android.settings.TTS_SETTINGS") :
                                            new Intent().addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName("com.android.settings", "com.android.settings.TextToSpeechSettings")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            );

                        } catch (Exception e) {
                            AlertService.showNotificationDialog(
                                    ENDialogType.ERROR,
                                    "Невозможно открыть настройки TextToSpeach. Убедитесь что Ваше устройство поддерживает функцию \"Синтез речи\"");
                        }
                    }

                    @Override
                    public void cancel() {
                    }

                    @Override
                    public String getActionText() {
                        return "Настроить";
                    }
                });
    }

    @Override
    public void saveCurrentState() {
        PreferenceService.get().save("speaker_speakRus", speakRus);
        PreferenceService.get().save("speaker_scrollToSelected", scrollToSelected);
        PreferenceService.get().save("speaker_playChecked", playChecked);

        PreferenceService.get().save("speaker_repeatCount", repeatCount);

        PreferenceService.get().save("speaker_durationValue", durationValue);

        int speedValue = 0;
        switch (speed) {
            case FAST:
                speedValue = 0;
                break;
            case SLOW:
                speedValue = 1;
                break;
            case SLOW_FAST:
                speedValue = 2;
                break;
        }
        PreferenceService.get().save("speaker_speedValue", speedValue);

        int directionValue = 0;
        switch (direction) {
            case DOWNWARD:
                directionValue = 0;
                break;
            case UPWARD:
                directionValue = 1;
                break;
            case RANDOM:
                directionValue = 2;
                break;
        }
        PreferenceService.get().save("speaker_directionValue", directionValue);

        int orderValue = 0;
        switch (order) {
            case EN_RU:
                orderValue = 0;
                break;
            case RU_EN:
                orderValue = 1;
                break;
        }

        PreferenceService.get().save("speaker_orderValue", orderValue);
    }

    @Override
    public void clearCurrentState() {

    }

    @Override
    public void restoreLastState() {
        try {
            speakRus = PreferenceService.get().getBoolean("speaker_speakRus");
            scrollToSelected = PreferenceService.get().getBoolean("speaker_scrollToSelected");
            playChecked = PreferenceService.get().getBoolean("speaker_playChecked");

            repeatCount = PreferenceService.get().getInteger("speaker_repeatCount");

            durationValue = PreferenceService.get().getFloat("speaker_durationValue");

            switch (PreferenceService.get().getInteger("speaker_speedValue")) {
                case 0:
                    speed = ESpeakerSpeed.FAST;
                    break;
                case 1:
                    speed = ESpeakerSpeed.SLOW;
                    break;
                case 2:
                    speed = ESpeakerSpeed.SLOW_FAST;
                    break;
            }

            switch (PreferenceService.get().getInteger("speaker_directionValue")) {
                case 0:
                    direction = ESpeakerDirection.DOWNWARD;
                    break;
                case 1:
                    direction = ESpeakerDirection.UPWARD;
                    break;
                case 2:
                    direction = ESpeakerDirection.RANDOM;
                    break;
            }

            switch (PreferenceService.get().getInteger("speaker_orderValue")) {
                case 0:
                    order = ESpeakerOrder.EN_RU;
                    break;
                case 1:
                    order = ESpeakerOrder.RU_EN;
                    break;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void update(IAudioSourceCallback param) {
        this.source = param;

        preparePlaylist();
        prepareButtons();
    }

    /**
     * Rebuilds the playlist from the source's items. DOWNWARD appends in order; UPWARD inserts
     * each item at position 0, so [a, b, c] becomes [c, b, a]; RANDOM appends and then shuffles.
     * The lock is shared with prepareNext(), so the next item is not picked from a half-built
     * list.
     */
    private void preparePlaylist() {
        if (source == null) {
            return;
        }

        synchronized (playlist) {
            playlist.clear();

            if (playlist != null) {
                if (direction == ESpeakerDirection.DOWNWARD) {
                    for (int i = 0; i < source.getSpeakerSource().size(); i++) {
                        addToPlaylist(playlist, source.getSpeakerSource().get(i), playlist.size());
                    }
                } else if (direction == ESpeakerDirection.UPWARD) {
                    for (int i = 0; i < source.getSpeakerSource().size(); i++) {
                        addToPlaylist(playlist, source.getSpeakerSource().get(i), 0);
                    }
                } else if (direction == ESpeakerDirection.RANDOM) {
                    for (int i = 0; i < source.getSpeakerSource().size(); i++) {
                        addToPlaylist(playlist, source.getSpeakerSource().get(i), playlist.size());
                    }

                    // Shuffle at least once, and again while the current item would come first
                    do {
                        Collections.shuffle(playlist, random);
                    } while (current != null && playlist.size() > 1 && playlist.get(0).getModel().equals(current.getModel()));
                }
            }
        }
    }

    private SpeakerItem addToPlaylist(SpeakerPlayList list, Primitive param, int index) {
        return addToPlaylist(list, param, index, true);
    }

    /**
     * Wraps a source item in a SpeakerItemDefault carrying the current speed; the item also
     * receives this service.
     */
    private SpeakerItem addToPlaylist(SpeakerPlayList list, Primitive param, int index, boolean applyRepeat) {
        // Repeat count applies only when applyRepeat is true. Forced items are built with false
        // and play once.
        return list.addSource(index, new SpeakerItemDefault(this, param, applyRepeat ? repeatCount : 1, speed));
    }

    @Override
    public void play() {
        System.out.println("AudioPlayer play()");

        if (!instantiated) {
            if (tts != null) {
                tts.shutdown();
                tts = null;
            }

            playAfterInit = true;
            afterInit = new Runnable() {
                @Override
                public void run() {
                    play();
                }
            };
            init();
            return;
        }

        try {
            // The forced item is ended first; then, if a list item is playing or a forced item
            // still exists, audio is stopped without touching icons, current or index.
            releasePlayedForce(true);

            if (current != null && isPlaying() || sourceForce != null) {
                stop(false, false, false);
            }
        } catch (Exception e) {

        }

        try {
            // A listener that throws is dropped so later plays do not call it again.
            if (listener != null) {
                listener.playSpeaker(this);
            }
        } catch (Exception e) {
            listener = null;
        }

        // With an empty playlist nothing starts and the icons and state stay as they were.
        if (playlist == null || playlist.size() == 0) {
            return;
        }

        // Starts from the selected item when it is in the playlist, at its place in the playlist
        // (which the direction may reverse or shuffle). An index of -1 maps to the last position.
        // Without a selection, -1 becomes 0 in updateIndex.
        if (source.getSelected() != null && playlist.find(source.getSelected()) != null) {
            // With the selection at position 2 of a five-item playlist, index becomes 2, and since
            // isInitialPlaying is true after a stop, updateIndex() keeps 2 and that item plays
            // first.
            index = playlist.indexOf(source.getSelected());

            if (index == -1) {
                index = playlist.size() - 1;
            }
        } else {
            index = -1;
        }

        // Both play/pause buttons switch to the pause icon before the first item starts.
        playPauseButtonDefault.setImageResource(R.drawable.ic_pause_black_36dp);
        playPauseButtonFullScreen.setImageResource(R.drawable.ic_pause_black_36dp);

        state = ESpeakerState.PLAYING;
        playNext();
    }

    @Override
    public void stop() {
        stop(false, true, true);
    }

    @Override
    public void stop(final boolean changeIcon, final boolean releasePlayedForce, final boolean permissionEnd) {
        savedPlaying = false;
        isInitialPlaying = true;
        System.out.println("AudioPlayer stop()");

        // Until the buttons have been prepared this returns early, so neither engine is stopped
        // and no state is reset beyond the two flags above.
        if (playPauseButtonDefault == null) {
            return;
        }

        if (changeIcon) {
            // Icon changes are posted to the UI thread because stop() can be reached from engine
            // callbacks.
            ContextService.get().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playPauseButtonDefault.setImageResource(R.drawable.ic_play_arrow_black_36dp);
                    playPauseButtonFullScreen.setImageResource(R.drawable.ic_play_arrow_black_36dp);
                }
            });

            state = ESpeakerState.STOPPED;
        }

        try {
            utteranceId = "";

            if (instantiated && tts != null) {
                // The utterance listener is removed before stopping so the stop does not fire a
                // completion that would start the next item.
                tts.setOnUtteranceCompletedListener(null);
                tts.stop();
            }
            mp.stop();
            mp.reset();
        } catch (Exception e) {

        }

        if (releasePlayedForce) {
            index = -1;
            current = null;
        }

        if (permissionEnd) {
            try {
                if (source != null) {
                    source.endOfSpeakingItem(null);
                }

                if (tempListener != null) {
                    tempListener.endOfSpeakingItem(null);
                }
            } catch (Exception e) {

            }
        }

        // The text listener is dropped after notification, and the forced item is ended with start
        // equal to permissionEnd.
        tempListener = null;
        releasePlayedForce(permissionEnd);
    }

    /**
     * Full stop with icon change, only while list audio or the speech engine is active.
     */
    public void stopForceIfPlaying() {
        System.out.println("AudioPlayer stopForceIfPlaying()");

        try {
            if (isPlaying() || (tts != null && tts.isSpeaking())) {
                stop(true, true, true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * sourceForce is cleared before end() is called, so anything end() calls back into finds no
     * forced item.
     */
    private void releasePlayedForce(boolean start) {
        System.out.println("AudioPlayer releasePlayedForce()");

        if (sourceForce != null) {
            SpeakerItem tempStackSource = sourceForce;
            sourceForce = null;
            tempStackSource.end(start);
        }
    }

    @Override
    public void pause() {
        System.out.println("AudioPlayer pause()");

        state = ESpeakerState.PAUSED;

        utteranceId = "";
        tts.setOnUtteranceCompletedListener(null);
        tts.stop();
        mp.stop();
        mp.reset();

        if (source != null) {
            source.endOfSpeakingItem(null);
        }

        if (tempListener != null) {
            tempListener.endOfSpeakingItem(null);
        }

        tempListener = null;

        current = null;

        releasePlayedForce(true);
    }

    public void resume() {
        // Without a current item the next one is prepared first; prepareNext() may stop playback
        // at the end of the list, so the stopped state is checked before playing.
        System.out.println("AudioPlayer resume()");

        state = ESpeakerState.PLAYING;
        if (current == null) {
            prepareNext();
        }

        if (isStopped() || current == null) {
            return;
        }

        current.play(true, false);
    }

    @Override
    public void playNext() {
        state = ESpeakerState.PLAYING;
        prepareNext();

        if (isStopped() || current == null) {
            return;
        }

        current.play(true, false);
    }

    /**
     * Works out the next position. With current at position 1 of three and not the first pick,
     * index becomes 1 then 2. On the first pick index is kept, and -1 becomes 0. If the item at
     * the new index has the same model as current, one more step is taken. Past the end, a playing
     * list wraps to 0 when the cycle option is on and stops otherwise; when not playing, a random
     * list is reshuffled and index starts at 0.
     */
    private void updateIndex() {
        if (current != null) {
            index = playlist.indexOf(current.getModel());
        }

        if (!isInitialPlaying) {
            index++;
        }

        if (index == -1) {
            index = 0;
        }

        if (current != null && index < playlist.size() && playlist.get(index).getModel().equals(current.getModel())) {
            index++;
        }

        isInitialPlaying = false;

        // Example: a three-item list advancing from position 2 reaches 3, which is past the end.
        if (index >= playlist.size()) {
            if (isPlaying()) {
                boolean isRepeat = PreferenceService.get().getBoolean(R.string.OPTION_SPEAKER_CYCLE);
                if (isRepeat) {
                    index = 0;
                } else {
                    stop(true, true, true);
                }
            } else {
                if (direction == ESpeakerDirection.RANDOM) {
                    preparePlaylist();
                }

                index = 0;
            }
        }
    }

    /**
     * Items queued in playlistTemp are played first, in order, and removed as taken; only an empty
     * queue falls back to the main playlist. current is left unchanged when updateIndex() stopped
     * playback.
     */
    private void prepareNext() {
        synchronized (playlist) {
            if (playlistTemp.size() > 0) {
                current = playlistTemp.get(0);
                playlistTemp.remove(0);
            } else {
                updateIndex();

                if (!isStopped()) {
                    current = playlist.get(index);
                }
            }
        }
    }

    /**
     * Delegates to the source, so a source must be set before calling this.
     */
    public FrontEnd getFrontEnd() {
        return source.getFrontEnd();
    }

    @Override
    public void ready(IAudioSourceCallback source) {
        System.out.println("AudioPlayer ready()");

        prepareButtons();

        if (source.getSpeakerSource() == null || source.getSpeakerSource().size() == 0) {
            stop(true, true, true);
        } else {
            destroySource();

            update(source);

            if (isPlaying()) {
                stop(true, true, true);
                play();
            }
        }
    }

    /**
     * Clearing the source first refreshes the buttons with no source; the playlist itself is
     * rebuilt only when the new source is applied.
     */
    public void setSource(IAudioSourceCallback source) {
        destroySource();
        update(source);
    }

    public IAudioSourceCallback getSource() {
        return source;
    }

    @Override
    public void destroySource() {
        update(null);
    }

    @Override
    public void playForce(final Primitive model, final boolean parallel) {
        System.out.println("AudioPlayer playForce()");

        if (!instantiated) {
            if (tts != null) {
                tts.shutdown();
                tts = null;
            }

            playAfterInit = true;
            afterInit = new Runnable() {
                @Override
                public void run() {
                    playForce(model, parallel);
                }
            };
            init();
            return;
        }

        // A running list with a source is paused so it can go on from the forced item; otherwise
        // everything stops without end notifications.
        boolean tempIsPlaying = state == ESpeakerState.PLAYING && source != null;

        if (tempIsPlaying) {
            pause();
        } else {
            stop(true, true, false);
        }

        // Video playback is stopped so the two media kinds do not overlap.
        VideoService.get().stop();

        sourceForce = playlist.find(model);

        // When the model is in the playlist and the list was running, the list jumps to that item
        // and resumes there, so playing continues from it.
        if (sourceForce != null && tempIsPlaying) {
            index = playlist.indexOf(sourceForce);
            current = playlist.get(index);
            current.setReturnEndOfPlaying(parallel);

            if (tempIsPlaying) {
                resume();
            } else {
                if (!parallel) {
                    state = ESpeakerState.PLAYING;
                }
                current.play(
                        false,
                        parallel && !PreferenceService.get().getBoolean(R.string.OPTION_SPEAKER_SYNC));
            }
        } else {
            // Otherwise a new item is built with repeat count one and taken straight out of
            // playlistTemp, so only sourceForce holds it and prepareNext() will not replay it. The
            // sync option and whether a list was running feed its second play argument.
            sourceForce = addToPlaylist(playlistTemp, model, 0, false);
            playlistTemp.remove(0);

            if (!parallel) {
                state = ESpeakerState.PLAYING;
            }
            sourceForce.play(
                    true,
                    !PreferenceService.get().getBoolean(R.string.OPTION_SPEAKER_SYNC) && !tempIsPlaying
            );
            sourceForce.setReturnEndOfPlaying(parallel);
        }

        // Buttons are refreshed because playing may have changed the state they show.
        prepareButtons();
    }

    /**
     * Stops plain text speech and tells its listener; clearing utteranceId makes any late
     * completion callback miss the id check.
     */
    public void stopForceSimple() {
        isInitialPlaying = true;
        utteranceId = "";
        tts.stop();

        if (tempListener != null) {
            tempListener.endOfSpeakingItem(null);
        }
    }

    /**
     * Speaks arbitrary text at rate 1, flushing whatever the engine was saying. Each call gets a
     * fresh random utterance id, and the completion callback forwards only when the id still
     * matches, so an older utterance cut off by a newer one does not report its end.
     */
    public void playForceSimple(final String text, final ISpeakerCallback listener) {
        if (!instantiated) {
            if (tts != null) {
                tts.shutdown();
                tts = null;
            }

            playAfterInit = true;
            afterInit = new Runnable() {
                @Override
                public void run() {
                    playForceSimple(text, listener);
                }
            };
            init();
            return;
        }

        tempListener = listener;

        utteranceId = String.valueOf(Math.random());

        HashMap<String, String> ttsParams = new HashMap<>();
        ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);

        tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
            @Override
            public void onUtteranceCompleted(String utteranceId) {
                if (utteranceId.equals(AudioService.this.utteranceId)) {
                    listener.endOfSpeakingItem(null);
                } else {
                    return;
                }
            }
        });

        tts.setSpeechRate(1);

        tts.speak(text, TextToSpeech.QUEUE_FLUSH, ttsParams);
    }

    @Override
    public void stopForce() {
        System.out.println("AudioPlayer stopForce()");

        stop();

        if (source != null) {
            source.endOfSpeakingItem(null);
        }

        if (tempListener != null) {
            tempListener.endOfSpeakingItem(null);
        }

        releasePlayedForce(false);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playNext();
    }

    public boolean isPlayingSimple() {
        return tts.isSpeaking();
    }

    public boolean needPlayingRus() {
        return speakRus;
    }

    /**
     * Removes the item and moves index back one, wrapping below zero to the last position:
     * removing from a three-item list at index 0 gives -1, then 1.
     */
    public void removeSourceItem(Primitive item) {
        int i = playlist.indexOf(item);
        if (i == -1) {
            return;
        }

        playlist.remove(i);

        index--;

        if (index < 0) {
            index = playlist.size() - 1;
        }
    }

    public int getSourceCount() {
        return playlist.size();
    }

    /**
     * Inserts a new source item at its source position, mapped to the playlist order. For UPWARD
     * the list is reversed: with four items, source position 1 becomes playlist position 3, as in
     * [d, c, b, a] becoming [d, c, b, x, a]. RANDOM rebuilds and reshuffles the whole list. An
     * index of -1 adds nothing.
     */
    public void addSourceItem(Primitive item, int index) {
        if (index == -1) {
            return;
        }

        switch (direction) {
            case DOWNWARD:
                addToPlaylist(playlist, item, index);
                break;
            case UPWARD:
                index = playlist.size() - index;
                addToPlaylist(playlist, item, index);
                break;
            case RANDOM:
                preparePlaylist();
                break;
        }
    }

    /**
     * Lets callers replace the id that completion callbacks are compared against.
     */
    public void changeUtteranceId(String param) {
        utteranceId = param;
    }

    public TextToSpeech getTTS() {
        return tts;
    }

    public MediaPlayer getMP() {
        return mp;
    }

    public double getPauseDuration() {
        return durationValue;
    }

    @Override
    public ESpeakerOrder getSpeakerOrder() {
        return order;
    }

    @Override
    public boolean needScrollToSelected() {
        return scrollToSelected;
    }

    @Override
    protected void prepareButtons() {
        if (MediaService.get().getMode() != EMediaMode.AUDIO) {
            return;
        }

        super.prepareButtons();

        modeButton.setImageResource(R.drawable.ic_videocam_black_36dp);
        optionsButton.setEnabled(true);

        syncCustomButton.setEnabled(false);
        syncAutoButton.setEnabled(false);
    }

    public boolean isPlayChecked() {
        return playChecked;
    }

    /**
     * Icon for the direction menu entry; an unknown value falls back to the downward icon.
     */
    private int getDirectionIcon() {
        switch (direction) {
            case DOWNWARD:
                return R.drawable.ic_arrow_downward_black_36dp;
            case UPWARD:
                return R.drawable.ic_arrow_upward_black_36dp;
            case RANDOM:
                return R.drawable.ic_rotate_right_black_36dp;
            default:
                return R.drawable.ic_arrow_downward_black_36dp;
        }
    }

    /**
     * String resource naming the current direction, inserted into the direction menu title.
     */
    private int getDirectionValue() {
        switch (direction) {
            case DOWNWARD:
                return R.string.menu_player_direction_downward;
            case UPWARD:
                return R.string.menu_player_direction_upward;
            case RANDOM:
                return R.string.menu_player_direction_random;
            default:
                return R.string.menu_player_direction_downward;
        }
    }

    /**
     * String resource naming the current order, inserted into the order menu title; unknown values
     * fall back to EN_RU.
     */
    private int getOrderValue() {
        switch (order) {
            case EN_RU:
                return R.string.menu_player_direction_order_enru;
            case RU_EN:
                return R.string.menu_player_direction_order_ruen;
            default:
                return R.string.menu_player_direction_order_enru;
        }
    }

    /**
     * Ticks exactly one direction entry in the submenu to match the current direction.
     */
    private void checkDirectionMenuItem(SubMenu menu) {
        MenuItem downward = menu.findItem(R.id.action_player_direction_downward);
        MenuItem upward = menu.findItem(R.id.action_player_direction_upward);
        MenuItem random = menu.findItem(R.id.action_player_direction_random);

        downward.setChecked(direction == ESpeakerDirection.DOWNWARD);
        upward.setChecked(direction == ESpeakerDirection.UPWARD);
        random.setChecked(direction == ESpeakerDirection.RANDOM);
    }

    private void checkOrderMenuItem(SubMenu menu) {
        MenuItem enru = menu.findItem(R.id.action_player_order_enru);
        MenuItem ruen = menu.findItem(R.id.action_player_order_ruen);

        enru.setChecked(order == ESpeakerOrder.EN_RU);
        ruen.setChecked(order == ESpeakerOrder.RU_EN);
    }

    /**
     * New speed is pushed into existing items too, so the change takes effect without rebuilding
     * the list; the menu handler saves it afterwards.
     */
    private void changeSpeed(ESpeakerSpeed speed) {
        this.speed = speed;
        for (SpeakerItem source : playlist) {
            source.setSpeed(speed);
        }
    }

    /**
     * Saved at once, then the source is asked to prepare again and the playlist is rebuilt so the
     * new filter applies.
     */
    public void setPlayChecked(boolean playChecked) {
        this.playChecked = playChecked;

        saveCurrentState();

        source.prepare();
        preparePlaylist();
    }

    /**
     * Maps a speed to a rate read from dimension resources; SLOW_FAST uses the same rate as SLOW
     * here.
     */
    static public float resolveTTSRate(ESpeakerSpeed speed) {
        switch (speed) {
            case FAST:
                return ContextService.get().getFloatResource(R.dimen.player_speed_fast_tts);
            case SLOW:
                return ContextService.get().getFloatResource(R.dimen.player_speed_slow_tts);
            case SLOW_FAST:
                return ContextService.get().getFloatResource(R.dimen.player_speed_slow_tts);
            default:
                return ContextService.get().getFloatResource(R.dimen.player_speed_fast_tts);
        }
    }

    /**
     * Builds a fresh popup each time, sets its checks and titles from the current fields, and
     * applies and saves the chosen option on click.
     */
    protected void showPlayerMenu() {
        Resources res = ContextService.get().getResources();

        PopupMenu popup = new PopupMenu(ContextService.get().getActivity(), optionsButton);
        popup.getMenu().clear();
        popup.inflate(R.menu.menu_player);
        DropDownUtils.setForceShowIcon(popup);

        MenuItem play_rus_menu_item = popup.getMenu().findItem(R.id.action_player_general_rus);
        MenuItem play_scroll_menu_item = popup.getMenu().findItem(R.id.action_player_general_scroll);
        MenuItem play_checked_menu_item = popup.getMenu().findItem(R.id.action_player_general_read_checked);

        play_rus_menu_item.setChecked(speakRus);
        if (source != null) {
            // The Russian-speech option is shown only when the source reports such files; with no
            // source it keeps its default visibility.
            play_rus_menu_item.setVisible(source.rusFilesExists());
        }
        play_scroll_menu_item.setChecked(scrollToSelected);
        play_checked_menu_item.setVisible(!ViewerService.get().getSelected().getContent().isShowOnlyChecked());
        play_checked_menu_item.setChecked(playChecked);

        MenuItem player_speed_slow = popup.getMenu().findItem(R.id.action_player_speed_slow);
        MenuItem player_speed_fast = popup.getMenu().findItem(R.id.action_player_speed_fast);
        MenuItem player_speed_slow_fast = popup.getMenu().findItem(R.id.action_player_speed_slow_fast);

        player_speed_slow.setChecked(speed == ESpeakerSpeed.SLOW);
        player_speed_fast.setChecked(speed == ESpeakerSpeed.FAST);
        player_speed_slow_fast.setChecked(speed == ESpeakerSpeed.SLOW_FAST);

        MenuItem player_additional_repeat = popup.getMenu().findItem(R.id.action_player_additional_repeat);
        MenuItem player_additional_pause = popup.getMenu().findItem(R.id.action_player_additional_pause);
        MenuItem player_additional_direction = popup.getMenu().findItem(R.id.action_player_additional_direction);
        MenuItem player_additional_order = popup.getMenu().findItem(R.id.action_player_additional_order);

        // Each title template holds the placeholder VALUE, replaced by the current value, e.g. a
        // repeat count of 3.
        player_additional_repeat.setTitle(res.getString(R.string.menu_player_repeat).replace("VALUE", String.valueOf(repeatCount)));
        player_additional_pause.setTitle(res.getString(R.string.menu_player_pause).replace("VALUE", String.valueOf(durationValue)));
        player_additional_direction.setTitle(res.getString(R.string.menu_player_direction).replace("VALUE", res.getString(getDirectionValue())));
        player_additional_direction.setIcon(res.getDrawable(getDirectionIcon()));
        player_additional_order.setTitle(res.getString(R.string.menu_player_order).replace("VALUE", res.getString(getOrderValue())));

        SubMenu subMenu_repeat = popup.getMenu().findItem(R.id.action_player_additional_repeat).getSubMenu();
        // Repeat and pause submenu titles start with their number, so the first word is parsed and
        // compared with the current value to set the tick.
        for (int i = 0; i < subMenu_repeat.size(); i++) {
            MenuItem item = subMenu_repeat.getItem(i);
            int value = Integer.parseInt(item.getTitle().toString().split(" ")[0]);

            if (value == repeatCount) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }

        SubMenu subMenu_pause = popup.getMenu().findItem(R.id.action_player_additional_pause).getSubMenu();
        for (int i = 0; i < subMenu_pause.size(); i++) {
            MenuItem item = subMenu_pause.getItem(i);
            float value = Float.parseFloat(item.getTitle().toString().split(" ")[0]);

            if (value == durationValue) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }

        SubMenu subMenu_direction = popup.getMenu().findItem(R.id.action_player_additional_direction).getSubMenu();
        checkDirectionMenuItem(subMenu_direction);

        SubMenu subMenu_order = popup.getMenu().findItem(R.id.action_player_additional_order).getSubMenu();
        player_additional_order.setVisible(source != null && source.rusFilesExists());
        checkOrderMenuItem(subMenu_order);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Repeat and pause entries are recognised by a word in their titles rather than by
                // id, and their value is taken from the title's first word; the new repeat count
                // is pushed into every existing item.
                if (item.getTitle().toString().indexOf(" раз") != -1) {
                    int value = Integer.parseInt(item.getTitle().toString().split(" ")[0]);
                    repeatCount = value;
                    for (int i = 0; i < playlist.size(); i++) {
                        playlist.get(i).setRepeatCount(repeatCount);
                    }
                } else if (item.getTitle().toString().indexOf(" секунд") != -1) {
                    float value = Float.parseFloat(item.getTitle().toString().split(" ")[0]);
                    durationValue = value;
                } else {
                    switch (item.getItemId()) {
                        case R.id.action_player_general_read_checked:
                            setPlayChecked(!playChecked);
                            break;
                        case R.id.action_unchecked_all:
                            source.uncheckAll();

                            break;
                        case R.id.action_player_general_rus:
                            speakRus = !speakRus;

                            break;
                        case R.id.action_player_general_scroll:
                            scrollToSelected = !scrollToSelected;

                            break;
                        case R.id.action_player_direction_downward:
                            direction = ESpeakerDirection.DOWNWARD;
                            directionApply();

                            break;
                        case R.id.action_player_direction_upward:
                            direction = ESpeakerDirection.UPWARD;
                            directionApply();

                            break;
                        case R.id.action_player_direction_random:
                            direction = ESpeakerDirection.RANDOM;
                            directionApply();

                            break;
                        case R.id.action_player_order_enru:
                            order = ESpeakerOrder.EN_RU;
                            orderApply();

                            break;
                        case R.id.action_player_order_ruen:
                            order = ESpeakerOrder.RU_EN;
                            orderApply();

                            break;
                        case R.id.action_player_speed_fast:
                            changeSpeed(ESpeakerSpeed.FAST);

                            break;
                        case R.id.action_player_speed_slow:
                            changeSpeed(ESpeakerSpeed.SLOW);

                            break;
                        case R.id.action_player_speed_slow_fast:
                            changeSpeed(ESpeakerSpeed.SLOW_FAST);

                            break;
                    }
                }

                // Every click is persisted, including those that change nothing saved.
                saveCurrentState();

                // Returning false leaves the click unconsumed for any other handlers.
                return false;
            }
        });

        popup.show();
    }

    /**
     * Takes the selected item, or the item at index, as the anchor, rebuilds the list in the new
     * direction, and finds the anchor again. From [a, b, c, d] with b at 1, UPWARD gives [d, c, b,
     * a] and index 2. With no anchor, the lookup throws and index and current are reset.
     */
    private void directionApply() {
        if (source.getSelected() != null) {
            index = playlist.indexOf(source.getSelected());
        }

        if (index > -1 && index < playlist.size()) {
            current = playlist.get(index);
        }

        preparePlaylist();

        try {
            index = playlist.indexOf(current.getModel());
        } catch (Exception e) {
            index = -1;
            current = null;
        }

        saveCurrentState();
    }

    /**
     * Rebuilding creates new items, so items already built do not keep the old order.
     */
    private void orderApply() {
        preparePlaylist();

        saveCurrentState();
    }

    @Override
    protected View.OnClickListener getPlayListener() {
        return onPlayClick;
    }

    /**
     * Toggles between play and a full stop with icon change, and shows a short toast when the help
     * option is on.
     */
    private View.OnClickListener onPlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AudioService.this.isStopped()) {
                play(); // Play
                if (PreferenceService.get().getBoolean(R.string.OPTION_PLAYER_HELP_VISIBLE)) {
                    Toast.makeText(ContextService.get().getActivity(), "Воспроизведение ВКЛЮЧЕНО", Toast.LENGTH_SHORT).show();
                }
            } else {
                stop(true, true, true); // Stop
                if (PreferenceService.get().getBoolean(R.string.OPTION_PLAYER_HELP_VISIBLE)) {
                    Toast.makeText(ContextService.get().getActivity(), "Воспроизведение ОТКЛЮЧЕНО", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}
