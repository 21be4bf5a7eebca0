/*
 * Word row mapped to the word_m_o table; all behaviour comes from DictWord.
 */
package self.tutorial.english.app.model.dictionary;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "word_m_o")
public class WordMO extends DictWord
{

}
