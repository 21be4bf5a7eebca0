/*
 * Marker annotation with no members or attributes.
 */
package self.tutorial.english.app.reflection;

public @interface SavedStateAnnotation {
}
