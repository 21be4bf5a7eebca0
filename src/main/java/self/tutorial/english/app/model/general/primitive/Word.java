/*
 * Stores one vocabulary entry in the "word" table. The entry has up to three English forms, two
 * transcriptions, separate checked flags for each direction and a mode, and every field has a
 * short JSON name. Checked state for ENG and RUS is kept in this class, and all other modes fall
 * through to the parent. Both the spoken text and the constructor phrase are built from the
 * English forms that are not empty. save writes through the DAO, and updateSpecial merges an
 * incoming record with the progress already stored for that row.
 */
package self.tutorial.english.app.model.general.primitive;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import org.codehaus.jackson.annotate.JsonProperty;

import self.tutorial.english.app.enums.ESecondLevelMode;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.transaction.Transaction;
import self.tutorial.english.app.service.DatabaseService;

@DatabaseTable (tableName = "word")
public class Word extends Primitive {

    // The string getters below return "" for a null field, so callers can test isEmpty without
    // checking for null first.
    @JsonProperty(value = "n1")
    @DatabaseField (columnName = "n1", defaultValue = "")
    protected String eng2;

    @JsonProperty(value = "n2")
    @DatabaseField (columnName = "n2", defaultValue = "")
    protected String eng3;

    @JsonProperty(value = "t1")
    @DatabaseField (columnName = "t1", defaultValue = "")
    protected String transcription;

    @JsonProperty(value = "t2")
    @DatabaseField (columnName = "t2", defaultValue = "")
    protected String transcription2;

    // Separate learning flags for each direction, read and written through setChecked and
    // isChecked for ENG and RUS.
    @DatabaseField protected boolean checkedEng = false;
    @DatabaseField protected boolean checkedRus = false;

    // save replaces this with swipeMode when swiped is set, and updateSpecial keeps the value from
    // the stored row.
    @DatabaseField (defaultValue = "2") protected int mode = 2;

    public void setEng2(String eng2) {
        this.eng2 = eng2;
    }

    public String getEng2() {
        return eng2 == null ? "" : eng2;
    }

    public void setEng3(String eng3) {
        this.eng3 = eng3;
    }

    public String getEng3() {
        return eng3 == null ? "" : eng3;
    }

    public void setTranscription(String transcription) {
        this.transcription = transcription;
    }

    public String getTranscription() {
        return transcription == null ? "" : transcription;
    }

    public void setTranscription2(String transcription2) {
        this.transcription2 = transcription2;
    }

    public String getTranscription2() {
        return transcription2 == null ? "" : transcription2;
    }

    public void setCheckedEng(boolean checkedEng) {
        this.checkedEng = checkedEng;
    }

    public boolean isCheckedEng() {
        return checkedEng;
    }

    public void setCheckedRus(boolean checkedRus) {
        this.checkedRus = checkedRus;
    }

    public boolean isCheckedRus() {
        return checkedRus;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    // ENG and RUS change only this class's own flags, while ALL, DEFAULT and any other mode go to
    // the parent's checked state, so the two stores never affect each other.
    @Override
    public void setChecked(ESecondLevelMode mode, boolean checked) {
        switch (mode) {
            case ALL:
                super.setChecked(mode, checked); break;
            case ENG:
                checkedEng = checked; break;
            case RUS:
                checkedRus = checked; break;
            case DEFAULT:
                super.setChecked(mode, checked); break;
            default:
                super.setChecked(mode, checked); break;
        }
    }

    @Override
    public boolean isChecked(ESecondLevelMode mode) {
        switch (mode) {
            case ALL:
                return super.isChecked(mode);
            case ENG:
                return isCheckedEng();
            case RUS:
                return isCheckedRus();
            case DEFAULT:
                return super.isChecked(mode);
            default:
                return super.isChecked(mode);
        }
    }

    // The full modes join the non-empty English forms with ". ", so eng "run", eng2 "" and eng3
    // "ran" give "run. ran"; ENG and RUS both speak getEng() alone.
    @Override
    public String getSpeakerValue(ESecondLevelMode mode) {
        switch (mode) {
            case ALL:
                return getEng()
                        + (getEng2().isEmpty() ? "" : (". " + getEng2()))
                        + (getEng3().isEmpty() ? "" : (". " + getEng3()));
            case ENG:
                return getEng();
            case RUS:
                return getEng();
            case DEFAULT:
                return getEng()
                        + (getEng2().isEmpty() ? "" : (". " + getEng2()))
                        + (getEng3().isEmpty() ? "" : (". " + getEng3()));
            default:
                return getEng()
                        + (getEng2().isEmpty() ? "" : (". " + getEng2()))
                        + (getEng3().isEmpty() ? "" : (". " + getEng3()));
        }
    }

    // swipeMode is copied into mode before the write so that the stored row carries it;
    // createOrUpdate inserts or updates by id, and an SQLException is printed and reported as
    // false.
    @Override
    public boolean save() {
        try {
            if (swiped)
                mode = swipeMode;
            DatabaseService.get().resolveDao(this.getClass()).createOrUpdate(this);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Joins the forms the same way as the full spoken value but with single spaces, so the example
    // above gives "run ran".
    @Override
    public String getConstructorPhrase() {
        return getEng()
                + (getEng2().isEmpty() ? "" : (" " + getEng2()))
                + (getEng3().isEmpty() ? "" : (" " + getEng3()));
    }

    // Keeps local progress: the row is reloaded by id, and its checked flags and mode overwrite
    // the incoming values before the update, while the modify date comes from the transaction
    // timestamp. If no row has this id, word is null, so the exception that follows is caught and
    // false is returned, like any other failure.
    @Override
    protected boolean updateSpecial(Transaction transaction) {
        try {
            Dao dao = DatabaseService.get().resolveDao(this.getClass());
            Word word = (Word) dao.queryForId(id);
            setCheckedEng(word.isCheckedEng());
            setCheckedRus(word.isCheckedRus());
            setMode(word.getMode());
            setModifyDate(transaction.getTimestamp());
            dao.update(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isConstructorKeyboard() {
        return true;
    }
}
