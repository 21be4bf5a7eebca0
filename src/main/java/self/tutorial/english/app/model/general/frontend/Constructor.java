/*
 * Persists the state of a constructor screen in table "cstr": which item of the in-memory models
 * list is current, and whether parts are shown. getCurrent reads models through currentIndex, so
 * models must be loaded and the index valid before it is called. On update, the index is taken
 * from the stored row rather than from memory.
 */
package self.tutorial.english.app.model.general.frontend;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

import self.tutorial.english.app.model.general.primitive.ConstructorDetail;
import self.tutorial.english.app.model.transaction.Transaction;
import self.tutorial.english.app.reflection.HierarchyAnnotation;
import self.tutorial.english.app.service.DatabaseService;
import self.tutorial.english.app.viewmodel.fragment.FragmentConstructor;

@DatabaseTable(tableName = "cstr")
@HierarchyAnnotation(fragments = FragmentConstructor.class, type = "constructors")
public class Constructor extends ListFrontend {

    /**
     * Stored in the database but left out of JSON; -1 means there is no current item.
     */
    @DatabaseField
    @JsonIgnore
    protected int currentIndex = 0;

    @DatabaseField(columnName = "psv")
    @JsonProperty("psv")
    protected boolean partsVisible;

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Returns null only for -1; any other index is cast to ConstructorDetail, so each element of
     * models is expected to be one.
     */
    public ConstructorDetail getCurrent() {
        if (currentIndex != -1)
            return (ConstructorDetail) models.get(currentIndex);
        else
            return null;
    }

    public boolean isPartsVisible() {
        return partsVisible;
    }

    public void setPartsVisible(boolean partsVisible) {
        this.partsVisible = partsVisible;
    }

    @Override
    protected boolean updateSpecial(Transaction transaction) {
        try {
            Dao dao = DatabaseService.get().resolveDao(this.getClass());
            // Reloads this row by id to read the values already saved.
            Constructor rus = (Constructor) dao.queryForId(id);

            // The stored index overwrites the in-memory one, so a setCurrentIndex call made before
            // update is not written through this path.
            setCurrentIndex(rus.getCurrentIndex());

            setModifyDate(transaction.getTimestamp());
            dao.update(this);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
