/*
 * Provides the local menu for favourite subjects: a popup for a subject row and persistence of the
 * row order. The open and details entries are hidden, so among the handled cases only remove can
 * be picked from this popup. Removing takes the clicked subject out of favourites, clears the
 * children of this menu's own subject, refreshes the viewer and shows a notice. sorting writes
 * each row's position back as the subject's favourite order.
 */
package self.tutorial.english.app.viewmodel.menu;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.interfaces.INotificationDialogCallback;
import self.tutorial.english.app.interfaces.IScrolledView;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.service.AlertService;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.util.DropDownUtils;

public class FavoriteMenu extends LocalMenu {


  public FavoriteMenu(Subject subject, IScrolledView view){
    super(subject, view);
  }

  @Override
  public PopupMenu showPopupMenu(final Subject subject, View view){
    final PopupMenu popup = new PopupMenu(ContextService.get().getActivity(), view);
    popup.inflate(R.menu.menu_context_favorite);
    DropDownUtils.setForceShowIcon(popup);
    popup.getMenu().findItem(R.id.action_context_favorite_open).setVisible(false);
    popup.getMenu().findItem(R.id.action_context_favorite_details).setVisible(false);
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.action_context_favorite_open:
            subject.activate();
          break;
          case R.id.action_context_favorite_remove:
            ContentService.get().removeFromFavorites(subject);
            // Clears the children of the menu's own subject, not of the clicked subject passed
            // into showPopupMenu.
            FavoriteMenu.this.subject.setChilds(null);
            ViewerService.get().refresh();
            AlertService.showNotificationDialog(ENDialogType.WARNING, "Раздел удален из избранного", (INotificationDialogCallback) null);
          break;
          case R.id.action_context_favorite_details:
            subject.openDetails();
          break;
        }
        // Returns false for every item, reporting the click as not consumed.
        return false;
      }
    });
    popup.show();
    return popup;
  }


  @Override
  protected void sorting(ViewGroup list){
    // Each child's tag must be a Subject; its order equals its position, so the third row gets
    // order 2, and each subject is saved separately.
    for(int i = 0 ; i < list.getChildCount() ; i++){
      Subject subject = (Subject) list.getChildAt(i).getTag();
      subject.setFavoriteOrder(i);
      subject.save();
    }
  }
}
