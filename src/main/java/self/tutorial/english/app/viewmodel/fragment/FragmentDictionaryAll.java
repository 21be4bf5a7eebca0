/*
 * A dictionary list tab bound through SubjectTabAnnotation to mode ALL in the first second-level
 * tab. It inflates its own layout and fills it with a DictionaryAdapterAll. Loading and menu
 * handling are inherited from FragmentDictionaryOwner.
 */
package self.tutorial.english.app.viewmodel.fragment;

import android.view.ViewGroup;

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
public class FragmentDictionaryAll
        extends FragmentDictionaryOwner {

    public FragmentDictionaryAll() {
    }

    public FragmentDictionaryAll(Content content) {
        super(content);
    }

    @Override
    protected void initContent() {
        // A rootView kept from an earlier call is reused. Otherwise this layout is inflated before
        // the base initialisation runs.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_dictionary_all, null, false);
        }
        super.initContent();
    }

    @Override
    protected OwnerAdapter instantiateAdapter() {
        // The existing adapter is kept, so a DictionaryAdapterAll is built only the first time.
        return adapter != null ? adapter : new DictionaryAdapterAll(list, rootView, (Dictionary) content.getFrontend(), this);
    }

}
