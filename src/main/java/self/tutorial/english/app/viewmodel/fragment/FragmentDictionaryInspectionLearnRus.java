/*
 * An inspection tab for mode RUS in the third second-level tab. It keeps mode 2, turns off the
 * advanced view and downloads control, and lists words through a DictionaryAdapterRus.
 */
package self.tutorial.english.app.viewmodel.fragment;

import self.tutorial.english.R;
import self.tutorial.english.app.adapter.DictionaryAdapterRus;
import self.tutorial.english.app.adapter.OwnerAdapter;
import self.tutorial.english.app.enums.ESecondLevelMode;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.frontend.Dictionary;
import self.tutorial.english.app.reflection.SubjectTabAnnotation;

@SubjectTabAnnotation(
        mode = ESecondLevelMode.RUS,
        secondLevelTab = R.id.content_second_level_3)
public class FragmentDictionaryInspectionLearnRus
        extends FragmentDictionaryInspection {

    public FragmentDictionaryInspectionLearnRus() {
    }

    public FragmentDictionaryInspectionLearnRus(Content content) {
        super(content);
        advancedVisible = false;
        needDownloadsControl = false;
        // The rus suffix keeps this tab's scroll position separate from the other inspection tabs.
        scrollKeyAddon = "rus";
    }

    @Override
    protected OwnerAdapter instantiateAdapter() {
        // The adapter is created only on the first call, and mode is not passed to it.
        return adapter != null ? adapter : new DictionaryAdapterRus(list, rootView, (Dictionary) content.getFrontend(), this);
    }
}
