package self.tutorial.english.app.enums;

//скорость прокручивания слов при запоминании
public enum ESpeakerSpeed {
    SLOW, // Медленно
    FAST, // Быстро
    /**
     * Combines both speeds in sequence.
     */
    SLOW_FAST, //сначала медленно, после - быстро
}
