/*
 * Persists a frontend holding raw HTML in table "html", displayed by FragmentHtml.
 */
package self.tutorial.english.app.model.general.frontend;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonProperty;

import self.tutorial.english.app.model.general.FrontEnd;
import self.tutorial.english.app.reflection.HierarchyAnnotation;
import self.tutorial.english.app.viewmodel.fragment.FragmentHtml;

@DatabaseTable(tableName = "html")
@HierarchyAnnotation(fragments = FragmentHtml.class, type = "html")
public class HtmlPage extends FrontEnd {

    @DatabaseField(columnName = "hl", defaultValue = "")
    @JsonProperty("hl")
    protected String html;

    public String getHtml() {
        // Null becomes an empty string, so callers get a non-null value even for rows stored
        // without HTML.
        return html == null ? "" : html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

}
