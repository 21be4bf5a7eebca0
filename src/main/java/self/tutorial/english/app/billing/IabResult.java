package self.tutorial.english.app.billing;

/**
 * Outcome of a billing operation: the billing response code (0 is success; 3 billing unavailable,
 * 4 item unavailable, 5 developer error, 6 error, 7 item already owned, 8 item not owned) and a
 * message.
 */
public class IabResult {

    private int response;
    private String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
