package self.tutorial.english.app.viewmodel.fragment;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import self.tutorial.english.R;

/**
 * The right (end) drawer of ContentActivity: the content menu of the opened subject, built by
 * ContentMenu into the same layout the menu tab (FragmentMenu) uses. Declared in the activity
 * layout as the fragment navigation_drawer_right inside the DrawerLayout main_layout. It works as
 * the left drawer does, from the other side.
 */
public class NavigationDrawerFragmentRight extends NavigationDrawerFragmentLeft {

    /**
     * The right drawer of the activity that last called setUp; null once its view is destroyed.
     */
    public static NavigationDrawerFragmentRight drawer;

    @Override
    protected int gravity() {
        return GravityCompat.END;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer_right, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (drawer == this) {
            drawer = null;
        }
    }

    /**
     * Binds this drawer to the activity's DrawerLayout and makes it the current right drawer.
     */
    @Override
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        drawer = this;
    }

    @Override
    public ScrollView getViewHolder() {
        return (ScrollView) rootView.findViewById(R.id.content_menu_scroll);
    }
}
