package self.tutorial.english.app.model.transaction;

public class Insert extends Transaction {

    @Override
    public void execute(long timestamp) {
        this.timestamp = timestamp;
        // The model prints its own error and reports false; the failure ends the batch, so it is
        // not taken for applied.
        if (!value.insert(this)) {
            throw new IllegalStateException("insert failed: " + value);
        }
    }
}
