/*
 * A dictionary list tab for mode ENG in the second second-level tab. It uses its own layout and a
 * DictionaryAdapterEng. It also turns off the advanced view, scroll history and downloads control,
 * and marks the Russian side as empty.
 */
package self.tutorial.english.app.viewmodel.fragment;

import android.view.ViewGroup;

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
public class FragmentDictionaryEng
        extends FragmentDictionaryOwner {

    public FragmentDictionaryEng() {
    }

    /**
     * The flags are set after super, so they override the base values. Instances made with the
     * no-arg constructor keep the base values.
     */
    public FragmentDictionaryEng(Content content) {
        super(content);
        advancedVisible = false;
        needScrollHistory = false;
        needDownloadsControl = false;
    }

    @Override
    protected void initContent() {
        if(rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_dictionary_eng, null, false);
        }
        super.initContent();
    }

    @Override
    protected void tuneSubject() {
        super.tuneSubject();
        // This is set after super.tuneSubject(), so the Russian side is reported as empty whatever
        // the base decided.
        rusEmpty = true;
    }

    @Override
    protected OwnerAdapter instantiateAdapter() {
        // The adapter is reused once it exists. Only the first call builds a DictionaryAdapterEng.
        return adapter != null ? adapter : new DictionaryAdapterEng(list, rootView, (Dictionary) content.getFrontend(), this);
    }
}
