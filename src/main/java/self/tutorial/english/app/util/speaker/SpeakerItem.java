/*
 * Base for one entry in a playback queue, tying a Primitive model to the IAudioObserver that plays
 * it, with repeat count, speed and an end-report flag. Subclasses supply play and pause. end hands
 * control back to the observer, which moves to the next item while it is still playing.
 */
package self.tutorial.english.app.util.speaker;

import java.util.HashMap;

import self.tutorial.english.app.enums.ESpeakerSpeed;
import self.tutorial.english.app.interfaces.IAudioObserver;
import self.tutorial.english.app.model.general.Primitive;

public abstract class SpeakerItem {

    protected HashMap<String, String> ttsParams;

    protected String utteranceId;

    protected ESpeakerSpeed speed;

    protected int repeatCount;

    /**
     * Counts passes done; subclasses reset and advance it.
     */
    protected int realRepeatCount = 0;

    protected boolean returnEndOfPlaying;

    protected IAudioObserver speaker;

    protected Primitive model;

    public SpeakerItem(IAudioObserver speaker, Primitive model){
        repeatCount = 1;
        this.speaker = speaker;
        this.model = model;
    }

    public Primitive getModel(){
        return model;
    }

    public void setRepeatCount(int value){
        repeatCount = value;
    }

    public void setSpeed(ESpeakerSpeed speed){
        this.speed = speed;
    }

    public void setReturnEndOfPlaying(boolean returnEndOfPlaying) {
        this.returnEndOfPlaying = returnEndOfPlaying;
    }

    public boolean isReturnEndOfPlaying(){
        return this.returnEndOfPlaying;
    }

    protected abstract void pause();

    public abstract void play(boolean play, boolean listen);

    public void end(){
        end(true);
    }

    /**
     * The model is reported to the observer's source only when both the flag and callback are set.
     * The flag is then cleared, so a second end call reports nothing.
     */
    public void end(boolean callback){
        if (returnEndOfPlaying && callback) {
            this.speaker.getSource().endOfSpeakingItem(this.model);
        }
        returnEndOfPlaying = false;
        if (this.speaker.isPlaying()) {
            this.speaker.playNext();
        }
    }

}
