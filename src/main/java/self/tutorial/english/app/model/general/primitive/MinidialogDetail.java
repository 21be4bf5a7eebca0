/*
 * Abstract base for minidialog details. It adds a persisted header flag under hd and a setChecked
 * shortcut that always passes ESecondLevelMode.DEFAULT.
 */
package self.tutorial.english.app.model.general.primitive;

import com.j256.ormlite.field.DatabaseField;

import org.codehaus.jackson.annotate.JsonProperty;

import self.tutorial.english.app.enums.ESecondLevelMode;

abstract public class MinidialogDetail extends TextDetail {

    @DatabaseField(columnName = "hd")
    @JsonProperty(value = "hd")
    protected boolean header;


    public void setHeader(boolean header) {
        this.header = header;
    }


    public boolean isHeader() {
        return header;
    }


    public void setChecked(boolean checked) {
        super.setChecked(ESecondLevelMode.DEFAULT, checked);
    }
}
