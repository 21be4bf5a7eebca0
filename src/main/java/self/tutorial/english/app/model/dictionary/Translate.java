/*
 * ORMLite row of the translations table, linked by id to an inner homonym and a definition, and
 * carrying a number and a sense. Its TranslateVariant and Example children are not columns. Each
 * getter fetches its list through ContentService for the given dictionary type on first use, calls
 * load on every child, and caches the list. load fetches variants first and then examples, so one
 * call fills both branches below this translation.
 */
package self.tutorial.english.app.model.dictionary;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import self.tutorial.english.app.enums.EDictionaryType;
import self.tutorial.english.app.service.ContentService;

@DatabaseTable(tableName = "translations")
public class Translate extends DictElement
{

    @DatabaseField(columnName = "inner_homonym_id")
    protected int homonymId;

    @DatabaseField(columnName = "number")
    private String number;

    @DatabaseField(columnName = "sense")
    private String sense;

    @DatabaseField(columnName = "definition_id")
    private int definitionId;

    /**
     * Cached child lists. Null means not fetched yet; once filled, a list is returned unchanged
     * even when a different dictionary type is passed later.
     */
    private List<TranslateVariant> variants;

    private List<Example> examples;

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
        return this.number;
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

    /**
     * Gets the value of sense
     *
     * @return the value of sense
     */
    public String getSense()
    {
        return this.sense;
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

    public int getHomonymId()
    {
        return homonymId;
    }

    public void setHomonymId(int homonymId)
    {
        this.homonymId = homonymId;
    }

    public int getDefinitionId()
    {
        return definitionId;
    }

    public void setDefinitionId(int definitionId)
    {
        this.definitionId = definitionId;
    }

    public List<TranslateVariant> getVariants(EDictionaryType type)
    {
        if (variants == null)
        {
            // A null result is not cached, so every later call queries again. An empty list,
            // however, is cached and ends further queries.
            variants = ContentService.get().getTranslateVariants(type, this);

            if (variants != null)
            {
                for (TranslateVariant item : variants)
                {
                    item.load(type);
                }
            }
        }
        return variants;
    }

    /**
     * Assigning a non-null list skips the lazy fetch. The items given here are not loaded.
     */
    public void setVariants(List<TranslateVariant> translateVariants)
    {
        this.variants = translateVariants;
    }

    public List<Example> getExamples(EDictionaryType type)
    {
        if (examples == null)
        {
            // Same rule as for variants: a null result is retried on the next call, and any list
            // returned is cached and its items loaded.
            examples = ContentService.get().getExamples(type, this);

            if (examples != null)
            {
                for (Example item : examples)
                {
                    item.load(type);
                }
            }
        }
        return examples;
    }

    public void setExamples(List<Example> examples)
    {
        this.examples = examples;
    }

    @Override
    public void load(EDictionaryType type)
    {
        // Both branches are fetched eagerly here. Calling the getters afterwards returns the
        // cached lists without touching ContentService.
        getVariants(type);
        getExamples(type);
    }

}
