/*
 * A minidialog stored in table "dial", reusing the EngRus flags, merge and delete behavior and
 * adding title handling.
 */
package self.tutorial.english.app.model.general.frontend;

import com.j256.ormlite.table.DatabaseTable;

import self.tutorial.english.app.model.general.primitive.MinidialogDetailTitle;
import self.tutorial.english.app.reflection.HierarchyAnnotation;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.viewmodel.fragment.FragmentMinidialog;

@DatabaseTable(tableName = "dial")
@HierarchyAnnotation(fragments = FragmentMinidialog.class, type = "minidialogs")
public class Minidialog extends EngRus {

    public boolean existAnyTitle() {
        // True only when the list is loaded, non-empty and its first element is a title.
        if (models != null && models.size() > 0)
            return models.get(0) instanceof MinidialogDetailTitle;
        else
            return false;
    }

    @Override
    public boolean delete() {
        // Runs the EngRus delete first, which also removes EngRusDetail rows, then removes title
        // rows; only the last result is returned.
        super.delete();
        return ContentService.get().deleteDetails(this, MinidialogDetailTitle.class);
    }

}
