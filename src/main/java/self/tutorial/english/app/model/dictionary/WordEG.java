/*
 * Word row mapped to the word_e_g table; all behaviour comes from DictWord.
 */
package self.tutorial.english.app.model.dictionary;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "word_e_g")
public class WordEG extends DictWord
{

}
