package self.tutorial.english.app.enums;

/*
Способ поиска перевода для слова / фразы
 */
public enum EDictionarySearchMethod {
    /**
     * Constant order sets ordinal() values.
     */
    WORD_DEFAULT,
    WORD_FORM,
    WORD_FIRSTFORM,
    WORD_ALLFORMS,
    PHRASE_LITE, //использование только Abbyy Lite
    PHRASE_HARD, //использование всех возможных словарей
    PHRASE_HARD_ONLY_GEN_WORD,
}
