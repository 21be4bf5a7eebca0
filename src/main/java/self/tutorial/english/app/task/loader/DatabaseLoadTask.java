/*
 * Visual startup step that creates the DatabaseService singleton in the background. Any exception
 * during that is printed and reported as false.
 */
package self.tutorial.english.app.task.loader;

import self.tutorial.english.R;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.DatabaseService;

public class DatabaseLoadTask extends ApplicationLoaderTask
{
    public DatabaseLoadTask()
    {
        title = ContextService.get().getResources().getString(R.string.app_loading_database);
        postDelay = 100;
        visual = true;
    }

    @Override
    protected Boolean doInBackground(Object... arg0)
    {
        try
        {
            // The returned instance is dropped; the call is made only so the service gets created
            // during loading.
            DatabaseService.get();

            return true;
        }catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

}
