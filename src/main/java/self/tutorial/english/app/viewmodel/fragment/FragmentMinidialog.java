/*
 * Shows a minidialog as a list tab. requestContent loads the title models and falls back to the
 * dialog items when there are no titles. tuneMenu adds a translation-options toggle and limits the
 * constructor-repeat item, and clicking the toggle flips the option, saves it and refreshes the
 * adapter. The constructor-options flag is on for this tab.
 */
package self.tutorial.english.app.viewmodel.fragment;

import android.view.ViewGroup;

import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.app.adapter.MinidialogAdapter;
import self.tutorial.english.app.adapter.OwnerAdapter;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.frontend.Minidialog;
import self.tutorial.english.app.model.general.primitive.MinidialogDetailTitle;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.viewmodel.menu.DrawerMenu;
import self.tutorial.english.app.viewmodel.menu.drawer.DrawerMenuItem;

// фрагмент для работы с минидиалогом
//
public class FragmentMinidialog extends FragmentWithList {

    // ----------------------------------------------------

    public FragmentMinidialog()
    {
        super();
    }

    public FragmentMinidialog(Content content)
    {
        super(content);

        needConstructorOptions = true;
    }

    // ----------------------------------------------------

    @Override
    protected void requestContent()
    {
        Minidialog frontend = ((Minidialog) content.getFrontend());

        // todo: не надо тут это!
        if (frontend.getModels() == null)
        {
            // если заголовков нет - берем сами элементы
            List<MinidialogDetailTitle> titles = ContentService.get().getMinidialogTitles(content.getFrontend());
            // Example: a title list that is null or has zero entries leads to getMinidialogItems,
            // so the list shows the raw items; with one or more titles, the titles are used
            // instead.
            frontend.setModels((titles == null || titles.size() == 0)
                    ? ContentService.get().getMinidialogItems(content.getFrontend())
                    : titles);
        }
    }

    @Override
    protected void initContent()
    {
        if (rootView == null)
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_minidialog, null, false);

        super.initContent();
    }

    @Override
    protected OwnerAdapter instantiateAdapter()
    {
        return (adapter != null) ? adapter : new MinidialogAdapter(list, rootView, (Minidialog) content.getFrontend(), this);
    }

    // ----------------------------------------------------

    // засовывем свои пункты в меню
    //
    protected void tuneMenu(DrawerMenu menu)
    {
        super.tuneMenu(menu);

        Minidialog frontend = ((Minidialog) content.getFrontend());

        DrawerMenuItem item;

        // напоминалка переводов
        item = menu.getItemById(R.id.action_options_visible);
        if (item != null)
        {
            // The toggle is shown only when the frontend allows it and neither side is marked
            // empty; its check mark mirrors the current options state.
            item.setVisible(frontend.isOptionsControlMenuVisible() && rusEmpty == false && engEmpty == false);
            item.setChecked(frontend.isOptionsVisible());
        }

        // повторы конструктора
        item = menu.getItemById(R.id.action_constructor_repeat);
        if (item != null)
        {
            // The base tuneMenu already made this item visible. Because super.tuneMenu runs first,
            // this line narrows that to when constructor options, visible options and the
            // constructor button are all on.
            item.setVisible
            (
                (needConstructorOptions == true) &&
                frontend.isOptionsVisible() == true &&
                frontend.isConstructorButtonVisible() == true
            );
        }
    }

    public boolean onMenuItemClick(DrawerMenuItem menuItem)
    {
        boolean tune = false;

        Minidialog frontend = ((Minidialog) content.getFrontend());

        switch (menuItem.getId())
        {
            case R.id.action_options_visible:
            {
                frontend.toggleOptionsVisible();
                frontend.save();

                tune = true;
                break;
            }
        }

        // The adapter is refreshed only after the toggle, so other items do not rebuild the list.
        if (tune == true) adapter.update();

        // The base handler still runs for every item. Afterwards, the drawer callback in initMenu
        // calls tuneMenu again, so the toggle's check mark follows the saved state.
        return super.onMenuItemClick(menuItem);
    }

    // ----------------------------------------------------
}
