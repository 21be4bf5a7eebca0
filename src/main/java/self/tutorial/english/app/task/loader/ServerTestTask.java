/*
 * Visual startup step that checks the server can be reached. It opens the helo path built from the
 * protocol, address and port resources and treats HTTP 200 as success. Every other outcome sets
 * the same fixed error message. Result handling matches InternetTestTask: on success the row is
 * tinted and ApplicationLoader.success is called after postDelay. On failure a dialog offers
 * restart through accept or finish through cancel, and the base onPostExecute is not called.
 */
package self.tutorial.english.app.task.loader;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;

import java.net.HttpURLConnection;
import java.net.URL;

import self.tutorial.english.ApplicationLoader;
import self.tutorial.english.R;
import self.tutorial.english.app.dialog.OperationCompletedDialog;
import self.tutorial.english.app.interfaces.IOperationCompletedDialogCallback;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;

public class ServerTestTask extends ApplicationLoaderTask
{
    /**
     * Message for the failure dialog; both failure paths in doInBackground set it before returning
     * false.
     */
    private String errorDetails = "";

    public ServerTestTask()
    {
        title = ContextService.get().getResources().getString(R.string.app_loading_check_server);
        postDelay = 100;
        visual = true;
    }

    @Override
    protected Boolean doInBackground(Object... arg0)
    {
        try
        {
            Resources resources = ContextService.get().getResources();

            String sUrl = resources.getString(R.string.server_protocol) + "://" + resources.getString(R.string.server_address) + ":" + resources.getString(R.string.server_port) + "/" + resources.getString(R.string.server_url_helo);

            HttpURLConnection urlConnection = (HttpURLConnection)new URL(sUrl).openConnection();
            // Asks the server to close the connection after replying rather than keeping it open.
            urlConnection.setRequestProperty("Connection", "close");
            // Connecting may take up to 10 s and each read up to 3 s; going past either throws and
            // ends in the catch below.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(3000);
            urlConnection.connect();

            // Any status other than 200, including redirects and server errors, counts as
            // unreachable.
            if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                errorDetails = "Невозможно подключиться к серверу";
                return false;
            }

            return true;
        }catch (Exception e)
        {
            // Timeouts, unknown hosts and malformed URLs get the same message as a bad status, so
            // the dialog shows no difference between them.
            e.printStackTrace();

            errorDetails = "Невозможно подключиться к серверу";
        }

        return false;
    }

    @Override
    protected void onPostExecute(final Boolean completed)
    {
        Context activity = ContextService.get().getActivity();

        if(view != null)
        {
            view.findViewById(R.id.loader_progress).setVisibility(View.INVISIBLE);

            if(completed)
                ((TintImageButton)view.findViewById(R.id.loader_completed)).changeColorFilter(activity.getResources().getColor(R.color.progress_color_accent_success));
            else
                ((TintImageButton)view.findViewById(R.id.loader_completed)).changeColorFilter(activity.getResources().getColor(R.color.progress_color_accent_error));
        }

        // Only success is passed to ApplicationLoader; on failure loading stops until the user
        // chooses retry or cancel.
        if(completed)
            new Handler().postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ApplicationLoader.get().success(ServerTestTask.this, completed);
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
