package self.tutorial.english.app.model.dictionaryjson;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One translation variant of a JSON translate: the key text.
 */
public class TranslateVariant {

    @JsonProperty("text")
    private String text;

    public TranslateVariant() {
    }

    public String getText() {
        return text;
    }
}
