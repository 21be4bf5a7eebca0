/*
 * Basic media transport: play, pause and stop, plus a query for each of those three states.
 */
package self.tutorial.english.app.interfaces;

public interface IMediaObserver {

	void play();
	void pause();
	void stop();
	boolean isPaused();
	boolean isPlaying();
	boolean isStopped();

}
