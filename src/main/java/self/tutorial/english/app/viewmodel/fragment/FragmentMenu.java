/*
 * Hosts a subject's local navigation menu inside a scroll view. initContent inflates the right
 * drawer layout once and builds the menu by reflection from the subject's resolved menu class,
 * through its (Subject, IScrolledView) constructor, passing itself as the scroll host. If anything
 * fails, it falls back to a plain LocalMenu. There is nothing to fetch in requestContent. activate
 * restores the menu's last state, so it needs initContent to have run first.
 */
package self.tutorial.english.app.viewmodel.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IScrolledView;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.viewmodel.menu.DrawerMenu;
import self.tutorial.english.app.viewmodel.menu.LocalMenu;

// фрагмент пункта навигации
//
public class FragmentMenu extends FragmentOwner implements IScrolledView {

    private LocalMenu menu;

    // ---------------------------------------------

    public FragmentMenu()
    {
        super();
    }

    public FragmentMenu(Content content)
    {
        super(content);

        // Full-screen stays off for this fragment, and the player is turned off.
        canFullScreen = false; // пункты меню при фуллскрине не разрешаем уменьшать
        needPlayer = false;
    }

    // ---------------------------------------------

    @Override
    protected void initContent()
    {
        if (rootView == null)
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_navigation_drawer_right, null, false);

        // читаем menu-класс уже после загрузки всех данных
        // при ошибке используем базовое меню
        try {
            // Any exception, such as a missing constructor or a failed cast, falls through to the
            // base LocalMenu below, so menu is always set after initContent.
            menu = (LocalMenu) content.getSubject().resolveMenuClass().getConstructor(new Class[]{Subject.class, IScrolledView.class}).newInstance(content.getSubject(), this);
        } catch (Exception e) {
            menu = new LocalMenu(content.getSubject(), this);
        }
    }

    @Override
    protected void initAddonsButton()
    {
        super.initAddonsButton();

    }

    protected void requestContent()
    {
        ;
    }

    protected void tuneMenu(DrawerMenu menu)
    {
        super.tuneMenu(menu);
    }

    // или рассматривать как ScrollView?
    //
    public ScrollView getViewHolder()
    {
        // The view is looked up on each call and cast to ScrollView, so the layout must keep that
        // id on a ScrollView.
        return (ScrollView) rootView.findViewById(R.id.content_menu_scroll);
    }

    // физическая View, которая отображается
    //
    public View getContainer()
    {
        return rootView;
    }

    // ---------------------------------------------

    public LocalMenu getMenu()
    {
        return menu;
    }

    public void activate()
    {
        super.activate();

        // menu is assigned only in initContent, so activation must come after the view was built.
        menu.restoreLastState();
    }

    // ---------------------------------------------
}
