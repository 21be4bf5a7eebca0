/*
 * Persists one subtitle line with its timecode in table sub_d and offers a setChecked shortcut
 * fixed to ESecondLevelMode.DEFAULT.
 */
package self.tutorial.english.app.model.general.primitive;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonProperty;

import self.tutorial.english.app.enums.ESecondLevelMode;

@DatabaseTable(tableName = "sub_d")
public class SubtitleDetail extends TextDetail {

    @DatabaseField(columnName = "tc", defaultValue = "")
    @JsonProperty(value = "tc")
    protected String timecode;


    public SubtitleDetail() {
        super();
    }


    public void setTimecode(String timecode) {
        this.timecode = timecode;
    }


    /**
     * For a range containing -->, dots become commas in the stored field, and then the start is
     * cut before its comma, so 00:01:02.500 --> 00:01:04.000 gives 00:01:02. Any other value,
     * including null, comes back unchanged.
     */
    public String getTimecode() {
        if (timecode != null && timecode.indexOf("-->") != -1) {
            timecode = timecode.replaceAll("\\.", ",");
            return timecode.split("-->")[0].trim().split(",")[0];
        }
        return timecode;
    }


    public void setChecked(boolean checked) {
        super.setChecked(ESecondLevelMode.DEFAULT, checked);
    }
}
