package self.tutorial.english.app.model.dictionaryjson;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Root of a word's JSON detail: the keys def (definitions of the word itself) and hom (numbered
 * homonyms, each with its own definitions). Either list may be absent and stays null.
 */
public class WordDetailJson {

    @JsonProperty("def")
    private List<Definition> definitions;

    @JsonProperty("hom")
    private List<Homonym> homonyms;

    public WordDetailJson() {
    }

    public List<Definition> getDefinitions() {
        return definitions;
    }

    public List<Homonym> getHomonyms() {
        return homonyms;
    }
}
