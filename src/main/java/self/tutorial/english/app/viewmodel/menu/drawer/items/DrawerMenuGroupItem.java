package self.tutorial.english.app.viewmodel.menu.drawer.items;

import self.tutorial.english.app.viewmodel.menu.DrawerMenuController;

/**
 * Adds no state or behaviour of its own. Both constructors pass their arguments unchanged to
 * DrawerMenuDefaultItem.
 */
public class DrawerMenuGroupItem extends DrawerMenuDefaultItem
{
    
    /**
     * The constructor identifies all menu properties
     * @param parent             {@link DrawerMenuController}
     * @param id               int value which is identifier of the menu item
     * @param layoutResourceId int value which is resource id of the item view layout
     * @param iconResourceId   int value which is resource id of the item icon
     * @param titleResourceId  int value which is resource id of the item title
     * @param checkable        boolean value which clarify - should item be checked after click
     * @param clickable        boolean value which clarify - should item have onClick reaction
     */
    public DrawerMenuGroupItem(DrawerMenuController parent, int id, int layoutResourceId, int iconResourceId, int titleResourceId, boolean checkable, boolean clickable)
    {
        super(parent, id, layoutResourceId, iconResourceId, titleResourceId, checkable, clickable);
    }

    /**
     * The constructor identifies all menu properties. Uses default layout
     * @param parent             {@link DrawerMenuController}
     * @param iconResourceId   int value which is resource id of the item icon
     * @param titleResourceId  int value which is resource id of the item title
     * @param checkable        boolean value which clarify - should item be checked after click
     * @param clickable        boolean value which clarify - should item have onClick reaction
     */
    public DrawerMenuGroupItem(DrawerMenuController parent, int id, int iconResourceId, int titleResourceId, boolean checkable, boolean clickable)
    {
        // Default-layout overload. The row uses R.layout.menu_item_drawer, set in
        // DrawerMenuDefaultItem.
        super(parent, id, iconResourceId, titleResourceId, checkable, clickable);
    }

}
