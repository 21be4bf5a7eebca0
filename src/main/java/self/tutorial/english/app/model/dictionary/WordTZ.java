/*
 * Word row mapped to the word_t_z table; all behaviour comes from DictWord.
 */
package self.tutorial.english.app.model.dictionary;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "word_t_z")
public class WordTZ extends DictWord
{

}
