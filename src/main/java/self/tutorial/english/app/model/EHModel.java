/*
 * Base class for records that are stored through ORMLite and mapped to JSON: an id, name,
 * description, parent id and a local modification time. Each persistence method looks up the DAO
 * for the object's runtime subclass through DatabaseService. Each one catches any exception,
 * prints it and returns false, so callers only get a success flag. update chooses between a plain
 * createOrUpdate and the overridable updateSpecial hook, based on the first-start preference and
 * on whether a row with this id already exists.
 */
package self.tutorial.english.app.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

import self.tutorial.english.app.model.transaction.Transaction;
import self.tutorial.english.app.service.DatabaseService;
import self.tutorial.english.app.service.PreferenceService;

public abstract class EHModel {

    /**
     * Primary key, also sent in JSON as "id". update uses it to check whether a stored row already
     * exists.
     */
    @DatabaseField(id = true)
    @JsonProperty("id")
    protected int id;
    @DatabaseField(columnName = "nm")
    @JsonProperty("nm")
    protected String name;
    @DatabaseField(columnName = "dc", defaultValue = "")
    @JsonProperty("dc")
    protected String description;
    @DatabaseField(columnName = "pn", defaultValue = "0")
    @JsonProperty("pn")
    protected int parentId;
    /**
     * Left out of JSON. It stays at the column default 0 until save stamps it with the current
     * time in milliseconds, and modified() reads it.
     */
    @DatabaseField(defaultValue = "0")
    @JsonIgnore
    protected long modifyDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Never returns null: a missing name reads as "". getSmallTitle relies on this before it
     * checks the length.
     */
    public String getName() {
        if (name == null) {
            return "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Same null-to-"" rule as getName.
     */
    public String getDescription() {
        if (description == null) {
            return "";
        }
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    /**
     * Names over 20 characters are cut to the first 20 plus "...". For example, a 25-character
     * name becomes 23 characters. A missing name gives "", as in getName.
     */
    public String getSmallTitle() {
        String res = getName();
        if (res.length() > 20) {
            res = res.substring(0, 20) + "...";
        }
        return res;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    /**
     * True only once modifyDate is positive, either from save or from setModifyDate. New rows
     * default to 0.
     */
    public boolean modified() {
        return modifyDate > 0;
    }

    /**
     * Stamps modifyDate before calling the DAO, so the in-memory timestamp changes even when
     * dao.update throws and false is returned.
     */
    public boolean save() {
        try {
            modifyDate = new Date().getTime();
            Dao dao = DatabaseService.get().resolveDao(this.getClass());
            dao.update(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * createIfNotExists leaves an existing row with the same id as it is. Unlike save, it does not
     * stamp modifyDate.
     */
    public boolean insert(Transaction transaction) {
        try {
            Dao dao = DatabaseService.get().resolveDao(this.getClass());
            dao.createIfNotExists(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * On first start, or when no stored row has this id, the object is written directly with
     * createOrUpdate. Otherwise an existing row is handed to updateSpecial, so subclasses decide
     * how it is handled.
     */
    public boolean update(Transaction transaction) {
        try {
            Dao dao = DatabaseService.get().resolveDao(this.getClass());
            if (PreferenceService.get().isFirstStart()) {
                dao.createOrUpdate(this);
                return true;
            }
            EHModel obj = (EHModel) dao.queryForId(id);
            if (obj == null) {
                dao.createOrUpdate(this);
                return true;
            }
            return updateSpecial(transaction);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The default just overwrites the stored row with this object. Subclasses can override it
     * because it is protected.
     */
    protected boolean updateSpecial(Transaction transaction) {
        try {
            Dao dao = DatabaseService.get().resolveDao(this.getClass());
            dao.createOrUpdate(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean delete() {
        try {
            Dao dao = DatabaseService.get().resolveDao(this.getClass());
            dao.delete(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
