package self.tutorial.english.app.model.dictionaryjson;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Maps the JSON keys num, tr, ex and sense. number and sense read as "" when absent, and the lists
 * stay null.
 */
public class Translate
{

    @JsonProperty("num")
    private String number;

    @JsonProperty("tr")
    private List<TranslateVariant> variants;

    @JsonProperty("ex")
    private List<Example> examples;

    /**
     * With no name given, the JSON key is the field name sense.
     */
    @JsonProperty
    private String sense;

    public Translate()
    {
    }

    /**
     * Gets the value of number
     *
     * @return the value of number
     */
    public String getNumber()
    {
        return this.number == null ? "" : number;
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

    public List<TranslateVariant> getVariants()
    {
        return variants;
    }

    public void setVariants(List<TranslateVariant> translateVariants)
    {
        this.variants = translateVariants;
    }

    public List<Example> getExamples()
    {
        return examples;
    }

    public void setExamples(List<Example> examples)
    {
        this.examples = examples;
    }

    /**
     * Gets the value of sense
     *
     * @return the value of sense
     */
    public String getSense()
    {
        return this.sense == null ? "" : sense;
    }

    /**
     * Sets the value of sense
     *
     * @param argSense Value to assign to this.sense
     */
    public void setSense(String argSense)
    {
        this.sense = argSense;
    }

}
