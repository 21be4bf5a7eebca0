/*
 * Playback states of the speaker: stopped, playing or paused.
 */
package self.tutorial.english.app.enums;

public enum ESpeakerState {
    STOPPED,
    PLAYING,
    PAUSED
}
