/*
 * The tab for mode 1 words, bound to the second second-level tab, with the advanced view and
 * downloads control turned off.
 */
package self.tutorial.english.app.viewmodel.fragment;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.ESecondLevelMode;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.reflection.SubjectTabAnnotation;

@SubjectTabAnnotation(
        mode = ESecondLevelMode.LEARN,
        secondLevelTab = R.id.content_second_level_2)
public class FragmentDictionaryInspectionLearn
        extends FragmentDictionaryInspection {

    public FragmentDictionaryInspectionLearn() {
    }

    public FragmentDictionaryInspectionLearn(Content content) {
        super(content);
        mode = 1;
        advancedVisible = false;
        needDownloadsControl = false;
        // The scroll key suffix keeps this tab's scroll position apart from the know tab and the
        // other tabs.
        scrollKeyAddon = "learn";
    }
}
