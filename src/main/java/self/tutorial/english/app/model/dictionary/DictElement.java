package self.tutorial.english.app.model.dictionary;

import com.j256.ormlite.field.DatabaseField;

import self.tutorial.english.app.enums.EDictionaryType;

/**
 * Base of every dictionary row. The id is the table's own key column "id"; new rows get it by hand
 * as the highest id plus one.
 */
public abstract class DictElement {

    @DatabaseField(id = true, columnName = "id")
    protected int id;

    public DictElement() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Fills the element's dependent lists from the dictionary of the given type.
     */
    public abstract void load(EDictionaryType type);
}
