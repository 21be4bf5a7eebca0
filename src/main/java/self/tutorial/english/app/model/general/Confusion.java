/*
 * Binds EHModel, unchanged, to the conf database table, adding nothing else.
 */
package self.tutorial.english.app.model.general;

import com.j256.ormlite.table.DatabaseTable;

import self.tutorial.english.app.model.EHModel;

@DatabaseTable(tableName = "conf")
public class Confusion extends EHModel{


}
