/*
 * Word row mapped to the word_a_d table; all behaviour comes from DictWord.
 */
package self.tutorial.english.app.model.dictionary;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "word_a_d")
public class WordAD extends DictWord
{

}
