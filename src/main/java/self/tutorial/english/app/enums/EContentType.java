/*
 * String codes naming kinds of content. One group covers dictionaries and the menu, and a
 * short-code group covers the rest, where a _d suffix pairs a detail kind with its base kind, as
 * in "sub" and "sub_d". The server group holds longer plural names such as "subtitles". The short
 * codes DICTIONARY through SP_DETAIL, apart from ENGRUS, match EJsonType value for value.
 */
package self.tutorial.english.app.enums;

public final class EContentType {
    public static final String DICTIONARY = "dict";
    public static final String DICTIONARY_WITHOUT_SECOND_LEVEL = "dictionary_without_second_level";
    public static final String DICTIONARY_INSPECTION_SERVER = "dictionaries_inspection";
    public static final String MENU = "menu";

    public static final String CONTENT = "cont";
    public static final String SUBTITLE = "sub";
    public static final String SUBTITLE_DETAIL = "sub_d";
    public static final String MINIDIALOG = "dial";
    public static final String MINIDIALOG_DETAIL = "dial_d";
    public static final String HTMLPAGE = "html";
    public static final String WORD = "word";
    public static final String ENGRUS = "enru";
    public static final String SUBJECT = "subj";
    public static final String CONFUSION = "conf";
    public static final String CONSTRUCTOR = "cstr";
    public static final String CONSTRUCTOR_DETAIL = "cstr_d";
    public static final String SP = "sp";
    public static final String SP_DETAIL = "sp_d";

    /**
     * The server names differ from the short codes except for html. HTMLPAGE and HTMLPAGE_SERVER
     * are both "html", so a lookup by value cannot tell them apart.
     */
    public static final String SUBTITLE_SERVER = "subtitles";
    public static final String HTMLPAGE_SERVER = "html";
    public static final String MINIDIALOG_SERVER = "minidialogs";
    public static final String ENGRUS_SERVER = "engrus";
    public static final String CONFUSION_SERVER = "confusions";
    public static final String CONSTRUCTOR_SERVER = "constructors";
    public static final String DICTIONARY_SERVER = "dictionaries";
    public static final String SP_SERVER = "sentences";
}
