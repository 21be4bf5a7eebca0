/*
 * Runtime annotation that needs a type string; its list of FragmentOwner classes is optional and
 * empty by default.
 */
package self.tutorial.english.app.reflection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import self.tutorial.english.app.viewmodel.fragment.FragmentOwner;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface HierarchyAnnotation {
    String type();
    Class<? extends FragmentOwner>[] fragments() default {};
}
