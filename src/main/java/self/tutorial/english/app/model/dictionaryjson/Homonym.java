/*
 * Jackson-bound homonym entry of the JSON dictionary: the numRB key holds its number and def holds
 * its list of definitions.
 */
package self.tutorial.english.app.model.dictionaryjson;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class Homonym
{

    @JsonProperty("numRB")
    private String number;

    @JsonProperty("def")
    private List<Definition> definitions;

    public Homonym()
    {
    }

    public String getNumber()
    {
        // Null becomes "" and any other value is trimmed, so " 2 " gives "2". The number getters
        // of the JSON translate and inner homonym types do not trim.
        return number == null ? "" : this.number.trim();
    }

    public void setNumber(String argNumber)
    {
        this.number = argNumber;
    }

    public List<Definition> getDefinitions()
    {
        return definitions;
    }

    public void setDefinitions(List<Definition> definitions)
    {
        this.definitions = definitions;
    }

}
