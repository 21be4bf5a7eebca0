/*
 * Extends list observation with intro media handling. It reports whether intro audio and video
 * exist and are downloaded, and starts their downloads. It also tracks video progress, seeking and
 * playback, and supplies the Content, a FragmentManager and the ViewGroup that holds the video.
 */
package self.tutorial.english.app.interfaces;

import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import self.tutorial.english.app.model.general.Content;

public interface IListMultimediaObserver extends IListObserver {

	boolean canSeekCallback();
	FragmentManager getFragmentManager();
	void videoProgress(int progress);
	void seekVideo(int current);
	boolean isVideoPlaying();
	boolean isAudioExisted();
	boolean isVideoExisted();
	boolean isAudioDownloaded();
	boolean isVideoDownloaded();
	void downloadIntroAudio();
	void downloadIntroVideo();
	ViewGroup getVideoHolder();
	Content getContent();
	void videoStart();
	
}
