/*
 * Runtime annotation giving a subject tab its mode, DEFAULT unless set, and its second-level tab
 * view id, R.id.second_level_tab unless set.
 */
package self.tutorial.english.app.reflection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.ESecondLevelMode;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface SubjectTabAnnotation {
    ESecondLevelMode mode() default ESecondLevelMode.DEFAULT;
    int secondLevelTab() default R.id.second_level_tab;
}
