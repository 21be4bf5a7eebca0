/*
 * FavoriteItem is a Subject in the subj table whose children, the favourite items under this item,
 * load once from ContentService on the first getChilds call.
 */
package self.tutorial.english.app.model.general;

import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import self.tutorial.english.app.service.ContentService;

@DatabaseTable(tableName = "subj")
public class FavoriteItem extends Subject{
	@Override
	public List<Subject> getChilds() {
		if(childs == null)
			setChilds(ContentService.get().getFavoriteItems(this));
		
		return childs;
	}	
}
