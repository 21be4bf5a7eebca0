package self.tutorial.english.app.model.transaction;

import android.database.sqlite.SQLiteDatabase;

import org.codehaus.jackson.annotate.JsonProperty;

import java.util.List;

/**
 * One SQL statement from a subject load line, {"q": sql, "p": [params]}. The params are bound to
 * the statement's placeholders in order; without them the statement runs as it is.
 */
public class SimpleTransaction {

    @JsonProperty("q")
    private String query;

    @JsonProperty("p")
    private List<Object> params;

    public SimpleTransaction() {
    }

    /**
     * Runs the statement on db. Errors, a constraint violation included, reach the caller.
     */
    public void execute(SQLiteDatabase db) {
        if (params == null) {
            db.execSQL(query);
        } else {
            db.execSQL(query, params.toArray());
        }
    }
}
