/*
 * Shows an English-Russian list tab with its own background music player. requestContent fetches
 * the models from ContentService only when the frontend has none, so repeated update() calls reuse
 * them. activate creates a MediaPlayer and deactivate stops and releases it. While the tab is
 * active, the music menu item opens a file selector for mp3 or ogg files, and the chosen file is
 * played through that player.
 */
package self.tutorial.english.app.viewmodel.fragment;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;

import self.tutorial.english.R;
import self.tutorial.english.app.adapter.EngRusAdapter;
import self.tutorial.english.app.adapter.OwnerAdapter;
import self.tutorial.english.app.dialog.FileSelectorDialog;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.interfaces.IFileSelectCallback;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.frontend.EngRus;
import self.tutorial.english.app.service.AlertService;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.viewmodel.menu.DrawerMenu;
import self.tutorial.english.app.viewmodel.menu.drawer.DrawerMenuItem;

public class FragmentEngRus extends FragmentWithList {

    /**
     * Replaced by a new instance on every activate() and released in deactivate(); it stays null
     * until the first activation.
     */
    private MediaPlayer mp;

    // ---------------------------------------------------

    public FragmentEngRus()
    {
        super();
    }

    public FragmentEngRus(Content content)
    {
        super(content);

        needConstructorOptions = true;
    }

    // ---------------------------------------------------

    @Override
    protected void requestContent()
    {
        // Models are cached on the frontend object, so they are fetched once per frontend, not
        // once per view rebuild.
        EngRus frontend = ((EngRus) content.getFrontend());

        // todo: не надо тут это!
        if (frontend.getModels() == null)
            frontend.setModels(ContentService.get().getEngRusDetails(content.getFrontend()));
    }

    @Override
    protected void initContent()
    {
        if (rootView == null)
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_engrus, null, false);

        super.initContent();
    }

    @Override
    protected OwnerAdapter instantiateAdapter()
    {
        return (adapter != null) ? adapter : new EngRusAdapter(list, rootView, (EngRus) content.getFrontend(), this);
    }

    // ---------------------------------------------------

    // засовывем свои пункты в меню
    //
    protected void tuneMenu(final DrawerMenu menu)
    {
        super.tuneMenu(menu);

        DrawerMenuItem item;

        // разрешаем загрузку музыки
        item = menu.getItemById(R.id.action_music_open);
        // The item may be absent from the current menu, so it is shown only when found.
        if (item != null) item.setVisible(true);
    }

    public boolean onMenuItemClick(DrawerMenuItem menuItem)
    {
        // The switch only adds the music case; after it, the base handler still runs for every
        // item, including this one.
        switch (menuItem.getId()) {

            // загрузить музыку
            case R.id.action_music_open:{

                FileSelectorDialog dialog = new FileSelectorDialog
                    (getActivity()
                    , "Выбор музыки"
                    , new IFileSelectCallback() {
                        @Override
                        public void select(File file)
                        {
                            try {
                                // stop() then reset() return a player that may already be playing
                                // to the idle state, so a new data source can be set.
                                mp.stop();
                                mp.reset();
                                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mp.setDataSource(file.getPath());

                                // prepare() is synchronous. An IOException from setDataSource or
                                // prepare only logs the error and shows an error dialog, and the
                                // player is left unstarted.
                                mp.prepare();
                                mp.start();
                            } catch (IOException e) {
                                e.printStackTrace();
                                AlertService.showNotificationDialog(ENDialogType.ERROR, "Невозможно открыть музыку");
                            }
                        }
                        @Override
                        public void cancel() {;} // не делаем ничего
                    }
                    , "mp3"
                    , "ogg"
                    );

                // покажем диалоговое окно и вернемся
                dialog.show();

                break;
            }
        }

        return super.onMenuItemClick(menuItem);
    }

    // ---------------------------------------------------

    // текущая вкладка деактивирована
    // освобождаем плеер
    //
    public void deactivate()
    {
        super.deactivate();

        // Any exception while stopping or releasing is swallowed, so deactivation always
        // completes.
        try {
            if (mp != null)
            {
                mp.stop();
                mp.release();
            }
        } catch(Exception exc){};
    }

    // текущая вкладка активирована
    //
    public void activate()
    {
        super.activate();

        // A fresh player per activation, because deactivate() released the previous one.
        mp = new MediaPlayer();
    }
}
