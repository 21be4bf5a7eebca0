/*
 * Menu entry mapped to the "subj" table, adding nothing to MenuItem.
 */
package self.tutorial.english.app.model.menu;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable (tableName = "subj")
public class DrawerMenuItem extends MenuItem {
}
