package self.tutorial.english.app.model.transaction;

public class Update extends Transaction {

    @Override
    public void execute(long timestamp) {
        try {
            this.timestamp = timestamp;
            value.update(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
