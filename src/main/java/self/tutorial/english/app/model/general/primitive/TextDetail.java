/*
 * Abstract base for numbered text details that hold English and Russian context strings and a
 * comment, each returned as empty text when null. getContextItems pairs the semicolon-separated
 * English and Russian parts position by position into ContextItem objects.
 */
package self.tutorial.english.app.model.general.primitive;

import com.j256.ormlite.field.DatabaseField;

import org.codehaus.jackson.annotate.JsonProperty;

import self.tutorial.english.app.model.general.Primitive;

abstract public class TextDetail extends Primitive {

    @DatabaseField(columnName = "nb")
    @JsonProperty(value = "nb")
    protected int number;

    @DatabaseField(columnName = "ew", defaultValue = "")
    @JsonProperty(value = "ew")
    protected String contextEng;

    @DatabaseField(columnName = "rw", defaultValue = "")
    @JsonProperty(value = "rw")
    protected String contextRus;

    @DatabaseField(columnName = "cmt", defaultValue = "")
    @JsonProperty(value = "cmt")
    protected String contextComment;


    public void setNumber(int number) {
        this.number = number;
    }


    public int getNumber() {
        return number;
    }


    public void setContextEng(String contextEng) {
        this.contextEng = contextEng;
    }


    public String getContextEng() {
        return contextEng == null ? "" : contextEng;
    }


    /**
     * True only when both context strings are null or empty; the comment is not considered.
     */
    public boolean isContextWordsEmpty() {
        return (contextEng == null || contextEng.isEmpty()) && (contextRus == null || contextRus.isEmpty());
    }


    /**
     * Pads each semicolon with spaces, so a;b becomes a ; b. getContextItems trims the parts, so
     * this padding does not reach its items.
     */
    public String getContextRus() {
        String context;
        if (contextRus == null) {
            context = "";
        } else {
            context = contextRus;
        }
        return context.replaceAll(";", " ; ");
    }


    public void setContextRus(String contextRus) {
        this.contextRus = contextRus;
    }


    public String getContextComment() {
        return contextComment == null ? "" : contextComment;
    }


    public void setContextComment(String contextComment) {
        this.contextComment = contextComment;
    }


    /**
     * The English side sets the array length. split drops trailing empty parts, yet empty English
     * text still gives one item. If the Russian side has fewer parts, the out-of-range index ends
     * the loop and the remaining slots stay null.
     */
    public ContextItem[] getContextItems() {
        String[] engElements = getContextEng().split(";");
        String[] rusElements = getContextRus().split(";");
        ContextItem[] result = new ContextItem[engElements.length];
        try {
            for (int i = 0; i < engElements.length; i++) {
                result[i] = new ContextItem(engElements[i].trim(), rusElements[i].trim());
            }
        } catch (Exception ignored) {
        }
        return result;
    }


    public class ContextItem {
        public String eng;
        public String rus;


        public ContextItem(String eng, String rus) {
            this.eng = eng != null ? eng : "";
            this.rus = rus != null ? rus : "";
        }
    }
}
