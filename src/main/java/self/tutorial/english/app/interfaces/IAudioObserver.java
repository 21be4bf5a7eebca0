/*
 * Extends the basic media controls with audio playback driven by an attached IAudioSourceCallback.
 * The source is set, signalled ready, updated or destroyed, and items can be played or stopped
 * directly, with or without starting from the beginning. Implementations expose both a MediaPlayer
 * and a TextToSpeech engine, along with speaker order and pause duration. A three-flag stop
 * separates pausing, resetting player and service, and raising an error.
 */
package self.tutorial.english.app.interfaces;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import self.tutorial.english.app.enums.ESpeakerOrder;
import self.tutorial.english.app.model.general.Primitive;

public interface IAudioObserver extends IMediaObserver {

	void setSource(IAudioSourceCallback callback);
	void ready(IAudioSourceCallback callback);
	void update(IAudioSourceCallback callback);
	void changeUtteranceId(String id);
	void destroySource();
	void playForce(Primitive item, boolean fromBegin);
	void stopForce();
	IAudioSourceCallback getSource();
	int getSourceCount();
	ESpeakerOrder getSpeakerOrder();
	MediaPlayer getMP();
	TextToSpeech getTTS();
	void addSourceItem(Primitive item, int direction);
	void removeSourceItem(Primitive item);
	void stop(boolean isPause, boolean resetPlayerAndService, boolean invokeError);
	boolean needScrollToSelected();
	boolean needPlayingRus();
	void playNext();
	double getPauseDuration();
	
}
