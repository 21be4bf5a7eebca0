/*
 * Base type for the detectors in this package; it declares no members.
 */
package self.tutorial.english.app.detector;

public abstract class Detector {
}
