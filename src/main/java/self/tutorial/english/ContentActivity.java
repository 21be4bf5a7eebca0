/*
 * Shows one subject's content, chosen by the "id" extra, with a left drawer for the app menu and a
 * right drawer for the subject's content menu. start resolves the subject and hands both menus and
 * the subject to ViewerService, which does the showing; if the main activity is gone, this screen
 * closes and relaunches it instead. onStart, onPause and onStop keep audio in step with the
 * screen: playback stops when the activity leaves view with the screen on, but with the screen off
 * it keeps playing, and the saved-playing flag tells the next onStart not to refresh or restart
 * media. Back walks up the subject tree before leaving.
 */
package self.tutorial.english;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import self.tutorial.english.app.enums.ESubjectType;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.receiver.PNPReceiver;
import self.tutorial.english.app.receiver.ScreenReceiver;
import self.tutorial.english.app.service.AudioService;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.MediaService;
import self.tutorial.english.app.service.VideoService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.viewmodel.fragment.FragmentOwner;
import self.tutorial.english.app.viewmodel.fragment.FragmentWithList;
import self.tutorial.english.app.viewmodel.fragment.NavigationDrawerFragmentLeft;
import self.tutorial.english.app.viewmodel.fragment.NavigationDrawerFragmentRight;
import self.tutorial.english.app.viewmodel.menu.ContentMenu;
import self.tutorial.english.app.viewmodel.menu.DrawerMenu;

public class ContentActivity extends ActivityOwner {

    /**
     * Static so a new instance's onCreate can unregister receivers left by an earlier one.
     */
    private static BroadcastReceiver screenReceiver;
    private static BroadcastReceiver pnpReceiver;

    private ContentMenu contentMenu;
    private Subject selected;
    private Subject target;
    /**
     * Id of the subject last opened, kept so an intent without extras reopens it.
     */
    private int lastId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null skips restoring saved state, so fragments are not brought back from a
        // previous instance.
        super.onCreate(null);
        setContentView(R.layout.activity_content);
        ContextService.get().setActivity(this);
        start(getIntent());
        unregisterReceivers();
        registerReceivers();
    }


    private void start(Intent intent) {
        // Without a live main activity this screen finishes and, 200 ms later, starts MainActivity
        // in a new task from whatever activity ContextService holds; the rest of start still runs.
        if (ContextService.get().getMainActivity() == null || ContextService.get().getMainActivity().isFinishing()) {
            finish();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent myIntent = new Intent(ContextService.get().getActivity(), MainActivity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ContextService.get().getActivity().startActivity(myIntent);
                }
            }, 200);
        }
        // The previous id is reused when the new intent has no extras; with none loaded yet it stays
        // -1, no subject is found and the activity closes.
        lastId = intent.getExtras() != null ? intent.getExtras().getInt("id") : lastId;
        selected = ContentService.get().getSubject(lastId);
        if (selected != null) {
            // target is the subject the right-hand content menu is built from.
            target = selected.getTarget();
        }
        initNavigationDrawerFragments();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity instance is reused, so the new id is resolved and the drawers are built
        // again.
        start(intent);
    }

    private void initNavigationDrawerFragments() {
        try {
            // Any failure here, such as a missing fragment or no subject to show, closes the
            // activity.
            mNavigationDrawerFragmentLeft = (NavigationDrawerFragmentLeft) getSupportFragmentManager()
                    .findFragmentById(R.id.navigation_drawer_left);
            mNavigationDrawerFragmentLeft.setUp(R.id.navigation_drawer_left, (DrawerLayout) findViewById(R.id.main_layout));


            NavigationDrawerFragmentRight mNavigationDrawerFragmentRight = (NavigationDrawerFragmentRight) getSupportFragmentManager()
                    .findFragmentById(R.id.navigation_drawer_right);
            mNavigationDrawerFragmentRight.setUp(R.id.navigation_drawer_right, (DrawerLayout) findViewById(R.id.main_layout));

            drawerMenu = new DrawerMenu((ViewGroup)mNavigationDrawerFragmentLeft.getContainer().findViewById(R.id.drawer_menu_holder), mNavigationDrawerFragmentLeft);

            contentMenu = new ContentMenu(target, mNavigationDrawerFragmentRight);

            // ViewerService gets both menus before showContent so it can update them for the
            // subject shown.
            ViewerService.get().setDrawerMenu(drawerMenu);
            ViewerService.get().setContentMenu(contentMenu);

            ViewerService.get().showContent(selected);

        }
        catch (Exception e) {
            finish();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A screen that closed while starting (no subject to show) starts nothing more.
        if (isFinishing()) {
            return;
        }

        // The main activity is unlocked one second after this screen starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ContextService.get().getMainActivity().unlock();
            }
        }, 1000);

        // A set saved-playing flag means audio kept running while the screen was off, so nothing
        // is refreshed or restarted; otherwise paused audio resumes or media is set up afresh.
        // Either way the flag is cleared below for the next start.
        if (!AudioService.get().isSavedPlaying()) {
            ViewerService.get().refreshIfNeeded();
            if (AudioService.get().isPaused()) {
                AudioService.get().resume();
            }
            else {
                MediaService.get().init();
            }
        }
        ViewerService.get().activateCurrentSlide();
        AudioService.get().setSavedPlaying(false);
    }

    @Override
    protected void onStop() {
        super.onStop();

        FragmentOwner owner = ViewerService.get().getCurrentFragment();
        // A list fragment may host a video player, which is torn down whenever the activity leaves
        // view.
        if (owner != null && owner instanceof FragmentWithList) {
            ((FragmentWithList)owner).destroyVideoPlayer();
        }
        VideoService.get().stop();
        ViewerService.get().saveCurrentState();

        // Screen on means the user left the screen, so audio stops; screen off means the device
        // went to sleep, so audio keeps playing and the flag is set for onStart.
        if (ActivityOwner.isScreenOn(this)) {
            AudioService.get().stopForceIfPlaying();
            AudioService.get().setSavedPlaying(false);
        }
        else {
            AudioService.get().setSavedPlaying(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 200 ms after pausing, audio that is still playing is stopped if the screen is on, or
        // marked as saved-playing if it is off, the same rule onStop applies.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                if (AudioService.get().isPlaying()) {
                    if (ActivityOwner.isScreenOn(ContentActivity.this)) {
                        AudioService.get().stop(true, true, true);
                        AudioService.get().setSavedPlaying(false);
                    }
                    else {
                        AudioService.get().setSavedPlaying(true);
                    }
                }

            }
        }, 200);
    }

    @Override
    public void onDestroy() {
        // The receivers registered in onCreate go with this activity.
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if ((NavigationDrawerFragmentLeft.drawer != null && NavigationDrawerFragmentLeft.drawer.isDrawerOpen()) || (NavigationDrawerFragmentRight.drawer != null && NavigationDrawerFragmentRight.drawer.isDrawerOpen())) {
            if (NavigationDrawerFragmentLeft.drawer != null) {
                NavigationDrawerFragmentLeft.drawer.closeDrawer();
            }
            if (NavigationDrawerFragmentRight.drawer != null) {
                NavigationDrawerFragmentRight.drawer.closeDrawer();
            }
        }
        else {
            // Audio stops before moving to another subject or leaving.
            AudioService.get().stop(true, true, true);
            Subject selected = ViewerService.get().getSelected();

            // A frontend inside a container that is not its first child goes back to the first
            // child: with children [A, B, C] and C shown, back shows A; back on A falls through to
            // the rules below.
            if (selected.getType() == ESubjectType.FRONTEND && selected.getParent() != null
                    && selected.getParent().getType() == ESubjectType.CONTAINER && selected.getParent().getChilds().indexOf(selected) > 0) {
                ViewerService.get().showContent(selected.getParent().getChilds().get(0));
                return;
            }

            // A frontend in a custom folder goes back to the folder itself.
            if (selected.getType() == ESubjectType.FRONTEND && selected.getParent() != null
                    && selected.getParent().getType() == ESubjectType.FOLDER && selected.getParent().isCustom()) {
                ViewerService.get().showContent(selected.getParent());
                return;
            }

            // Any other non-top subject returns to the subject of the content menu; only a top
            // subject clears the saved viewer state and closes the screen.
            if (selected != null && !selected.isTopSubject()) {
                ViewerService.get().showContent(contentMenu.getSubject());
                return;
            }
            else {
                ViewerService.get().clearCurrentState();
                finish();
            }
        }
    }

    private void registerReceivers() {
        // Screen on and off broadcasts are delivered only to receivers registered at runtime, so
        // ScreenReceiver is registered here.
        IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter1.addAction(Intent.ACTION_SCREEN_ON);
        screenReceiver = new ScreenReceiver();
        this.registerReceiver(screenReceiver, filter1);
        // PNPReceiver gets headset plug and phone state changes.
        IntentFilter filter2 = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter2.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        pnpReceiver = new PNPReceiver();
        this.registerReceiver(pnpReceiver, filter2);
    }

    private void unregisterReceivers() {
        // Errors from unregistering, such as a receiver not registered with this context, are
        // ignored.
        try {
            if (screenReceiver != null) {
                this.unregisterReceiver(screenReceiver);
            }
            if (pnpReceiver != null) {
                this.unregisterReceiver(pnpReceiver);
            }
        }
        catch (Exception ignored) {}
    }

}
