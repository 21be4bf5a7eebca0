package self.tutorial.english.app.model.transaction;

public class Insert extends Transaction {

    @Override
    public void execute(long timestamp) {
        try {
            this.timestamp = timestamp;
            value.insert(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
