/*
 * Favorite is a Subject in the subj table whose children are the favourite items, loaded from
 * ContentService on the first getChilds call and then cached. Activating it shows it in the
 * viewer, and its menu is FavoriteMenu. Children cannot be added to it, but they can be sorted.
 */
package self.tutorial.english.app.model.general;

import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.viewmodel.menu.FavoriteMenu;
import self.tutorial.english.app.viewmodel.menu.LocalMenu;

@DatabaseTable(tableName = "subj")
public class Favorite extends Subject{
	@Override
	public List<Subject> getChilds() {
		if(childs == null)
			setChilds(ContentService.get().getFavoriteItems());
		
		return childs;
	}	
	
	@Override
	public void activate() {
		ViewerService.get().showContent(this);
	}
	
	@Override
	public java.lang.Class<? extends LocalMenu> resolveMenuClass() {		
		return FavoriteMenu.class;
	}

	@Override
	public boolean canAddChild() {
		return false;
	}
	@Override
	public boolean canSortable() {
		return true;
	}	

}
