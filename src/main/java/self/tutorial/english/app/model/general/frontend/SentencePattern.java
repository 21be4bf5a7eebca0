/*
 * Persists a sentence-pattern text in table sp with two boolean flags, wvc and wv, both defaulting
 * to true in the table. On update it reloads the stored row and keeps some button-visibility
 * settings from that row over the incoming values, then writes itself back. On delete it removes
 * the entity and then its SentencePatternDetailTitle details.
 */
package self.tutorial.english.app.model.general.frontend;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonProperty;

import self.tutorial.english.app.model.general.primitive.SentencePatternDetailTitle;
import self.tutorial.english.app.model.transaction.Transaction;
import self.tutorial.english.app.reflection.HierarchyAnnotation;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.DatabaseService;
import self.tutorial.english.app.viewmodel.fragment.FragmentSentencePattern;

@DatabaseTable(tableName = "sp")
@HierarchyAnnotation(fragments = FragmentSentencePattern.class, type = "sentences")
public class SentencePattern extends FrontEndText {
    @DatabaseField(columnName = "wvc", defaultValue = "true")
    @JsonProperty(value = "wvc")
    protected boolean changeWordsVisible;
    @DatabaseField(columnName = "wv", defaultValue = "true")
    @JsonProperty(value = "wv")
    protected boolean wordsVisible;


    public void setWordsVisible(boolean wordsVisible) {
        this.wordsVisible = wordsVisible;
    }


    public boolean isWordsVisible() {
        return wordsVisible;
    }


    /**
     * Flips wordsVisible, not the changeWordsVisible field, and only in memory until the row is
     * saved.
     */
    public void changeWordsVisible() {
        wordsVisible = !wordsVisible;
    }


    public void setChangeWordsVisible(boolean changeWordsVisible) {
        this.changeWordsVisible = changeWordsVisible;
    }


    public boolean isChangeWordsVisible() {
        return changeWordsVisible;
    }


    /**
     * Reloads the stored row by id. A missing row makes queryForId return null, the next call then
     * throws, and the catch prints the exception and returns false.
     */
    @Override
    protected boolean updateSpecial(Transaction modifyTime) {
        boolean isSuccess = false;
        try {
            Dao<SentencePattern, Integer> dao = DatabaseService.get().resolveDao(this.getClass());

            SentencePattern that = dao.queryForId(id);
            setCardTranslateButtonVisible(that.isCardTranslateButtonVisible());

            // Translate and constructor visibility come from the stored row only when both copies
            // have the options control menu visible; otherwise this instance's own values are
            // written.
            if (that.isOptionsControlMenuVisible() && isOptionsControlMenuVisible()) {
                setTranslateButtonVisible(that.isTranslateButtonVisible());
                setConstructorButtonVisible(that.isConstructorButtonVisible());
            }

            setModifyDate(modifyTime.getTimestamp());
            dao.update(this);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }


    /**
     * The result reflects only the details deletion, because the value returned by super.delete()
     * is not used.
     */
    @Override
    public boolean delete() {
        super.delete();
        return ContentService.get().deleteDetails(this, SentencePatternDetailTitle.class);
    }
}
