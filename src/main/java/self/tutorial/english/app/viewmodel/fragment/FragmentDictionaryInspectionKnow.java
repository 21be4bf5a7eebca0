/*
 * The tab for mode 0 words, bound to the third second-level tab, with the advanced view and
 * downloads control turned off.
 */
package self.tutorial.english.app.viewmodel.fragment;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.ESecondLevelMode;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.reflection.SubjectTabAnnotation;

@SubjectTabAnnotation(
        mode = ESecondLevelMode.KNOW,
        secondLevelTab = R.id.content_second_level_3)
public class FragmentDictionaryInspectionKnow
        extends FragmentDictionaryInspection {

    public FragmentDictionaryInspectionKnow() {
    }

    public FragmentDictionaryInspectionKnow(Content content) {
        super(content);
        mode = 0;
        advancedVisible = false;
        needDownloadsControl = false;
        // The scroll key suffix keeps this tab's saved scroll position separate from the other
        // inspection tabs.
        scrollKeyAddon = "know";
    }
}
