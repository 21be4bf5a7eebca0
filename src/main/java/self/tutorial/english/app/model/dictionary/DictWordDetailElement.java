/*
 * Adds two persisted integer columns, word_id and t_name, that Definition and DictWord share as
 * detail elements.
 */
package self.tutorial.english.app.model.dictionary;

import com.j256.ormlite.field.DatabaseField;

public abstract class DictWordDetailElement extends DictElement {

    @DatabaseField(columnName = "word_id")
    protected int wordId;
    @DatabaseField(columnName = "t_name")
    protected int wordTable;

    public int getWordId() {
        return wordId;
    }

    public void setWordId(int wordId) {
        this.wordId = wordId;
    }

    public int getWordTable() {
        return wordTable;
    }

    public void setWordTable(int wordTable) {
        this.wordTable = wordTable;
    }
}
