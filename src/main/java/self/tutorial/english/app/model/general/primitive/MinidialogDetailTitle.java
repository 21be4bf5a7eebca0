/*
 * Represents the title row of a minidialog in table dial_d. It lazily loads its item rows and
 * treats itself together with those items as one unit for emptiness checks and forced display, and
 * titles report themselves inactive.
 */
package self.tutorial.english.app.model.general.primitive;

import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.service.ContentService;

@DatabaseTable(tableName = "dial_d")
public class MinidialogDetailTitle extends MinidialogDetail {

    @JsonIgnore
    private List<MinidialogDetailItem> items;

    public MinidialogDetailTitle() {
        super();
    }


    /**
     * Loads once and caches the list, and gives each loaded item this title as its parent. Later
     * calls return the cached list without reloading.
     */
    public List<MinidialogDetailItem> getItems() {
        if (items == null) {
            items = ContentService.get().getMinidialogItems(this);
            for (MinidialogDetailItem item : items) {
                item.setParent(this);
            }
        }
        return items;
    }


    /**
     * Empty only when the title and every item lack English text. It reads the items field
     * directly, so getItems must have run first.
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


    /**
     * Applies the flag to the title and then to each cached item.
     */
    @Override
    public void setShowEngRusForce(boolean force) {
        super.setShowEngRusForce(force);
        for (MinidialogDetailItem item : items) {
            item.setShowEngRusForce(force);
        }
    }

    @Override
    public boolean isActive() {
        return false;
    }
}
