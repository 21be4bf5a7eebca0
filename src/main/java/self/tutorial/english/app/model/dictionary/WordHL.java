/*
 * Word row mapped to the word_h_l table; all behaviour comes from DictWord.
 */
package self.tutorial.english.app.model.dictionary;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "word_h_l")
public class WordHL extends DictWord
{

}
