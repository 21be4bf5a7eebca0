/*
 * Main-menu entry mapped to the "subj" table, with no members of its own.
 */
package self.tutorial.english.app.model.menu;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable (tableName = "subj")
public class MainMenuItem extends MenuItem {

}
