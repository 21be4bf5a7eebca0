/*
 * Non-visual startup step that creates the AudioService singleton and runs FileSystemService.init
 * in the background. An exception from either is printed and reported as false.
 */
package self.tutorial.english.app.task.loader;

import self.tutorial.english.app.service.AudioService;
import self.tutorial.english.app.service.FileSystemService;

public class ServicesLoadTask extends ApplicationLoaderTask
{
    public ServicesLoadTask()
    {
        visual = false;
    }

    @Override
    protected Boolean doInBackground(Object... arg0)
    {
        try
        {
            AudioService.get();
            // If creating AudioService throws, init is skipped.
            FileSystemService.get().init();

            return true;
        }catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
