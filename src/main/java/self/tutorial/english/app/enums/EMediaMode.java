/*
 * Media playback mode, either video or audio.
 */
package self.tutorial.english.app.enums;

public enum EMediaMode {
    VIDEO,
    AUDIO,
}
