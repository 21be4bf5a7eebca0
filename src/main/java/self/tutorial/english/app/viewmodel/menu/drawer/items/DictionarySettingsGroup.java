/*
 * Defines a drawer menu group whose only own setting is its title, taken from the dictionary
 * settings string resource; everything else comes from DrawerMenuGroup.
 */
package self.tutorial.english.app.viewmodel.menu.drawer.items;

import self.tutorial.english.R;
import self.tutorial.english.app.reflection.DrawerMenuItemAnnotation;
import self.tutorial.english.app.viewmodel.menu.DrawerMenuController;
import self.tutorial.english.app.viewmodel.menu.drawer.DrawerMenuGroup;

@DrawerMenuItemAnnotation
public class DictionarySettingsGroup extends DrawerMenuGroup
{

    /**
     * The default constructor for the class
     * @param parent {@link DrawerMenuController}
     */
    public DictionarySettingsGroup(DrawerMenuController parent)
    {
        super(parent);
        // Set after super(parent), so this title replaces any title the base constructor assigned.
        this.titleResourceId = R.string.menu_dictionary_settings;  
    }

}
