package self.tutorial.english.app.model.dictionary;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import self.tutorial.english.app.enums.EDictionaryType;

/**
 * Row of synonyms: a synonym text of a translation variant (translation_variant_id).
 */
@DatabaseTable(tableName = "synonyms")
public class Synonym extends DictElement {

    @DatabaseField(columnName = "translation_variant_id")
    private int translationVariantId;

    @DatabaseField(columnName = "text")
    private String text;

    public Synonym() {
    }

    /**
     * A synonym has nothing below it, so there is nothing to load.
     */
    @Override
    public void load(EDictionaryType type) {
    }
}
