/*
 * Asked to start the speaker, given the IAudioObserver that should play.
 */
package self.tutorial.english.app.interfaces;

public interface ISpeakerStateCallback {

	void playSpeaker(IAudioObserver observer);
	
}
