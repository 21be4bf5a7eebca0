/*
 * Visual startup step that reopens the last subject. The id is extraId when that is 0 or more,
 * otherwise the saved preference. onPreExecute runs on the main thread and starts ContentActivity
 * for that id if the subject exists. doInBackground resolves the id the same way and then calls
 * ViewerService.prepare on the subject.
 */
package self.tutorial.english.app.task.loader;

import android.content.Intent;

import self.tutorial.english.ContentActivity;
import self.tutorial.english.R;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.PreferenceService;
import self.tutorial.english.app.service.ViewerService;

public class RestoreLastStateTask extends ApplicationLoaderTask
{
    /**
     * Any negative value, such as the default -1, means no id was given and the preference is
     * used.
     */
    private int extraId = -1;

    public RestoreLastStateTask(int extraId)
    {
        this.extraId = extraId;

        title = ContextService.get().getResources().getString(R.string.app_loading_restore_last_state);
        postDelay = 500;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // With extraId 7 this gives 7; with -1 it reads the stored preference, which can be null
        // when nothing was saved.
        Integer lastSubjectId = extraId > -1 ? extraId : PreferenceService.get().getInteger(ViewerService.STATE_LAST_SUBJECT);

        // Returning here only skips opening the screen; doInBackground still runs.
        if(lastSubjectId == null || ContentService.get().getSubject(lastSubjectId) == null)
            return;

        Intent intent = new Intent(ContextService.get().getActivity(), ContentActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", lastSubjectId);

        ContextService.get().getActivity().startActivity(intent);
    }

    @Override
    protected Boolean doInBackground(Object... arg0)
    {
        try
        {
            Integer lastSubjectId = extraId > -1 ? extraId : PreferenceService.get().getInteger(ViewerService.STATE_LAST_SUBJECT);

            if(lastSubjectId != null)
            {
                Subject subject = ContentService.get().getSubject(lastSubjectId);

                if(subject != null)
                    ViewerService.get().prepare(subject);
            }

            // Also true when no id or subject was found; only an exception gives false.
            return true;
        }catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

}
