package self.tutorial.english.app.viewmodel.menu.drawer.items;

import self.tutorial.english.R;
import self.tutorial.english.app.viewmodel.menu.DrawerMenuController;
import self.tutorial.english.app.viewmodel.menu.drawer.DrawerMenuItem;

/**
 * Plain drawer item. Every property is given to the constructor, and none is derived later.
 */
public class DrawerMenuDefaultItem extends DrawerMenuItem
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
    public DrawerMenuDefaultItem(DrawerMenuController parent, int id, int layoutResourceId, int iconResourceId, int titleResourceId, boolean checkable, boolean clickable)
    {
        // The fields are assigned after super(parent), so they overwrite any value
        // DrawerMenuItem's constructor gave them.
        super(parent);
        this.id = id;
        this.layoutResourceId = layoutResourceId;
        this.iconResourceId = iconResourceId;
        this.titleResourceId = titleResourceId;
        this.checkable = checkable;
        this.clickable = clickable;
    }

    /**
     * The constructor identifies all menu properties. Uses default layout
     * @param parent             {@link DrawerMenuController}
     * @param iconResourceId   int value which is resource id of the item icon
     * @param titleResourceId  int value which is resource id of the item title
     * @param checkable        boolean value which clarify - should item be checked after click
     * @param clickable        boolean value which clarify - should item have onClick reaction
     */
    public DrawerMenuDefaultItem(DrawerMenuController parent, int id, int iconResourceId, int titleResourceId, boolean checkable, boolean clickable)
    {
        super(parent);
        this.id = id;
        // This overload always uses R.layout.menu_item_drawer. Use the other constructor for a
        // custom row layout.
        this.layoutResourceId = R.layout.menu_item_drawer;
        this.iconResourceId = iconResourceId;
        this.titleResourceId = titleResourceId;
        this.checkable = checkable;
        this.clickable = clickable;
    }
}
