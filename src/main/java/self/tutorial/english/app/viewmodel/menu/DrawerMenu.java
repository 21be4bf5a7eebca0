/*
 * Binds the navigation drawer to a scrolled view. The constructor wires the home buttons and the
 * profile name found in the view's container. init creates a DrawerMenuController over
 * drawer_menu_holder, and setCallback then fills it, so init must come first: getItemById and
 * setCallback do nothing without a controller, and update dereferences it. Opening and closing are
 * delegated to the view only when it implements IDrawerMenu.
 */
package self.tutorial.english.app.viewmodel.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IDrawerMenu;
import self.tutorial.english.app.interfaces.IDrawerMenuCallback;
import self.tutorial.english.app.interfaces.IScrolledView;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.service.AccountService;
import self.tutorial.english.app.service.PreferenceService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.viewmodel.menu.drawer.DrawerMenuItem;

public class DrawerMenu {
  protected DrawerMenuController controller;
  protected Subject subject;
  /**
   * Stored as Object; it is cast to IScrolledView for container lookups and checked against
   * IDrawerMenu for opening and closing the drawer.
   */
  protected Object view;
  protected ViewGroup drawerHolder;

  public DrawerMenu(ViewGroup drawerHolder, IScrolledView view){
    this.drawerHolder = drawerHolder;
    this.view = view;
    View goto_main_menu = ((IScrolledView)this.view).getContainer().findViewById(R.id.goto_main_menu_button);
    goto_main_menu.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        ViewerService.get().returnToMainMenu(false);
      }
    });
    // Initial visibility comes from the OPTION_BUTTON_HOME_VISIBLE preference;
    // setHomeButtonVisible can change it later.
    goto_main_menu.setVisibility(PreferenceService.get().getBoolean(R.string.OPTION_BUTTON_HOME_VISIBLE) ? View.VISIBLE : View.GONE);
    View home = ((IScrolledView)this.view).getContainer().findViewById(R.id.home);
    // Only the home view is optional; goto_main_menu_button and profile_name are dereferenced
    // without checks.
    if(home != null) {
      home.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          ViewerService.get().returnToMainMenu(false);
        }
      });
    }
    TextView title = ((TextView) ((IScrolledView)this.view).getContainer().findViewById(R.id.profile_name));
    title.setText(AccountService.get().getAccountName());
  }

  public void setHomeButtonVisible(boolean visible){
    ((IScrolledView)this.view).getContainer().findViewById(R.id.goto_main_menu_button).setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Linear search over the controller's top-level items; returns null before init or when no item
   * has the id.
   */
  public DrawerMenuItem getItemById(int id){
    if(controller == null) return null;
    for(DrawerMenuItem item : controller.getItems()){
      if(item.getId() == id){
        return item;
      }
    }
    return null;
  }

  public void init(){
    init(null, false);
  }

  public void init(Subject subject){
    init(subject, false);
  }

  public void init(Subject subject, boolean force){
    // The controller is kept when the same non-null subject is passed again without force; for
    // example, init(s) twice returns early the second time, while init(s, true) or init(null)
    // always rebuilds.
    if(subject != null && subject.equals(this.subject) && controller != null && !force) return;
    this.subject = subject;

    // The new controller has no items until setCallback calls its init.
    controller = new DrawerMenuController((ViewGroup) drawerHolder.findViewById(R.id.drawer_menu_holder));
  }

  public void setCallback(IDrawerMenuCallback callback){
    if(controller != null) {
      // The callback is set before controller.init because init reads its flags.
      controller.setCallback(callback);
      controller.init();
    }
  }

  public void update(){
    // Requires a prior init; controller is null until then.
    controller.update();
  }

  public void openDrawer(){
    if(view instanceof IDrawerMenu){
      ((IDrawerMenu)view).openDrawer();
    }
  }

  public void closeDrawer(){
    if(view instanceof IDrawerMenu){
      ((IDrawerMenu)view).closeDrawer();
    }
  }
}
