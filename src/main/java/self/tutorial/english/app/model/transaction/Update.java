package self.tutorial.english.app.model.transaction;

public class Update extends Transaction {

    @Override
    public void execute(long timestamp) {
        this.timestamp = timestamp;
        // The model prints its own error and reports false; the failure ends the batch, so it is
        // not taken for applied.
        if (!value.update(this)) {
            throw new IllegalStateException("update failed: " + value);
        }
    }
}
