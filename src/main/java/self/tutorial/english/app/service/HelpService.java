package self.tutorial.english.app.service;

import android.app.Activity;
import android.view.View;

public class HelpService {

    /**
     * Resource ids of 0 or below mean "no text" and are passed on as null instead of being looked
     * up.
     */
    public static void showHelpView(Activity activity, View targetView, int title, int body, int position, String idRef){
        showHelpView(activity,
                     targetView,
                     title > 0 ? activity.getResources().getString(title) : null,
                     body > 0 ? activity.getResources().getString(body) : null,
                     position,
                     idRef
        );
    }

    public static void showHelpView(Activity activity, View targetView, String title, String body, int position, String idRef){
    }
}
