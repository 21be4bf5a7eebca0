package self.tutorial.english.app.model.dictionaryjson;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One usage example of a JSON translate: the keys text (English) and tr (its translation).
 */
public class Example {

    @JsonProperty("text")
    private String text;

    @JsonProperty("tr")
    private String translate;

    public Example() {
    }

    public String getText() {
        return text;
    }

    public String getTranslate() {
        return translate;
    }
}
