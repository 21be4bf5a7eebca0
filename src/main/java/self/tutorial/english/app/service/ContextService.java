/*
 * Process-wide singleton that holds the current activity and the main activity; callers set them
 * and the other services read them. The context and resource getters return null while no activity
 * is set, and the two resource helpers call getResources without a check, so they need an
 * activity.
 */
package self.tutorial.english.app.service;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import self.tutorial.english.ActivityOwner;
import self.tutorial.english.MainActivity;

public class ContextService {
    private ActivityOwner activity;
    private MainActivity mainActivity;

    private static ContextService instance;

    public static ContextService get() {
        if (instance == null) {
            instance = new ContextService();
        }
        return instance;
    }

    public ActivityOwner getActivity() {
        return activity;
    }

    public void setActivity(ActivityOwner activity) {
        this.activity = activity;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public Context getContext() {
        return activity == null ? null : activity.getApplicationContext();
    }

    public Resources getResources() {
        return activity == null ? null : activity.getResources();
    }

    //получить значение float ресурса
    public float getFloatResource(int resourceId) {
        TypedValue outValue = new TypedValue();
        // Passing true resolves resource references until a final value is reached, which getFloat
        // then reads.
        getResources().getValue(resourceId, outValue, true);
        return outValue.getFloat();
    }

    //получить значение int ресурса
    public int getIntegerResource(int resourceId) {
        return getResources().getInteger(resourceId);
    }
}
