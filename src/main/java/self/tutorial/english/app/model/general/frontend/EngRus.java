/*
 * Persists an English–Russian text screen in table "enru", adding number and options visibility to
 * the text flags of FrontEndText. On update it merges display flags from the stored row with those
 * in memory before writing, and deletion also removes its EngRusDetail rows.
 */
package self.tutorial.english.app.model.general.frontend;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonProperty;

import self.tutorial.english.app.model.general.primitive.EngRusDetail;
import self.tutorial.english.app.model.transaction.Transaction;
import self.tutorial.english.app.reflection.HierarchyAnnotation;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.DatabaseService;
import self.tutorial.english.app.viewmodel.fragment.FragmentEngRus;

@DatabaseTable(tableName = "enru")
@HierarchyAnnotation(fragments = FragmentEngRus.class, type = "engrus")
public class EngRus extends FrontEndText {

    @DatabaseField(columnName = "nv")
    @JsonProperty("nv")
    protected boolean numberVisible;

    /**
     * Column default is true.
     */
    @DatabaseField(columnName = "ov", defaultValue = "true")
    @JsonProperty("ov")
    protected boolean optionsVisible;

    public boolean isNumberVisible() {
        return numberVisible;
    }

    public void setNumberVisible(boolean numberVisible) {
        this.numberVisible = numberVisible;
    }

    public boolean isOptionsVisible() {
        return optionsVisible;
    }

    public void setOptionsVisible(boolean optionsVisible) {
        this.optionsVisible = optionsVisible;
    }

    /**
     * Flips the value in memory only; it reaches the database on a later update.
     */
    public void toggleOptionsVisible() {
        optionsVisible = !optionsVisible;
    }

    @Override
    protected boolean updateSpecial(Transaction transaction) {
        try {
            Dao dao = DatabaseService.get().resolveDao(this.getClass());
            // Saved row, used as the source for the flags the stored state decides.
            EngRus rus = (EngRus) dao.queryForId(id);

            // Card translate button visibility always comes from the stored row.
            setCardTranslateButtonVisible(rus.isCardTranslateButtonVisible());

            // Button and options visibility are copied only when both the stored and the in-memory
            // rows show the options menu; otherwise the in-memory values are written as they are.
            if (rus.isOptionsControlMenuVisible() && isOptionsControlMenuVisible()) {
                setTranslateButtonVisible(rus.isTranslateButtonVisible());
                setConstructorButtonVisible(rus.isConstructorButtonVisible());

                // Inside this branch the menu flag is true, so the result is false when options
                // are hidden in memory and the stored value otherwise; e.g. in memory true and
                // stored false gives false.
                setOptionsVisible(
                        !isOptionsVisible()
                                ? false
                                : !isOptionsControlMenuVisible()
                                    ? true
                                    : rus.isOptionsVisible()
                );
            }

            setModifyDate(transaction.getTimestamp());
            dao.update(this);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean delete() {
        // The base delete result is ignored; returns whether EngRusDetail rows were removed.
        super.delete();
        return ContentService.get().deleteDetails(this, EngRusDetail.class);
    }
}
