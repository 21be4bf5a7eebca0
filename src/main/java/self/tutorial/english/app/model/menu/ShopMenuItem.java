/*
 * Shop entry of the main menu, mapped to the "subj" table, with nothing added.
 */
package self.tutorial.english.app.model.menu;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable (tableName = "subj")
public class ShopMenuItem extends MainMenuItem {

}
