/*
 * Persists one sentence-pattern item in table sp_d and keeps an in-memory link to the title that
 * loaded it.
 */
package self.tutorial.english.app.model.general.primitive;

import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonIgnore;

// item
@DatabaseTable(tableName = "sp_d")
public class SentencePatternDetailItem extends SentencePatternDetail {

    @JsonIgnore
    protected SentencePatternDetailTitle parent;

    public SentencePatternDetailItem() {
        super();
    }


    public void setParent(SentencePatternDetailTitle parent) {
        this.parent = parent;
    }


    public SentencePatternDetailTitle getParent() {
        return parent;
    }


    /**
     * Requires a parent, as set by SentencePatternDetailTitle.getItems, and is true when this item
     * is at index 0.
     */
    public boolean isFirstItem() {
        return parent.getItems().indexOf(this) == 0;
    }
}
