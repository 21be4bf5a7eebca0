package self.tutorial.english.app.model.dictionary;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import self.tutorial.english.app.enums.EDictionaryType;
import self.tutorial.english.app.service.ContentService;

/**
 * Row of inner_homonyms. Translates are not a column; they are fetched through ContentService on
 * demand.
 */
@DatabaseTable(tableName = "inner_homonyms")
public class HomonymInner extends DictElement
{

    @DatabaseField(columnName = "number")
    private String number;

    @DatabaseField
    private String comment;

    @DatabaseField(columnName = "definition_id")
    private int definitionId;

    private List<Translate> translates;

    public HomonymInner()
    {
    }

    public int getDefinitionId()
    {
        return definitionId;
    }

    public void setDefinitionId(int definitionId)
    {
        this.definitionId = definitionId;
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
     * Gets the value of comment
     *
     * @return the value of comment
     */
    public String getComment()
    {
        return this.comment;
    }

    /**
     * Sets the value of comment
     *
     * @param comment Value to assign to this.comment
     */
    public void setComment(String comment)
    {
        this.comment = comment;
    }

    /**
     * Queried only while the field is null. Once a list is set, by this call or by setTranslates,
     * it is returned as is, whatever type is passed.
     */
    public List<Translate> getTranslates(EDictionaryType type)
    {
        if (translates == null)
        {
            translates = ContentService.get().getTranslates(type, this);

            // A null result is not cached, so the next call queries again. Each translate then
            // loads its variants and examples.
            if (translates != null)
            {
                for (Translate item : translates)
                {
                    item.load(type);
                }
            }
        }
        return translates;
    }

    public void setTranslates(List<Translate> translates)
    {
        this.translates = translates;
    }

    @Override
    public void load(EDictionaryType type)
    {
        getTranslates(type);
    }

}
