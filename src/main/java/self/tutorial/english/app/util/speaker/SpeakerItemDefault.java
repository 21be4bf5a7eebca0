/*
 * Plays one model's English and Russian audio in repeated passes, using the shared MediaPlayer for
 * stored files and TextToSpeech for English when no file exists. play resets the counters and
 * starts the first clip in the observer's order. Each clip's completion goes to successNormal,
 * which usually inserts a silence through pause. The silence's completion reaches successPause,
 * which plays the next clip, starts a FAST pass after a SLOW one, or ends. rusPlayed, engPlayed
 * and realSpeed carry the state between these callbacks, and utteranceId lets TTS listeners ignore
 * completions of earlier utterances.
 */
package self.tutorial.english.app.util.speaker;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

import self.tutorial.english.app.enums.ESpeakerOrder;
import self.tutorial.english.app.enums.ESpeakerSpeed;
import self.tutorial.english.app.interfaces.IAudioObserver;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.service.AudioService;
import self.tutorial.english.app.service.FileSystemService;

public class SpeakerItemDefault extends SpeakerItem implements MediaPlayer.OnCompletionListener {

    /**
     * Folder names used in the sound file path.
     */
    private static final String LANGUAGE_RUS = "rus";

    private static final String LANGUAGE_ENG = "eng";

    /**
     * Speed of the current pass; SLOW_FAST runs a SLOW pass first, then a FAST one.
     */
    protected ESpeakerSpeed realSpeed;

    /**
     * Starts each pass at repeatCount-1, so Russian is played at most once per pass.
     */
    protected int rusPlayed = 0;

    protected int engPlayed = 0;

    public SpeakerItemDefault(IAudioObserver speaker, Primitive model, int repeatCount, ESpeakerSpeed speed){
        super(speaker, model);
        this.repeatCount = repeatCount;
        this.speed = speed;
        this.realSpeed = this.speed == ESpeakerSpeed.SLOW_FAST ? ESpeakerSpeed.SLOW : this.speed;
    }

    public String getSource(){
        // The text that TextToSpeech speaks when no English file exists: the model's value for the
        // observer's mode, trimmed and lowercased.
        return this.model.getSpeakerValue(this.speaker.getSource().getMode()).trim().toLowerCase();
    }

    public ESpeakerSpeed getSpeed(){
        return this.realSpeed;
    }

    @Override
    protected void pause() {
        // A fresh random id per silence; the listener below acts only if the finished utterance
        // carries the current id.
        utteranceId = String.valueOf(Math.random());
        this.speaker.changeUtteranceId(utteranceId);
        this.ttsParams = new HashMap();
        ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        this.speaker.getTTS().setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
            @Override
            public void onUtteranceCompleted(String utteranceId) {
                if (!utteranceId.equals(SpeakerItemDefault.this.utteranceId)) {
                    return;
                }
                SpeakerItemDefault.this.successPause();
            }
        });
        // The pause duration is in seconds and becomes milliseconds here, so 1.5 gives 1500.
        // QUEUE_FLUSH drops anything still queued.
        speaker.getTTS().playSilence((long)(speaker.getPauseDuration()*1000.0), TextToSpeech.QUEUE_FLUSH, ttsParams);
    }

    @Override
    public void play(boolean play, boolean listen) {
        // A fresh start resets the counters and selects the model in the source; play(false,
        // false) from successPause keeps them.
        if (play) {
            this.realRepeatCount = 0;
            this.realSpeed = this.speed == ESpeakerSpeed.SLOW_FAST ? ESpeakerSpeed.SLOW : this.speed;
            this.returnEndOfPlaying = false;
            this.rusPlayed = repeatCount-1;
            this.engPlayed = 0;
            this.speaker.getSource().select(this.model, this.speaker.needScrollToSelected());
        }
        // Listening forces a single FAST pass, and repeatCount stays at 1 for later plays of this
        // item.
        if (listen) {
            this.realSpeed = ESpeakerSpeed.FAST;
            this.repeatCount = 1;
            this.rusPlayed = repeatCount-1;
            this.engPlayed = 0;
        }
        if (this.speaker.getSpeakerOrder() == ESpeakerOrder.EN_RU) {
            playEng();
        } else if (this.speaker.getSpeakerOrder() == ESpeakerOrder.RU_EN) {
            // Russian is skipped for English when it is switched off, has no name, is used up for
            // this pass or its file is missing.
            if (!this.speaker.needPlayingRus() || this.model.getSoundRus() == null || this.model.getSoundRus().isEmpty()
                    || rusPlayed >= (repeatCount) || !new File(resolveSoundFile(this.model, this.realSpeed, LANGUAGE_RUS)).exists()) {
                playEng();
            } else {
                playRus();
            }
        }
    }

    private void playRus() {
        try {
            // Counted before playing, so a clip that fails still uses up its turn.
            rusPlayed++;
            // reset returns the shared player to idle, which setDataSource needs even when another
            // clip was loaded.
            this.speaker.getMP().reset();
            this.speaker.getMP().setDataSource(resolveSoundFile(this.model, this.realSpeed, LANGUAGE_RUS));

            this.speaker.getMP().setOnCompletionListener(this);
            this.speaker.getMP().setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.speaker.getMP().prepare();
            this.speaker.getMP().start();
        } catch (IOException e) {
            e.printStackTrace();
            // A clip that cannot be played counts as played, so the item goes on.
            successNormal();
        }
    }

    private void playEng() {
        // Counted before playing, as with Russian, including when TextToSpeech speaks instead.
        engPlayed++;
        if (this.model.getSoundEng(this.realSpeed) != null && !this.model.getSoundEng(this.realSpeed).isEmpty()
                && new File(resolveSoundFile(this.model, this.realSpeed, LANGUAGE_ENG)).exists()) {
            try {
                this.speaker.getMP().reset();
                this.speaker.getMP().setDataSource(resolveSoundFile(this.model, this.realSpeed, LANGUAGE_ENG));
                this.speaker.getMP().setOnCompletionListener(this);
                this.speaker.getMP().setAudioStreamType(AudioManager.STREAM_MUSIC);
                this.speaker.getMP().prepare();
                this.speaker.getMP().start();
            } catch (IOException e) {
                e.printStackTrace();
                // A clip that cannot be played counts as played, so the item goes on.
                successNormal();
            }
        } else {
            // With no English file, TextToSpeech speaks the text at the rate for the current
            // speed; its completion leads to successNormal just as a file's does.
            utteranceId = String.valueOf(Math.random());
            this.ttsParams = new HashMap();
            ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
            this.speaker.getTTS().setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                @Override
                public void onUtteranceCompleted(String utteranceId) {
                    if (!utteranceId.equals(SpeakerItemDefault.this.utteranceId)) return;
                    SpeakerItemDefault.this.successNormal();
                }
            });
            this.speaker.getTTS().setSpeechRate(AudioService.resolveTTSRate(this.getSpeed()));
            this.speaker.getTTS().speak(this.getSource(), TextToSpeech.QUEUE_FLUSH, ttsParams);
        }
    }

    /**
     * Ends directly only when the pass count is almost reached, the speed needs no further pass,
     * the end report is requested and no Russian is left. Otherwise a silence follows, and
     * successPause decides what comes next.
     */
    private void successNormal() {
        if (engPlayed+rusPlayed+1 < (repeatCount*2)
                || (this.realSpeed!=ESpeakerSpeed.FAST && this.speed!=ESpeakerSpeed.SLOW)
                || !this.returnEndOfPlaying
                || (this.speaker.needPlayingRus()
                    && this.model.getSoundRus()!=null
                    && !this.model.getSoundRus().isEmpty()
                    && !(rusPlayed >= repeatCount)
                    && new File(resolveSoundFile(this.model, this.realSpeed, LANGUAGE_RUS)).exists())) {
            pause();
        } else {
            end();
        }
    }

    private void successPause() {
        // Russian still counts as left only while it is enabled, named, under repeatCount and
        // present on disk.
        realRepeatCount++;
        boolean rusLeft = this.speaker.needPlayingRus() && this.model.getSoundRus() != null && !this.model.getSoundRus().isEmpty()
                && rusPlayed < repeatCount && new File(resolveSoundFile(this.model, this.realSpeed, LANGUAGE_RUS)).exists();
        // A pass is complete at twice repeatCount: with repeatCount 2, Russian starts at 1, so one
        // Russian and two English clips reach 4. Without Russian to play, the English clips alone
        // complete it.
        if (engPlayed+rusPlayed >= (repeatCount*2) || (engPlayed >= repeatCount && !rusLeft)) {
            // After the SLOW pass of SLOW_FAST, the counters are reset as in play and a FAST pass
            // starts without reselecting the model. After the FAST pass, end is called.
            if (speed == ESpeakerSpeed.SLOW_FAST && realSpeed == ESpeakerSpeed.SLOW) {
                realRepeatCount = 0;
                engPlayed = 0;
                rusPlayed = repeatCount-1;
                realSpeed = speed == ESpeakerSpeed.SLOW_FAST
                        ? (realSpeed==ESpeakerSpeed.SLOW
                            ? ESpeakerSpeed.FAST
                            : ESpeakerSpeed.SLOW)
                        : realSpeed;
                play(false, false);
            } else {
                end();
            }
        } else {
            // English order plays all English repeats before any Russian; Russian order does the
            // opposite. With any other order the item ends.
            if (this.speaker.getSpeakerOrder() == ESpeakerOrder.EN_RU) {
                if (engPlayed < repeatCount) {
                    playEng();
                } else if (this.speaker.needPlayingRus() && this.model.getSoundRus() != null && !this.model.getSoundRus().isEmpty()
                        && rusPlayed < repeatCount && new File(resolveSoundFile(this.model, this.realSpeed, LANGUAGE_RUS)).exists()) {
                    playRus();
                } else {
                    end();
                }
            } else if (this.speaker.getSpeakerOrder() == ESpeakerOrder.RU_EN) {
                if (this.speaker.needPlayingRus() && this.model.getSoundRus() != null && !this.model.getSoundRus().isEmpty()
                        && rusPlayed < repeatCount
                        && new File(resolveSoundFile(this.model, this.realSpeed, LANGUAGE_RUS)).exists()) {
                    playRus();
                } else if (engPlayed < repeatCount) {
                    playEng();
                } else {
                    end();
                }
            } else {
                end();
            }
        }
    }

    /**
     * Builds the path from storage, the base name of the parent's sound file and the language
     * folder. For example, a parent "lesson1.mp3" gives "lesson1/eng/slow/" plus the English file
     * name at SLOW. Russian ignores speed and has no speed folder.
     */
    private static String resolveSoundFile(Primitive model, ESpeakerSpeed speed, String language) {

        if (language.equals(LANGUAGE_RUS)){
            return FileSystemService.get().getSoundStorage()
                    + FilenameUtils.getBaseName(AudioService.get().getFrontEnd().getParent().getSound())
                    + "/" + language + "/"
                    + model.getSoundRus();
        }

        switch (speed){
            case FAST:{
                return FileSystemService.get().getSoundStorage()
                        + FilenameUtils.getBaseName(AudioService.get().getFrontEnd().getParent().getSound())
                        + "/" + language + "/"
                        + "normal/" + model.getSoundEng(speed);
            }
            case SLOW:{
                return FileSystemService.get().getSoundStorage()
                        + FilenameUtils.getBaseName(AudioService.get().getFrontEnd().getParent().getSound())
                        + "/" + language + "/"
                        + "slow/" + model.getSoundEng(speed);
            }
            // Any speed other than SLOW, including SLOW_FAST, uses the normal folder.
            default:{
                return FileSystemService.get().getSoundStorage()
                        + FilenameUtils.getBaseName(AudioService.get().getFrontEnd().getParent().getSound())
                        + "/" + language + "/"
                        + "normal/" + model.getSoundEng(speed);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        successNormal();
    }

}
