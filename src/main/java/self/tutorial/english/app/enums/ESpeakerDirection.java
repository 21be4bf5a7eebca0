package self.tutorial.english.app.enums;

public enum ESpeakerDirection {
    DOWNWARD, //направление = вниз
    UPWARD, //направление = вверх
    /**
     * RANDOM ignores direction.
     */
    RANDOM
}
