package self.tutorial.english.app.viewmodel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IDrawerMenu;

/**
 * The left (start) drawer of an activity: the profile header and the drawer menu built by
 * DrawerMenu inside drawer_menu_holder. Declared in the activity layout as the fragment
 * navigation_drawer_left inside the DrawerLayout main_layout.
 */
public class NavigationDrawerFragmentLeft extends Fragment implements IDrawerMenu {

    /**
     * The left drawer of the activity that last called setUp; null once its view is destroyed.
     */
    public static NavigationDrawerFragmentLeft drawer;

    /**
     * The side of the DrawerLayout this drawer slides in from.
     */
    protected int gravity() {
        return GravityCompat.START;
    }

    protected View rootView;
    protected DrawerLayout drawerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer_left, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Another activity may already have set up its own drawer; that one stays.
        if (drawer == this) {
            drawer = null;
        }
    }

    /**
     * Binds this drawer to the activity's DrawerLayout. Safe to call again: it only stores the
     * layout and makes this the current left drawer. The drawer itself is found in the
     * layout by its side (gravity()), so fragmentId is not needed for that.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        drawer = this;
    }

    @Override
    public ScrollView getViewHolder() {
        return (ScrollView) rootView.findViewById(R.id.drawer_menu_scroll);
    }

    @Override
    public View getContainer() {
        return rootView;
    }

    @Override
    public void openDrawer() {
        drawerLayout.openDrawer(gravity());
    }

    @Override
    public void closeDrawer() {
        drawerLayout.closeDrawer(gravity());
    }

    @Override
    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(gravity());
    }

    /**
     * The drawer can be opened by a swipe from the edge again.
     */
    @Override
    public void enable() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, gravity());
    }

    /**
     * The drawer is closed and stays closed until enable().
     */
    @Override
    public void disable() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, gravity());
    }
}
