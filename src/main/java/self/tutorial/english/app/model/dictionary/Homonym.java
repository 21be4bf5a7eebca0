/*
 * ORMLite row of the homonyms table holding a number string and its Definition children.
 * getDefinitions fetches those children through ContentService for a dictionary type and calls
 * load on each one, so asking for a homonym's definitions pulls in the subtree beneath them; load
 * just triggers that fetch.
 */
package self.tutorial.english.app.model.dictionary;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import self.tutorial.english.app.enums.EDictionaryType;
import self.tutorial.english.app.service.ContentService;

@DatabaseTable(tableName = "homonyms")
public class Homonym extends DictWordDetailElement
{

    @DatabaseField(columnName = "number")
    private String number;

    /**
     * Not a database column. Null means the definitions have not been fetched yet.
     */
    private List<Definition> definitions;

    public Homonym()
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

    public List<Definition> getDefinitions(EDictionaryType type)
    {
        // Only the first successful fetch is kept, so a later call with another type still returns
        // the first list. A null result from ContentService leaves the field null, and the next
        // call queries again.
        if (definitions == null)
        {
            definitions = ContentService.get().getDefinitions(type, this);

            if (definitions != null)
            {
                for (Definition item : definitions)
                {
                    item.load(type);
                }
            }
        }
        return definitions;
    }

    public void setDefinitions(List<Definition> definitions)
    {
        this.definitions = definitions;
    }

    @Override
    public void load(EDictionaryType type)
    {
        getDefinitions(type);
    }

}
