/*
 * Makes popup menus show their item icons by reaching into the menu's internals with reflection,
 * with one overload for the framework PopupMenu and one for the support-library PopupMenu. Each
 * overload finds the menu's declared field named mPopup and reads the helper object it holds. It
 * then calls that helper's public setForceShowIcon(boolean) with true. Any exception or error on
 * the way is caught and printed, so the menu still works, only without forced icons.
 */
package self.tutorial.english.app.util;

import android.widget.PopupMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DropDownUtils {

    public static void setForceShowIcon(PopupMenu v) {
        try {
            // getDeclaredFields lists only fields declared on the runtime class itself; if v is a
            // subclass, mPopup is not found and the loop ends without changing anything.
            Field[] fields = v.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(v);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    // getMethod finds only public methods, including inherited ones; a missing
                    // method throws and lands in the catch below.
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    // Stop after the first matching field; a class has at most one field of a
                    // given name.
                    break;
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void setForceShowIcon(android.support.v7.widget.PopupMenu v) {
        try {
            Field[] fields = v.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(v);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    // Same single-field stop as in the framework overload.
                    break;
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
