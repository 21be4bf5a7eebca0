package self.tutorial.english.app.viewmodel.menu.drawer.items;

import android.view.View;

import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.viewmodel.menu.DrawerMenuController;

/**
 * Drawer item that closes the drawer after every click. It differs from
 * DrawerMenuExecutableGroupItem, where closing is optional and failures are printed.
 */
public class DrawerMenuAlwaysVisibleItem extends DrawerMenuDefaultItem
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
    public DrawerMenuAlwaysVisibleItem(DrawerMenuController parent, int id, int layoutResourceId, int iconResourceId, int titleResourceId, boolean checkable, boolean clickable)
    {
        super(parent, id, layoutResourceId, iconResourceId, titleResourceId, checkable, clickable);
    }

    /**
     * The constructor identifies all menu properties. Uses default layout
     * @param parent             {@link DrawerMenuController}
     * @param id               int value which is identifier of the menu item
     * @param iconResourceId   int value which is resource id of the item icon
     * @param titleResourceId  int value which is resource id of the item title
     * @param checkable        boolean value which clarify - should item be checked after click
     * @param clickable        boolean value which clarify - should item have onClick reaction
     */
    public DrawerMenuAlwaysVisibleItem(DrawerMenuController parent, int id, int iconResourceId, int titleResourceId, boolean checkable, boolean clickable)
    {
        super(parent, id, iconResourceId, titleResourceId, checkable, clickable);
    }

    /**
     * The method defines onPress event for item. Close the menu
     * @param sender {@link View}
     */
    @Override
    protected void onClick(View sender)
    {
        // The item's own click handling runs first, so its action is done before the drawer starts
        // closing.
        super.onClick(sender);
        // Any failure here is swallowed, for example when there is no current activity or drawer.
        // The click never throws, and the drawer just stays open.
        try
        {
            ContextService.get().getActivity().getDrawerMenu().closeDrawer();
        }
        catch(Exception ex)
        {
            // Don't need to log
        }
    }
}
