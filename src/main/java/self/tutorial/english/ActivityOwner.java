/*
 * Base activity for the app's screens: on each start it applies the rotation preference, registers
 * itself with ContextService and runs init(), which wires the optional back button, title and
 * drawer button found in the subclass layout. Subclasses with a left navigation drawer call
 * initDrawerMenu, which finds the drawer fragment, builds the DrawerMenu and installs the click
 * callback from tuneMenu. Results of started activities go first to a speech-recognition dialog
 * and then to the billing helper set through setBuyer, which is disposed in onDestroy.
 * Configuration changes are passed on to observers held in a list shared by all instances.
 */
package self.tutorial.english;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.speech.RecognizerIntent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import self.tutorial.english.app.billing.IabHelper;
import self.tutorial.english.app.interfaces.IConfigurationObserver;
import self.tutorial.english.app.interfaces.IDrawerMenuCallback;
import self.tutorial.english.app.materialdesign.widgets.Dialog;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.KeyboardService;
import self.tutorial.english.app.service.PreferenceService;
import self.tutorial.english.app.viewmodel.fragment.NavigationDrawerFragmentLeft;
import self.tutorial.english.app.viewmodel.fragment.NavigationDrawerFragmentRight;
import self.tutorial.english.app.viewmodel.menu.DrawerMenu;
import self.tutorial.english.app.viewmodel.menu.DrawerMenuController;
import self.tutorial.english.app.viewmodel.menu.drawer.DrawerMenuItem;

public abstract class ActivityOwner extends AppCompatActivity {

    /**
     * Request codes for speech recognition; onActivityResult treats both alike.
     */
    public static final int REQUEST_RECOGNIZE_CODE = 100;
    public static final int REQUEST_RECOGNIZE_ACTIVITY_CODE = 101;

    /**
     * The base answer is false; subclasses override it to report that background work is in
     * progress.
     */
    public boolean isWorking() {
        return false;
    }

    protected IabHelper buyer;

    /**
     * init() shows this in the title view, so a subclass must set it before onStart for it to
     * appear.
     */
    protected String title = "";

    protected DrawerMenu drawerMenu;
    protected NavigationDrawerFragmentLeft mNavigationDrawerFragmentLeft;

    /**
     * Static, so observers added by one activity stay in the list across instances until they are
     * removed.
     */
    protected static List<IConfigurationObserver> orientationObservers = new ArrayList<>();

    protected boolean needDrawerMenu = true;

    protected View titlePanelView;
    protected TextView titleView;
    protected View drawerMenuButtonView;

    @Override
    protected void onStart() {
        super.onStart();
        // A stored rotation option that is missing (null) or 0 locks portrait; any other value
        // lets the sensor rotate the screen.
        if (PreferenceService.get().getInteger(R.string.OPTION_DISPLAY_ROTATE) != null && PreferenceService.get().getInteger(R.string.OPTION_DISPLAY_ROTATE) != 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // init() runs on every start, not only the first, so the listeners below are set again
        // each time the activity returns to the foreground.
        ContextService.get().setActivity(this);
        init();
    }

    @Override
    public void onAttachedToWindow() {
        // Keeps the display on while this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onAttachedToWindow();
    }

    public void addOrientationObserver(IConfigurationObserver observer) {
        ActivityOwner.orientationObservers.add(observer);
    }

    public void removeOrientationObserver(IConfigurationObserver observer) {
        if (ActivityOwner.orientationObservers.contains(observer)) {
            ActivityOwner.orientationObservers.remove(observer);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IConfigurationObserver observer : orientationObservers) {
            // Each observer gets the orientation read from the current resources, e.g.
            // Configuration.ORIENTATION_LANDSCAPE after the device is turned.
            observer.changeOrientation(this.getResources().getConfiguration().orientation);
        }
    }

    protected void init() {
        // Every view here is optional: a layout without a back button, title or drawer button just
        // skips that part.
        if (findViewById(R.id.back) != null) {
            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        titlePanelView = findViewById(R.id.title_panel);
        titleView = (TextView)findViewById(R.id.title);
        drawerMenuButtonView = findViewById(R.id.menu_button_drawer);
        if (titleView != null) {
            titleView.setText(title);
        }

        if (drawerMenuButtonView != null) {
            drawerMenuButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drawer fragment is set only once initDrawerMenu has run; before that the
                    // button does nothing.
                    if (mNavigationDrawerFragmentLeft != null) {
                        mNavigationDrawerFragmentLeft.openDrawer();
                    }
                }
            });
        }
    }

    protected void initDrawerMenu(boolean forced) {
        // Forcing drops the cached fragment and menu so both are looked up and built again, e.g.
        // after the layout was recreated.
        if (forced) {
            mNavigationDrawerFragmentLeft = null;
            drawerMenu = null;
        }
        if (mNavigationDrawerFragmentLeft == null) {
            // Needs a layout holding navigation_drawer_left inside main_layout, because the
            // fragment is used without a null check.
            mNavigationDrawerFragmentLeft = (NavigationDrawerFragmentLeft) getSupportFragmentManager()
                    .findFragmentById(R.id.navigation_drawer_left);
            mNavigationDrawerFragmentLeft.setUp(R.id.navigation_drawer_left, (DrawerLayout) findViewById(R.id.main_layout));
            drawerMenu = new DrawerMenu((ViewGroup)mNavigationDrawerFragmentLeft.getContainer().findViewById(R.id.drawer_menu_holder), mNavigationDrawerFragmentLeft);
            drawerMenu.init();
            // The callback is installed after drawerMenu.init() and before the home button is
            // hidden and the drawer enabled.
            tuneMenu();
            drawerMenu.setHomeButtonVisible(false);
            mNavigationDrawerFragmentLeft.enable();
        }
    }

    protected void tuneMenu() {
        // Default behaviour: no dictionary or subject page entries, clicks routed to
        // DrawerMenuController.defaultClick by item id, and checkbox changes ignored; subclasses
        // override tuneMenu for their own menus.
        drawerMenu.setCallback(new IDrawerMenuCallback() {
            @Override
            public void prepare(DrawerMenuController controller) {}
            @Override
            public boolean needDictionaryMenu() { return false; }
            @Override
            public boolean needSubjectPageMenu() { return false; }
            @Override
            public void onClick(DrawerMenuItem item, View view) {
                DrawerMenuController.defaultClick(item.getId());
            }

            @Override
            public void onCheck(DrawerMenuItem item, View view, boolean isChecked) { }
        });
    }

    public DrawerMenu getDrawerMenu() {
        return drawerMenu;
    }

    protected void disableDrawerMenu() {
        if (mNavigationDrawerFragmentLeft != null) {
            mNavigationDrawerFragmentLeft.disable();
        }
    }

    public void onKeyboardClick(View view) {
        KeyboardService.get().callOnClick(view);
    }

    public ViewGroup getSnackHolder() {
        return (ViewGroup) findViewById(R.id.main_layout);
    }

    public void setBuyer(IabHelper buyer) {
        this.buyer = buyer;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Show the first speech recognition match
        if ((requestCode == REQUEST_RECOGNIZE_CODE || requestCode == REQUEST_RECOGNIZE_ACTIVITY_CODE) && resultCode == RESULT_OK && data != null) {
            // The recognizer returns its candidates best first, so index 0 is the one shown.
            ArrayList<String> textMatchList = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            final Dialog d = new Dialog(this, "Вы сказали", textMatchList.get(0));
            d.show();
        }

        // The billing helper gets the result next; only results it does not consume, or all
        // results when no helper is set, reach the default handling.
        if (buyer == null || !buyer.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (buyer != null) {
            buyer.dispose();
        }
        // Cleared after disposal so a later onActivityResult skips the helper and goes straight to
        // the default handling.
        buyer = null;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return power.isScreenOn();
    }

    @Override
    public void onBackPressed() {
        // The drawers are static fields on the fragment classes; if either is open, back closes
        // every drawer present instead of leaving the screen, otherwise the activity finishes
        // without calling the default back handling.
        if ((NavigationDrawerFragmentLeft.drawer != null && NavigationDrawerFragmentLeft.drawer.isDrawerOpen())
                || (NavigationDrawerFragmentRight.drawer != null && NavigationDrawerFragmentRight.drawer.isDrawerOpen())) {
            if (NavigationDrawerFragmentLeft.drawer != null) {
                NavigationDrawerFragmentLeft.drawer.closeDrawer();
            }
            if (NavigationDrawerFragmentRight.drawer != null) {
                NavigationDrawerFragmentRight.drawer.closeDrawer();
            }
        }
        else {
            finish();
        }
    }

}
