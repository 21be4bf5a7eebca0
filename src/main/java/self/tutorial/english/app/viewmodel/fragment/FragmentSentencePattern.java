/*
 * Shows sentence patterns in an expandable list. requestContent fetches the pattern titles from
 * ContentService once and caches them on the frontend. The layout is inflated once, and setAdapter
 * casts the list to ExpandableListView and the adapter to ExpandableListAdapter, so both must be
 * of those kinds. The menu gets an extra-words toggle; clicking it flips the setting, saves the
 * content and refreshes the adapter.
 */
package self.tutorial.english.app.viewmodel.fragment;

import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import self.tutorial.english.R;
import self.tutorial.english.app.adapter.OwnerAdapter;
import self.tutorial.english.app.adapter.SentencePatternAdapter;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.frontend.SentencePattern;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.viewmodel.menu.DrawerMenu;
import self.tutorial.english.app.viewmodel.menu.drawer.DrawerMenuItem;

// todo: надо сделать возможность правильно распределить словосочетания по предложениям и генерация их должна быть сразу в двух direction
//
public class FragmentSentencePattern extends FragmentWithList {

    // --------------------------------------------

    public FragmentSentencePattern()
    {
        super();
    }

    public FragmentSentencePattern(Content content)
    {
        super(content);
    }

    // --------------------------------------------

    @Override
    protected void requestContent()
    {
        // Titles are fetched only while the frontend holds no models, so rebuilding the view does
        // not fetch them again.
        SentencePattern frontend = ((SentencePattern) content.getFrontend());

        // todo: не надо тут это!
        if (frontend.getModels() == null)
            frontend.setModels(ContentService.get().getSentencePatternTitles(content.getFrontend()));
    }

    @Override
    protected void initContent()
    {
        if (rootView == null)
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_sp, null, false);

        super.initContent();
    }

    // список раскрывающийся - ставим адаптер как ExpandableListAdapter
    protected void setAdapter()
    {
        ((ExpandableListView) list).setAdapter((ExpandableListAdapter) adapter);
    }

    @Override
    protected OwnerAdapter instantiateAdapter()
    {
        // An existing adapter is reused, so repeated initContent calls keep one adapter instance.
        return (adapter != null) ? adapter : new SentencePatternAdapter(list, rootView, (SentencePattern) content.getFrontend(), this);
    }

    // --------------------------------------------

    // засовывем свои пункты в меню
    //
    protected void tuneMenu(DrawerMenu menu)
    {
        super.tuneMenu(menu);

        SentencePattern frontend = ((SentencePattern) content.getFrontend());

        DrawerMenuItem item;

        // показ дополнительных слов
        item = menu.getItemById(R.id.action_advwords_visible);
        if (item != null)
        {
            // The item appears only when the frontend allows changing the words, and it is checked
            // while the extra words are shown.
            item.setVisible(frontend.isChangeWordsVisible());
            item.setChecked(frontend.isWordsVisible());
        }
    }

    public boolean onMenuItemClick(DrawerMenuItem menuItem)
    {
        boolean tune = false;

        SentencePattern frontend = ((SentencePattern) content.getFrontend());

        switch (menuItem.getId())
        {
            case R.id.action_advwords_visible:
            {
                frontend.changeWordsVisible();
                // The new setting is persisted before the adapter refresh below redraws the list.
                content.save();

                tune = true;
                break;
            }
        }

        if (tune == true) adapter.update();

        // The base handler runs for every item, including this one. After that, the drawer
        // callback calls tuneMenu again, which updates the check mark.
        return super.onMenuItemClick(menuItem);
    }

    // --------------------------------------------
}
