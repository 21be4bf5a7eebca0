/*
 * The app's home screen, which hides its content behind a loader until the app's data is ready and
 * then shows the main menu. onCreate reads an optional subject id from the launching intent and
 * calls lock(). init() then either unlocks at once or queues work on ApplicationLoader. The loader
 * reports back through end() or restart(). The locked flag and extraId are shared across these
 * steps: lock() sets locked, unlock() clears it and resets extraId, and hasLastState() reads
 * extraId to decide whether a subject is restored.
 */
package self.tutorial.english;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Date;
import java.util.List;

import self.tutorial.english.app.enums.EUpdateMode;
import self.tutorial.english.app.interfaces.IApplicationLoaderCallback;
import self.tutorial.english.app.interfaces.IDrawerMenuCallback;
import self.tutorial.english.app.service.AudioService;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.DatabaseService;
import self.tutorial.english.app.service.DictionaryService;
import self.tutorial.english.app.service.FileSystemService;
import self.tutorial.english.app.service.HelpService;
import self.tutorial.english.app.service.IdiomService;
import self.tutorial.english.app.service.NetworkService;
import self.tutorial.english.app.service.PreferenceService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.task.loader.DatabaseLoadTask;
import self.tutorial.english.app.task.loader.RestoreLastStateTask;
import self.tutorial.english.app.task.loader.ServicesLoadTask;
import self.tutorial.english.app.task.loader.UpdateDefaultTask;
import self.tutorial.english.app.task.loader.UpdateMediaTask;
import self.tutorial.english.app.task.loader.UpdatePaymentsTask;
import self.tutorial.english.app.viewmodel.menu.DrawerMenuController;
import self.tutorial.english.app.viewmodel.menu.MainMenu;
import self.tutorial.english.app.viewmodel.menu.drawer.DrawerMenuItem;

public class MainActivity extends ActivityOwner implements IApplicationLoaderCallback {

    private MainMenu mainMenu;

    private View contentHolder;
    private View loaderHolder;
    private ImageView advertHolder;
    private View advertDivider;
    private View menuButton;

    /**
     * True while the loader screen is shown; init() reads it to choose between showing the menu at
     * once and running the loader tasks.
     */
    private boolean locked = true;
    /**
     * Subject id passed in by an intent; -1 means none, so hasLastState() falls back to the saved
     * preference.
     */
    private int extraId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The id is copied only when the extra is present and not -1, so a plain launch keeps
        // extraId at -1.
        if (getIntent() != null && getIntent().getIntExtra(ViewerService.STATE_LAST_SUBJECT, -1) != -1) {
            extraId = getIntent().getIntExtra(ViewerService.STATE_LAST_SUBJECT, -1);
        }

        // Registers this instance so other screens can reach it; OptionsActivity calls
        // getMainActivity().unlock() through this.
        ContextService.get().setMainActivity(this);
        ContextService.get().setActivity(this);

        contentHolder = findViewById(R.id.content_holder);
        loaderHolder = findViewById(R.id.loader_holder);
        advertHolder = (ImageView) findViewById(R.id.advert_image);
        advertDivider = findViewById(R.id.advert_divider);
        menuButton = findViewById(R.id.menu_button_drawer);

        title = getResources().getString(R.string.app_name);

        lock();
    }

    @Override
    protected void onStart() {
        ContextService.get().setMainActivity(this);

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (isFinishing()) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Audio is released both here and in onDestroy(), so it is dropped whether the activity
        // ends by finish() or by the system destroying it.
        AudioService.remove();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(ViewerService.STATE_LAST_SUBJECT))
            extraId = intent.getExtras().getInt(ViewerService.STATE_LAST_SUBJECT);

        // While the loader is running the new extra is kept, but the screen state is left alone.
        if (isWorking()) return;

        // An intent without an "update" extra always relocks, while "update" = false keeps the
        // current content. Relocking sets locked, so the next init() runs the full loader path
        // again.
        if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey("update")) {
            lock();
            return;
        }

        if (intent.getExtras().getBoolean("update"))
            lock();
    }

    //уничтожение
    @Override
    public void onDestroy() {
        super.onDestroy();

        AudioService.remove();
    }

    @Override
    public boolean isWorking() {
        return ApplicationLoader.get().isWorking();
    }

    @Override
    protected void init() {
        super.init();

        if (isWorking()) return;

        // The work is posted with a 100 ms delay instead of running directly inside init().
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!locked) {
                    initMainMenu();

                    unlock();

                    return;
                }

                // Services and the database are always loaded first; update and restore tasks are
                // appended after them.
                ApplicationLoader.get().create(MainActivity.this, (ViewGroup) findViewById(R.id.loader_holder)).addTasks(new ServicesLoadTask(), new DatabaseLoadTask());
                // The stored date is in seconds; the 1000L factor converts it to milliseconds in
                // long arithmetic. For example, 1,700,000 becomes 1,700,000,000 ms.
                long updateTime = PreferenceService.get().getLastUpdateDate() * 1000L;
                long curDate = new Date().getTime();

                // && binds tighter than ||, so each network mode is paired with its own connection
                // check. An update is considered when there was never an update, the mode is
                // ALWAYS, or the mode's connection type matches.
                if ((updateTime == 0) ||
                        (PreferenceService.get().getInteger(R.string.OPTION_UPDATE_MODE) == EUpdateMode.ALWAYS) ||
                        (PreferenceService.get().getInteger(R.string.OPTION_UPDATE_MODE) == EUpdateMode.ONLY_WIFI) && (NetworkService.get().getConnectionType() == ConnectivityManager.TYPE_WIFI) ||
                        (PreferenceService.get().getInteger(R.string.OPTION_UPDATE_MODE) == EUpdateMode.ONLY_MOBILE) && (NetworkService.get().getConnectionType() == ConnectivityManager.TYPE_MOBILE)) {
                    // Even then, updates run only once update_interval milliseconds have passed
                    // since the last update, unless no update was ever recorded.
                    if ((updateTime == 0) || (curDate - updateTime >= getResources().getInteger(R.integer.update_interval)))
                        ApplicationLoader.get().addTasks(new UpdateDefaultTask(false), new UpdatePaymentsTask(), new UpdateMediaTask());
                }

                if (hasLastState())
                    ApplicationLoader.get().addTasks(new RestoreLastStateTask(extraId));

                ApplicationLoader.get().start();
            }
        }, 100);
    }

    /**
     * Builds the menu only once and reuses it until clear() drops it; each call still scrolls it
     * back to the top.
     */
    private void initMainMenu() {
        if (mainMenu == null) {
            List menu = ContentService.get().getMainMenu();
            mainMenu = new MainMenu(menu, (ViewGroup) findViewById(R.id.main_layout));
        }

        mainMenu.scrollToTop();
    }

    public void clear() {
        mainMenu = null;
    }

    @Override
    protected void tuneMenu() {
        drawerMenu.setCallback(new IDrawerMenuCallback() {
            @Override
            public void prepare(DrawerMenuController controller) {
            }

            @Override
            public void onClick(DrawerMenuItem item, View view) {
                // The home item only closes the drawer because this screen is already home; every
                // other item goes to the shared default handler.
                if (item.getId() == R.id.action_goto_home) {
                    drawerMenu.closeDrawer();

                    return;
                }

                DrawerMenuController.defaultClick(item.getId());
            }

            @Override
            public void onCheck(DrawerMenuItem item, View view, boolean isChecked) {
            }

            @Override
            public boolean needDictionaryMenu() {
                return false;
            }

            @Override
            public boolean needSubjectPageMenu() {
                return false;
            }
        });
    }

    /**
     * A positive extraId wins over the saved last subject. For example, extraId 7 returns true
     * only if the content has subject 7. With extraId -1, the preference value is looked up
     * instead.
     */
    private boolean hasLastState() {
        Integer subjectId = extraId <= -1
                ? PreferenceService.get().getInteger(ViewerService.STATE_LAST_SUBJECT) : extraId;

        return (subjectId != null) && (ContentService.get().getSubject(subjectId) != null);
    }

    public void lock() {
        // Skipped while the loader runs, so the cleared services are not taken away from tasks
        // that are using them.
        if (isWorking()) return;

        // These cached instances are dropped so they are built again on the next load.
        DatabaseService.clearInstance();
        DictionaryService.clearInstance();
        IdiomService.clearInstance();

        disableDrawerMenu();

        contentHolder.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
        loaderHolder.setVisibility(View.VISIBLE);

        locked = true;
    }

    public void unlock() {
        // Resetting to -1 makes later hasLastState() calls use the saved preference instead of the
        // one-time intent id.
        extraId = -1;

        contentHolder.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);
        loaderHolder.setVisibility(View.GONE);

        try {
            // The advert shows only when isAdvertFileExists() returns non-null; any exception
            // while loading it hides the advert. The divider is hidden in every branch.
            if (FileSystemService.get().isAdvertFileExists() != null) {
                advertHolder.setImageBitmap(FileSystemService.get().getAdvert());
                advertHolder.setVisibility(View.VISIBLE);
                advertDivider.setVisibility(View.GONE);
            } else {
                advertHolder.setVisibility(View.GONE);
                advertDivider.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();

            advertHolder.setVisibility(View.GONE);
            advertDivider.setVisibility(View.GONE);
        }

        initDrawerMenu(true);

        locked = false;

        // The menu-button hint is shown only when no previous subject is being restored.
        if (!hasLastState()) {
            HelpService.showHelpView(MainActivity.this, menuButton, "Далее", "Используйте эту кнопку для вызова основного меню.", 1000, "MAIN_ACTIVITY_BTN_MENU");
        }
    }

    @Override
    public void end() {
        // The loader calls this when its tasks finish; it builds the menu before the content
        // becomes visible.
        initMainMenu();

        unlock();
    }

    @Override
    public void restart() {
        // Running init() again repeats the whole check: with locked still true, the loader tasks
        // are queued anew.
        init();
    }

    @Override
    public void error(String message) {

    }
}
