package self.tutorial.english.app.model.dictionaryjson;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Maps the JSON keys numR and trn. A missing number reads as "" and is not trimmed, but a missing
 * translates list stays null.
 */
public class HomonymInner
{

    @JsonProperty("numR")
    private String number;

    @JsonProperty("trn")
    private List<Translate> translates;

    public HomonymInner()
    {
    }

    /**
     * Gets the value of number
     *
     * @return the value of number
     */
    public String getNumber()
    {
        return number == null ? "" : this.number;
    }

    /**
     * Sets the value of number
     *
     * @param argNumber Value to assign to this.number
     */
    public void setNumber(String argNumber)
    {
        this.number = argNumber;
    }

    public List<Translate> getTranslates()
    {
        return translates;
    }

    public void setTranslates(List<Translate> definitions)
    {
        this.translates = definitions;
    }

}
