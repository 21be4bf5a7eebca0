/*
 * Visual startup step that asks NetworkService whether a connection is available. It replaces the
 * base onPostExecute without calling super, so the row is tinted here. The result reaches
 * ApplicationLoader.success only when the check passes. On failure it shows a dialog instead. Its
 * accept button calls ApplicationLoader.restart and its cancel button calls
 * ApplicationLoader.finish, so the user decides whether loading goes on.
 */
package self.tutorial.english.app.task.loader;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import self.tutorial.english.ApplicationLoader;
import self.tutorial.english.R;
import self.tutorial.english.app.dialog.OperationCompletedDialog;
import self.tutorial.english.app.interfaces.IOperationCompletedDialogCallback;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.NetworkService;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;

public class InternetTestTask extends ApplicationLoaderTask
{
    /**
     * Used as the message of the failure dialog.
     */
    private String errorDetails = "";

    public InternetTestTask()
    {
        title = ContextService.get().getResources().getString(R.string.app_loading_check_internet);
        postDelay = 100;
        visual = true;
    }

    @Override
    protected Boolean doInBackground(Object... arg0)
    {
        if(NetworkService.get().checkConnection(null))
            return true;

        errorDetails = null;

        return false;
    }

    @Override
    protected void onPostExecute(final Boolean completed)
    {
        // Fetched before the view check because the failure dialog needs it as well as the row
        // colours.
        Context activity = ContextService.get().getActivity();

        if(view != null)
        {
            view.findViewById(R.id.loader_progress).setVisibility(View.INVISIBLE);

            if(completed)
                ((TintImageButton)view.findViewById(R.id.loader_completed)).changeColorFilter(activity.getResources().getColor(R.color.progress_color_accent_success));
            else
                ((TintImageButton)view.findViewById(R.id.loader_completed)).changeColorFilter(activity.getResources().getColor(R.color.progress_color_accent_error));
        }

        // A failed check is never passed to success; the loader waits until the user picks a
        // dialog button.
        if(completed)
            new Handler().postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ApplicationLoader.get().success(InternetTestTask.this, completed);
                    }
                },
            postDelay);
        else
            try {
                // The title and button captions are fixed literals rather than string resources.
                OperationCompletedDialog dialog = new OperationCompletedDialog(activity, "Обновление", errorDetails, new IOperationCompletedDialogCallback() {
                    @Override
                    public void operationAccept() {
                        ApplicationLoader.get().restart();
                    }

                    @Override
                    public void operationCancel() {
                        ApplicationLoader.get().finish();
                    }
                });

                dialog.setDismissOnBackViewClick(false);
                dialog.addCancelButton("Отменить");
                dialog.addAcceptButton("Повторить");
                dialog.show();
            }
            catch (Exception e) {
                // Without the dialog the loader ends, as its cancel button does.
                ApplicationLoader.get().finish();
            }
    }

}
