/*
 * Word row mapped to the word_p_s table; all behaviour comes from DictWord.
 */
package self.tutorial.english.app.model.dictionary;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "word_p_s")
public class WordPS extends DictWord
{

}
