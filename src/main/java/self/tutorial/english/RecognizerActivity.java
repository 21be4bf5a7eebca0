/*
 * Starts the recognizer through AdvancedIntegrationService each time the screen becomes visible,
 * then passes the returned data back to its own caller and closes.
 */
package self.tutorial.english;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import self.tutorial.english.app.service.AdvancedIntegrationService;

public class RecognizerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recognizer);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AdvancedIntegrationService.get().startRecognizer(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The data is relayed as RESULT_OK whatever resultCode came back; results with other
        // request codes are ignored.
        if (requestCode == ActivityOwner.REQUEST_RECOGNIZE_CODE) {
            setResult(Activity.RESULT_OK, data);

            finish();
        }
    }
}
