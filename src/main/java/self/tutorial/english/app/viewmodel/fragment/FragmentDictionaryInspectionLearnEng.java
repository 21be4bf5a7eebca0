/*
 * An inspection tab for mode ENG in the second second-level tab. It keeps mode 2, turns off the
 * advanced view and downloads control, and shows words through a DictionaryAdapterEng.
 */
package self.tutorial.english.app.viewmodel.fragment;

import self.tutorial.english.R;
import self.tutorial.english.app.adapter.DictionaryAdapterEng;
import self.tutorial.english.app.adapter.OwnerAdapter;
import self.tutorial.english.app.enums.ESecondLevelMode;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.frontend.Dictionary;
import self.tutorial.english.app.reflection.SubjectTabAnnotation;

@SubjectTabAnnotation(
        mode = ESecondLevelMode.ENG,
        secondLevelTab = R.id.content_second_level_2)
public class FragmentDictionaryInspectionLearnEng
        extends FragmentDictionaryInspection {

    public FragmentDictionaryInspectionLearnEng() {
    }

    public FragmentDictionaryInspectionLearnEng(Content content) {
        super(content);
        advancedVisible = false;
        needDownloadsControl = false;
        // The eng suffix separates this tab's scroll position from those of its sibling tabs.
        scrollKeyAddon = "eng";
    }

    @Override
    protected OwnerAdapter instantiateAdapter() {
        // The frontend is passed as a Dictionary, and mode is not handed to this adapter.
        return adapter != null ? adapter : new DictionaryAdapterEng(list, rootView, (Dictionary) content.getFrontend(), this);
    }
}
