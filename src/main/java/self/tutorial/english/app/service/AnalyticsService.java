/*
 * Sends Firebase Analytics events when a subject is opened and when the shop is opened. Each
 * public method first creates the shared FirebaseAnalytics instance from ContextService's main
 * activity if it is still null, so the main activity must be set before the first call.
 */
package self.tutorial.english.app.service;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import self.tutorial.english.app.model.general.Subject;

public class AnalyticsService {
    private static FirebaseAnalytics firebaseAnalytics;

    private static void init(Activity activity) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        }
    }

    public static void openSubject(Subject subject) {
        init(ContextService.get().getMainActivity());

        Bundle bundle = new Bundle();

        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(subject.getId()));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, subject.getName());
        // Besides the standard id and name, the subject's path goes under the custom key
        // "item_location_id".
        bundle.putString("item_location_id", subject.getPath());

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    public static void openShop() {
        init(ContextService.get().getMainActivity());

        Bundle bundle = new Bundle();

        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Магазин");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
    }

}
