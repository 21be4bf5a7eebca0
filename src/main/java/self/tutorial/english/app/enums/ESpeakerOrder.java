package self.tutorial.english.app.enums;

//Режим проигрывания файлов аудио и поиска предложений
public enum ESpeakerOrder {
    /**
     * Each mode decides which language is shown and heard first.
     */
    EN_RU, //сначала показываем Английский, слушаем его, затем показываем Русский, слушаем его
    RU_EN, //сначала показываем Русский, слушаем его, затем показываем Английский, слушаем его
}
