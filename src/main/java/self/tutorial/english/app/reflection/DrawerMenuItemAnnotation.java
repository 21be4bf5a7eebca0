/*
 * Marker annotation with no members, kept at runtime so reflection can find it.
 */
package self.tutorial.english.app.reflection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface DrawerMenuItemAnnotation {
}
