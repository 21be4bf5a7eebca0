/*
 * AsyncTask over string arguments whose background step does nothing and returns null.
 */
package self.tutorial.english.app.task.loader;

import android.os.AsyncTask;

public class SendAccountTask extends AsyncTask<String, Void, Void>
{
	@Override
	protected Void doInBackground(String... credentials)
    {
        return null;
	}

}
