/*
 * Represents the title row of a sentence pattern in table sp_d. It lazily loads its items and
 * counts them in its emptiness checks, and titles report themselves inactive.
 */
package self.tutorial.english.app.model.general.primitive;

import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.service.ContentService;

@DatabaseTable(tableName = "sp_d")
public class SentencePatternDetailTitle extends SentencePatternDetail {

    @JsonIgnore
    private List<SentencePatternDetailItem> items;

    public SentencePatternDetailTitle() {
        super();
    }


    /**
     * Loaded once and cached; each item gets this title as its parent so that its position queries
     * work.
     */
    public List<SentencePatternDetailItem> getItems() {
        if (items == null) {
            items = ContentService.get().getSentencePatternItems(this);
            for (SentencePatternDetailItem item : items) {
                item.setParent(this);
            }
        }
        return items;
    }


    /**
     * False as soon as the title or any item has English text. It iterates the items field, so
     * getItems must have been called first.
     */
    @Override
    public boolean isEngEmpty() {
        if (!getEng().isEmpty()) {
            return false;
        }

        for (Primitive item : items) {
            if (!item.isEngEmpty()) {
                return false;
            }
        }
        return true;
    }


    @Override
    public boolean isRusEmpty() {
        if (!getRus().isEmpty()) {
            return false;
        }
        for (Primitive item : items) {
            if (!item.isRusEmpty()) {
                return false;
            }
        }
        return true;
    }


    @Override
    public boolean isActive() {
        return false;
    }
}
