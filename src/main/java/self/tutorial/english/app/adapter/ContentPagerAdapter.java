/*
 * Serves one fragment per page, building it by reflection from the class at that index and the
 * content of the subject at the same index, so the two lists must stay parallel. Built fragments
 * are cached by position and refreshed through update() when requested again. Every page reports
 * POSITION_NONE. destroyItem removes the fragment at once through a committed transaction, while
 * the cache keeps its reference.
 */
package self.tutorial.english.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.FrontEnd;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.viewmodel.fragment.FragmentOwner;

public class ContentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Position-to-fragment cache; lookups by class or by subject are turned into a position first.
     */
    private HashMap<Integer, FragmentOwner> fragments = new HashMap<>();
    private List<Class<? extends FragmentOwner>> classes;
    private List<Subject> subjects;

    private FragmentManager fm;

    public ContentPagerAdapter(List<Class<? extends FragmentOwner>> classes, List<Subject> subjects, FragmentManager fm) {
        super(fm);
        this.fm = fm;
        this.classes = classes;
        this.subjects = subjects;
    }

    @Override
    public Fragment getItem(int i) {

        if (fragments.containsKey(i)) {
            FragmentOwner fragment = fragments.get(i);
            fragment.update();
            return fragment;
        }
        FragmentOwner fragment = null;
        try {
            // Each class needs a public constructor taking a Content. If construction fails, the
            // trace is printed, null is returned and nothing is cached, so the next request for
            // that position tries again.
            fragment = classes.get(i).getConstructor(Content.class).newInstance(subjects.get(i).getContent());
            fragments.put(i, fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }
    public FragmentOwner getFragment(int i){
        return fragments.get(i);
    }
    public FragmentOwner getFragment(Class clazz) {
        // An unknown class gives index -1, which is never a key, so the result is null.
        return fragments.get(classes.indexOf(clazz));
    }

    public FragmentOwner getFragment(FrontEnd frontEnd) {
        return fragments.get(subjects.indexOf(frontEnd));
    }

    public int getFragmentIndex(Subject subject) {
        return subjects.indexOf(subject);
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove((Fragment) object);
            transaction.commit();
            // Runs the removal immediately instead of waiting for the manager's next pass; any
            // failure in the transaction is ignored.
            fm.executePendingTransactions();
        } catch (Exception e) {
        }
    }
}
