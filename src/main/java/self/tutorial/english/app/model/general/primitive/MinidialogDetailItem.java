/*
 * Persists one dialog line, with its actor, in table dial_d and links it in memory to the title
 * that loaded it, so the line can report its position in that title's item list.
 */
package self.tutorial.english.app.model.general.primitive;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

// item
@DatabaseTable(tableName = "dial_d")
public class MinidialogDetailItem extends MinidialogDetail {

    @DatabaseField(columnName = "sj", defaultValue = "")
    @JsonProperty(value = "sj")
    protected String actor;

    /**
     * Neither persisted nor serialized; MinidialogDetailTitle.getItems sets it.
     */
    @JsonIgnore
    protected MinidialogDetailTitle parent;


    public MinidialogDetailItem() {
        super();
    }


    public void setActor(String actor) {
        this.actor = actor;
    }


    public String getActor() {
        return actor == null ? "" : actor;
    }


    public void setParent(MinidialogDetailTitle parent) {
        this.parent = parent;
    }


    public MinidialogDetailTitle getParent() {
        return parent;
    }


    public boolean isFirstItem() {
        return parent != null && parent.getItems().indexOf(this) == 0;
    }


    /**
     * Compares the index with size minus one: the third of three items is at index 2, which equals
     * 3 - 1. With no parent the result is false.
     */
    public boolean isLastItem() {
        return parent != null && parent.getItems().indexOf(this) == (parent.getItems().size() - 1);
    }
}
