/*
 * Shows a dictionary tab for the RUS second-level mode on the third second-level tab. It inflates
 * its own layout once and turns off the advanced, scroll-history and downloads flags. After the
 * parent tunes the subject, it marks the English side empty. Its list is driven by a
 * DictionaryAdapterRus built over the content's Dictionary frontend.
 */
package self.tutorial.english.app.viewmodel.fragment;

import android.view.ViewGroup;

import self.tutorial.english.R;
import self.tutorial.english.app.adapter.DictionaryAdapterRus;
import self.tutorial.english.app.adapter.OwnerAdapter;
import self.tutorial.english.app.enums.ESecondLevelMode;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.frontend.Dictionary;
import self.tutorial.english.app.reflection.SubjectTabAnnotation;

@SubjectTabAnnotation(
        mode = ESecondLevelMode.RUS,
        secondLevelTab = R.id.content_second_level_3
)
public class FragmentDictionaryRus extends FragmentDictionaryOwner {

    // ----------------------------------------------------

    public FragmentDictionaryRus()
    {
        super();
    }

    /**
     * The flags are set after super(content), so they override anything the parent constructor
     * assigned.
     */
    public FragmentDictionaryRus(Content content)
    {
        super(content);

        advancedVisible = false;
        needScrollHistory = false;
        needDownloadsControl = false;
    }

    // ----------------------------------------------------

    protected void initContent()
    {
        if (rootView == null)
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_dictionary_rus, null, false);

        super.initContent();
    }

    protected void tuneSubject()
    {
        super.tuneSubject();

        // Set after super.tuneSubject(), so the parent's tuning cannot overwrite it.
        engEmpty = true;
    }

    protected OwnerAdapter instantiateAdapter()
    {
        return (adapter != null) ? adapter : new DictionaryAdapterRus(list, rootView, (Dictionary) content.getFrontend(), this);
    }

    // ----------------------------------------------------
}
