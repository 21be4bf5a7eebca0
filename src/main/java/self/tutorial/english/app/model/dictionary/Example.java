package self.tutorial.english.app.model.dictionary;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import self.tutorial.english.app.enums.EDictionaryType;

/**
 * Row of examples: a usage example of a translation (translation_id) with its Russian translation.
 */
@DatabaseTable(tableName = "examples")
public class Example extends DictElement {

    @DatabaseField(columnName = "translation_id")
    private int translationId;

    @DatabaseField(columnName = "text")
    private String text;

    @DatabaseField(columnName = "translate")
    private String translate;

    public Example() {
    }

    public String getText() {
        return text;
    }

    public String getTranslate() {
        return translate;
    }

    /**
     * An example has nothing below it, so there is nothing to load.
     */
    @Override
    public void load(EDictionaryType type) {
    }
}
