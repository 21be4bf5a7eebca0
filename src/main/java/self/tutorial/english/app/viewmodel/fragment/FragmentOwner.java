package self.tutorial.english.app.viewmodel.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import self.tutorial.english.R;
import self.tutorial.english.app.dialog.SetIntValueDialog;
import self.tutorial.english.app.enums.EEvent;
import self.tutorial.english.app.interfaces.IDialogSetIntValueCallback;
import self.tutorial.english.app.interfaces.IDrawerMenuCallback;
import self.tutorial.english.app.interfaces.IEventListener;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.service.AlertService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.EventService;
import self.tutorial.english.app.service.MediaService;
import self.tutorial.english.app.service.PreferenceService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.viewmodel.menu.DrawerMenu;
import self.tutorial.english.app.viewmodel.menu.DrawerMenuController;
import self.tutorial.english.app.viewmodel.menu.drawer.DrawerMenuItem;

// base fragment
//
public abstract class FragmentOwner extends Fragment implements IEventListener {

    private static final String TAG = FragmentOwner.class.getName();

    // ----------------------------------------

    protected ViewGroup rootView;
    protected Bundle savedInstanceState;
    /**
     * inflater is set only in onCreateView(), so subclass initContent() implementations depend on
     * that call having happened.
     */
    protected LayoutInflater inflater;

    /**
     * Set only by the one-argument constructor; with the no-argument constructor it stays null
     * while most methods dereference it.
     */
    protected Content content;

    // ползунок для 2 уровня
    protected View secondLevelTabView;

    // возможности
    protected boolean needControlPanel = true;
    protected boolean needMenu = true;
    protected boolean needPlayer = true;
    protected boolean canFullScreen = true;

    /**
     * Subclasses set this to true to allow the constructor-repeat menu item.
     */
    protected boolean needConstructorOptions = false;

    // --------------------------------------------

    public FragmentOwner()
    {}

    public FragmentOwner(Content content)
    {
        this.content = content;
    }

    // --------------------------------------------

    // вызывается когда новый фрагмент поступает на отображение
    //
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Stored before update(), because subclass initContent() implementations inflate rootView
        // with it.
        this.inflater = inflater;
        this.savedInstanceState = savedInstanceState;

        // чтобы из конструктора пришли и стали единым целым пусть возникнет вся вьюшка
        update();

        // Returns whatever view initContent() assigned to rootView.
        return rootView;
    }

    // при показе фрагмента сообщаем о его загрузке
    //
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Fires only when the fragment becomes visible; hiding sends no event.
        if (isVisibleToUser)
            EventService.get().event(EEvent.FRAGMENT_LOADED, this);
    }

    public void setSecondLevelTabView(View secondLevelTabView)
    {
        this.secondLevelTabView = secondLevelTabView;
    }

    public Content getContent()
    {
        return content;
    }

    // обновим все
    public void update()
    {
        // Order matters: requestContent() loads the models, initContent() builds views from them,
        // and tuneSubject() adjusts last.
        requestContent();
        initContent();
        tuneSubject();
    }

    protected abstract void requestContent();

    protected abstract void initContent();

        // наследники поправили по 2 уровню
    protected void tuneSubject()
    {
        // Runs last in update(), after the views exist.
        ;
    }

    // нужно ли управлять эти элементом плеер?
    // (игорируется если не показан сам плеер по content)
    //
    public boolean needPlayer()
    {
        // Only a request; initPlayer() also requires content.isPlayerVisible().
        return needPlayer;
    }

    // можно ли разворачивать на весь экран?
    public boolean canFullScreen()
    {
        return canFullScreen;
    }

    // наличие теневой полоски после панели управления
    public boolean needControlPanelShadow()
    {
        return true;
    }

    // нужно ли отображать вьюшке (само приложение разрешает)
    public boolean needControlPanel()
    {
        return needControlPanel;
    }

    // todo: стоит перенеси обработку на уровень выше для того, чтобы это все было в одном месте
    // init Menu items
    protected void initMenu()
    {
        // обрабатываем только текущий фрагмент
        if (isCurrentFragment() == false) return;

        final Activity activity = ContextService.get().getActivity();

        // todo: надо подумать, чтобы это тоже все в одном месте было!
        DrawerMenu menu = ViewerService.get().getDrawerMenu();
        // The shared drawer menu is re-initialised for this subject, and its callback is replaced
        // so clicks reach the current fragment.
        menu.init(content.getSubject());
        menu.setCallback(new IDrawerMenuCallback() {

            @Override
            public void onClick(DrawerMenuItem mi, View v) {

                // After a click, the menu is re-tuned so visibility and titles match the new
                // state; checkable items leave the drawer open.
                onMenuItemClick(mi);

                // закрываем само (если не чекбокс)
                if (mi.isCheckable() == false)
                    ViewerService.get().getDrawerMenu().closeDrawer();

                // перенастроим пункты меню
                tuneMenu(ViewerService.get().getDrawerMenu());
            }

            @Override
            public void prepare(DrawerMenuController controller) { ; }

            // needMenu decides whether the subject page menu is offered.
            @Override
            public boolean needSubjectPageMenu() { return needMenu; }

            @Override
            public void onCheck(DrawerMenuItem mi, View view, boolean checked) { ; }

            @Override
            public boolean needDictionaryMenu() { return false; }
        });

        // отдельная настройка каждой inherited вьюхи
        tuneMenu(menu);

        // запустим end
        menu.update();
    }

    // init Player
    protected void initPlayer()
    {
        // обрабатываем только текущий фрагмент
        if (isCurrentFragment() == false) return;

        Activity activity = ContextService.get().getActivity();

        // это частный случай, когда MainActivity еще не загружен!!!
        View vHolder = activity.findViewById(R.id.player_holder);
        // No player_holder means nothing to show or hide, so return early.
        if (vHolder == null) return;

        // у нас может быть изенен player_holder, надо его обратно показать
        ((ViewGroup) activity.findViewById(R.id.player_holder)).setVisibility(View.VISIBLE);

        // The player is hidden and stopped when either this fragment or its content rejects it;
        // otherwise it is shown only outside full screen.
        if (needPlayer == false || content.isPlayerVisible() == false)
        {
            MediaService.get().hide();
            MediaService.get().stop();
        }
        else
        {
            if (ViewerService.get().isFullScreen() == false)
                MediaService.get().show();
        }
    }

    protected void initAddonsButton()
    {
        ;
    }

    protected void tuneMenu(DrawerMenu menu)
    {
        // общеклассовое
        DrawerMenuItem item_home = menu.getItemById(R.id.action_goto_home);
        DrawerMenuItem item_shop = menu.getItemById(R.id.action_goto_shop);
        DrawerMenuItem item_settings = menu.getItemById(R.id.action_app_settings);
        DrawerMenuItem item_constructor_repeat = menu.getItemById(R.id.action_constructor_repeat);

        // видны всегда
        item_home.setVisible(true);
        // Home, shop and settings are used without null checks, so the menu must contain these
        // items.
        item_shop.setVisible(true);
        item_settings.setVisible(true);

        // в другой логике надо проверить можно ли уменьшить
        DrawerMenuItem item_fullscreen = menu.getItemById(R.id.action_app_fullscreen);
        DrawerMenuItem item_help = menu.getItemById(R.id.action_help);

        if (item_fullscreen != null)
        {
            // не для всех пунктов может быть можно fullscreen!
            item_fullscreen.setVisible(canFullScreen);
            // Title and icon follow the current full-screen state and are refreshed after every
            // click.
            item_fullscreen.setTitle(ViewerService.get().isFullScreen() ? R.string.menu_app_fullscreen_cancel : R.string.menu_app_fullscreen);
            item_fullscreen.setIcon(ViewerService.get().isFullScreen()
                ? R.drawable.ic_fullscreen_exit_black_36dp
                : R.drawable.ic_fullscreen_36dp
            );
        }

        // хелп
        if (item_help != null)
            item_help .setVisible(content.getFrontend().getHelp().isEmpty() == false);

        // Subclasses that tune after this call may hide the item again.
        if (item_constructor_repeat != null)
        {
            item_constructor_repeat .setVisible(true);
            // The count is stored minus one and shown plus one: stored 2 shows "3". Only a title
            // that still contains VALUE is changed.
            item_constructor_repeat .setTitle
            (
                    item_constructor_repeat .getTitle()
                    .replace("VALUE"
                    , String.valueOf(PreferenceService.get().getInteger(R.string.OPTION_CONSTRUCTOR_TRY_COUNT)+1)
                    )
            );
        }
    }

    // реакция базового фрагмента на нажатие пунктов по-умолчанию
    public boolean onMenuItemClick(final DrawerMenuItem menuItem)
    {
        switch (menuItem.getId())
        {

            // повторы конструктора
            case R.id.action_constructor_repeat:{

                // The dialog works with shown values from 1 to 10; for example, choosing 4 stores
                // 3.
                SetIntValueDialog dialog = new SetIntValueDialog(getActivity(), "Повторы конструктора", R.layout.dialog_set_int_value, new IDialogSetIntValueCallback() {
                    @Override
                    public int getValue() { return PreferenceService.get().getInteger(R.string.OPTION_CONSTRUCTOR_TRY_COUNT)+1; }

                    @Override
                    public void operationAccept(int value)
                    {
                        PreferenceService.get().save(R.string.OPTION_CONSTRUCTOR_TRY_COUNT, value-1);

                        // The title is rebuilt from the resource template, because the current
                        // title no longer contains VALUE.
                        menuItem.setTitle
                        (
                            getActivity().getResources()
                            .getString(R.string.menu_constructor_repeat)
                            .replace("VALUE"
                            , String.valueOf(value)
                            )
                        );
                    }

                    @Override
                    public void operationCancel() { ; }

                    @Override
                    public int getMaxValue() { return 10; }

                    @Override
                    public int getMinValue() { return 1; }
                });

                // покажем диалоговое окно и вернемся
                dialog.show();

                break;
            }

            // хелп
            case R.id.action_help:{

                AlertService.showHelpDialog(content);

                break;
            }
        }

        // Default handling runs for every item, including the ones handled above; the method
        // always returns false.
        DrawerMenuController.defaultClick(menuItem.getId());

        return false;
    }

    // текущий фрагмент является активным фрагментом
    protected boolean isCurrentFragment()
    {
        // Compares the drawer selection with this content's subject; initMenu() and initPlayer()
        // act only when they match.
        return ViewerService.get().getSelected().equals(content.getSubject());
    }

    // текущая вкладка активирована
    // и переключилось второе меню (надо придумать как делать, чтобы обновлялось все разом по одной линии)
    //
    public void activate()
    {
        Log.d("TEEEEST", getContent().getName() + " - activate");

        // патч для второго уровня
        updateSecondLevelTabView();

        // InitMenu должен подняться вперде везде
        // иначе пунктов мЕню временно не будет
        initMenu();

        // сделаем плеер видимым (если можно) или не видимым
        // (тыкнем состояние content - раз это текущий контент)
        initPlayer();

        // надо подцепиться к кнопочкам и вычислить, что надо показать
        initAddonsButton();
    }

    // текущая вкладка деактивирована
    // для подготовки освобождения ресурсов
    //
    public void deactivate()
    {
        Log.d("TEEEEST", getContent().getName() + " - deactivate" );
    }

    // --------------------------------------------

    public void updateSecondLevelTabView()
    {
        // Hook for subclasses; activate() calls it before the menu and player are set up.
        ;
    }

    // --------------------------------------------

    public void event(EEvent event, Object sender)
    {
    }

    // --------------------------------------------
}
