package self.tutorial.english.app.model.dictionary;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Row of abbreviations: column a holds the part-of-speech code used by definitions, value its
 * readable name.
 */
@DatabaseTable(tableName = "abbreviations")
public class Abbreviation {

    @DatabaseField(id = true, columnName = "id")
    private int id;

    @DatabaseField(columnName = "a")
    private String abbreviation;

    @DatabaseField(columnName = "value")
    private String value;

    public Abbreviation() {
    }

    public String getValue() {
        return value;
    }
}
