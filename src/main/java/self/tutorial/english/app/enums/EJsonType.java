/*
 * String type tags for JSON payloads. Every value except PAYMENT repeats a short code from
 * EContentType, with the same _d suffix for detail kinds. PAYMENT ("pmt") has no counterpart
 * there. The annotation asks tools to suppress all warnings for the class.
 */
package self.tutorial.english.app.enums;

@SuppressWarnings("ALL")
public final class EJsonType {
    public static final String DICTIONARY = "dict";
    public static final String CONTENT = "cont";
    public static final String SUBTITLE = "sub";
    public static final String SUBTITLE_DETAIL = "sub_d";
    public static final String MINIDIALOG = "dial";
    public static final String MINIDIALOG_DETAIL = "dial_d";
    public static final String HTMLPAGE = "html";

    public static final String WORD = "word";
    public static final String SUBJECT = "subj";
    public static final String CONFUSION = "conf";
    public static final String CONSTRUCTOR = "cstr";
    public static final String CONSTRUCTOR_DETAIL = "cstr_d";
    public static final String SP = "sp";
    public static final String SP_DETAIL = "sp_d";
    public static final String PAYMENT = "pmt";
}
