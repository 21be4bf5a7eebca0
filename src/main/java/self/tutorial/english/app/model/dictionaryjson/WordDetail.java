package self.tutorial.english.app.model.dictionaryjson;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Row of word_details: the whole dictionary entry of word w as one JSON text (see WordDetailJson).
 */
@DatabaseTable(tableName = "word_details")
public class WordDetail {

    @DatabaseField(id = true, columnName = "id")
    private int id;

    @DatabaseField(columnName = "w")
    private String word;

    @DatabaseField(columnName = "json")
    private String json;

    public WordDetail() {
    }

    public String getJson() {
        return json;
    }
}
