package self.tutorial.english.app.viewmodel.menu.drawer.items;

import android.view.View;

import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.viewmodel.menu.DrawerMenuController;

/**
 * Group item that can close the drawer after a click, depending on closeAfterClick. The flag is
 * fixed at construction.
 */
public class DrawerMenuExecutableGroupItem extends DrawerMenuGroupItem 
{
    /**
     * True if the drawer must be closed after the item processing
     */
    protected boolean closeAfterClick; 

    /**
     * The constructor identifies all menu properties. 
     * @param parent                                 {@link DrawerMenuController}
     * @param id                                   int value which is identifier of the menu item
     * @param layoutResourceId                     int value which is resource id of the item view layout
     * @param iconResourceId                       int value which is resource id of the item icon
     * @param titleResourceId                      int value which is resource id of the item title
     * @param checkable                            boolean value which clarify - should item be checked after click
     * @param clickable                            boolean value which clarify - should item have onClick reaction
     * @param closeAfterClick                      boolean true if the drawer is closed after processing click
     */
    public DrawerMenuExecutableGroupItem(DrawerMenuController parent,int id,  int layoutResourceId, int iconResourceId, int titleResourceId, boolean checkable, boolean clickable, boolean closeAfterClick)
    {
        super(parent, id, layoutResourceId, iconResourceId, titleResourceId, checkable, clickable);
        // This is set after the parent constructor, and it is read only in onClick, which cannot
        // run before construction ends.
        this.closeAfterClick = closeAfterClick;
    }
    
    /**
     * The constructor identifies all menu properties. Uses default layout
     * @param parent                                 {@link DrawerMenuController}
     * @param id                                   int value which is identifier of the menu item
     * @param iconResourceId                       int value which is resource id of the item icon
     * @param titleResourceId                      int value which is resource id of the item title
     * @param checkable                            boolean value which clarify - should item be checked after click
     * @param clickable                            boolean value which clarify - should item have onClick reaction
     * @param closeAfterClick                      boolean true if the drawer is closed after processing click
     */
    public DrawerMenuExecutableGroupItem(DrawerMenuController parent,int id,  int iconResourceId, int titleResourceId, boolean checkable, boolean clickable, boolean closeAfterClick)
    {
        super(parent, id, iconResourceId, titleResourceId, checkable, clickable);
        this.closeAfterClick = closeAfterClick;
    }

    /**
     * The method defines onPress event for item. After then the menu is closed if required
     * @param sender {@link View}
     */
    @Override
    protected void onClick(View sender) 
    {
        // The inherited click handling always runs first. Closing the drawer is an optional step
        // after it.
        super.onClick(sender);
        // When false, the drawer stays open, so the user can go on picking within the group.
        if(closeAfterClick)
        {
            try
            {
                ContextService.get().getActivity().getDrawerMenu().closeDrawer();
            }
            catch(Exception ex)
            {
                // A close failure is printed but not passed on. The click still counts as handled,
                // and the drawer stays open.
                ex.printStackTrace();
            }
        }
    }

}
