/*
 * An inspection tab for mode ALL in the first second-level tab. It keeps the inherited mode 2 but
 * lists words through a DictionaryAdapterAll instead of the mode-aware inspection adapter.
 */
package self.tutorial.english.app.viewmodel.fragment;

import self.tutorial.english.R;
import self.tutorial.english.app.adapter.DictionaryAdapterAll;
import self.tutorial.english.app.adapter.OwnerAdapter;
import self.tutorial.english.app.enums.ESecondLevelMode;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.frontend.Dictionary;
import self.tutorial.english.app.reflection.SubjectTabAnnotation;

@SubjectTabAnnotation(
        mode = ESecondLevelMode.ALL,
        secondLevelTab = R.id.content_second_level_1)
public class FragmentDictionaryInspectionLearnAll
        extends FragmentDictionaryInspection {

    public FragmentDictionaryInspectionLearnAll() {
    }

    public FragmentDictionaryInspectionLearnAll(Content content) {
        super(content);
    }

    @Override
    protected OwnerAdapter instantiateAdapter() {
        // Unlike the inherited adapter, this one is not given the mode value. It is built once and
        // reused afterwards.
        return adapter != null ? adapter : new DictionaryAdapterAll(list, rootView, (Dictionary) content.getFrontend(), this);
    }
}
