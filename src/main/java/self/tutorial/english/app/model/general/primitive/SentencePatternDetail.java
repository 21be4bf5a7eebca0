/*
 * Abstract base for sentence-pattern details. It adds a header flag under hd, a words string under
 * ws that is returned as empty text when null, and a setChecked shortcut fixed to
 * ESecondLevelMode.DEFAULT.
 */
package self.tutorial.english.app.model.general.primitive;

import com.j256.ormlite.field.DatabaseField;

import org.codehaus.jackson.annotate.JsonProperty;

import self.tutorial.english.app.enums.ESecondLevelMode;

abstract public class SentencePatternDetail extends TextDetail {

    @DatabaseField(columnName = "hd")
    @JsonProperty(value = "hd")
    protected boolean header;

    @DatabaseField(columnName = "ws")
    @JsonProperty(value = "ws")
    protected String words;


    public void setHeader(boolean header) {
        this.header = header;
    }


    public boolean isHeader() {
        return header;
    }


    public void setWords(String words) {
        this.words = words;
    }


    public String getWords() {
        return words == null ? "" : words;
    }


    public void setChecked(boolean checked) {
        super.setChecked(ESecondLevelMode.DEFAULT, checked);
    }
}
