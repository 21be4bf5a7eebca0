/*
 * A dictionary sharing the "dict" table that shows only the all-words fragment and never shows a
 * second level.
 */
package self.tutorial.english.app.model.general.frontend;

import com.j256.ormlite.table.DatabaseTable;

import self.tutorial.english.app.reflection.HierarchyAnnotation;
import self.tutorial.english.app.viewmodel.fragment.FragmentDictionaryAll;

@DatabaseTable(tableName = "dict")
@HierarchyAnnotation(fragments = {FragmentDictionaryAll.class}, type = "dictionary_without_second_level")
public class DictionarySimple extends Dictionary {

    @Override
    public boolean isSecondLevelVisible() {
        // Writes false to the shared field on every call, so later direct reads of the field also
        // see false.
        secondLevelVisible = false;
        return secondLevelVisible;
    }

}
