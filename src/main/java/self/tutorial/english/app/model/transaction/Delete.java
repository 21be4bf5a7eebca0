/*
 * Applies a delete transaction by removing its model, printing and swallowing any exception,
 * whereas Insert and Update throw when the model reports false.
 */
package self.tutorial.english.app.model.transaction;

public class Delete extends Transaction {

    @Override
    public void execute(long timestamp) {
        try {
            this.timestamp = timestamp;
            value.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
