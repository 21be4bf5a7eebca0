/*
 * Word row mapped to the word_a_z table for the idioms dictionary. The constructor tags it as
 * EDictionaryType.IDIOMS, and it reports that table name and index 1.
 */
package self.tutorial.english.app.model.dictionary;

import com.j256.ormlite.table.DatabaseTable;

import self.tutorial.english.app.enums.EDictionaryType;

@DatabaseTable(tableName = "word_a_z")
public class IdiomWord extends DictWord
{

    public IdiomWord()
    {
        type = EDictionaryType.IDIOMS;
    }

    @Override
    public String getTable()
    {
        return "word_a_z";
    }

    @Override
    public int getTableIndex()
    {
        return 1;
    }
}
