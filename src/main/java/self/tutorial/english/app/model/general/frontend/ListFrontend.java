/*
 * Abstract frontend holding an in-memory list of Primitive models; the list is excluded from JSON
 * and, having no DatabaseField, is not stored.
 */
package self.tutorial.english.app.model.general.frontend;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

import self.tutorial.english.app.model.general.FrontEnd;
import self.tutorial.english.app.model.general.Primitive;

public abstract class ListFrontend extends FrontEnd {

    @JsonIgnore
    protected List<Primitive> models;

    public List getModels() {
        return models;
    }

    public void setModels(List models) {
        this.models = models;
    }

}
