/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package self.tutorial.english;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE  = "self.tutorial.english.permission.C2D_MESSAGE";
    }
}
