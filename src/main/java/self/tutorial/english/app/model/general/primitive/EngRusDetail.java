/*
 * Concrete TextDetail that adds no fields or behavior of its own.
 */
package self.tutorial.english.app.model.general.primitive;

public class EngRusDetail extends TextDetail {

    public EngRusDetail() {
        super();
    }
}
