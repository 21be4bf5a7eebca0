/*
 * Hooks for a media player: going fullscreen, starting a search, and whether search is needed.
 */
package self.tutorial.english.app.interfaces;

public interface IMediaPlayerCallback {

	void fullscreen();
	void search();
	boolean needSearch();

}
