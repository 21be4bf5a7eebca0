/*
 * Downloads the logo and image of every subject that has one and whose file is not yet in image
 * storage, showing progress as subjects are processed. Files already present are skipped by name,
 * and cancelling the task stops the loop but still counts as success. When the run succeeds, or
 * the user skips a failure, complete() creates user data and queues a download of the dictionary
 * archive. Retry restarts the loader instead, so the dictionary download is queued only on the
 * success and skip paths.
 */
package self.tutorial.english.app.task.loader;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import self.tutorial.english.ApplicationLoader;
import self.tutorial.english.R;
import self.tutorial.english.app.dialog.OperationCompletedDialog;
import self.tutorial.english.app.interfaces.IDownloadCallback;
import self.tutorial.english.app.interfaces.IOperationCompletedDialogCallback;
import self.tutorial.english.app.materialdesign.views.ProgressBarDeterminate;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.DatabaseService;
import self.tutorial.english.app.service.DownloadTaskService;
import self.tutorial.english.app.service.FileSystemService;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;

public class UpdateMediaTask extends ApplicationLoaderTask {

    private final static String TAG = "UpdateMediaTask";
    private ProgressBarDeterminate progressBar;
    private String errorDetails = "";
    /**
     * Settings for the dictionary download queued in complete(): a file named dictionary.zip saved
     * to database storage, not streamed, with a notification, under UpdateDictionaryTask's task
     * id.
     */
    private IDownloadCallback dictionaryDownloadCallback = new IDownloadCallback() {
        @Override
        public boolean asStream() {
            return false;
        }

        @Override
        public boolean activeNotification() {
            return false;
        }

        @Override
        public boolean withNotification() {
            return true;
        }

        @Override
        public String getDescFileName() {
            return "dictionary.zip";
        }

        @Override
        public String getContentTitle() {
            return "словаря";
        }

        @Override
        public String getDescFilePath() {
            return FileSystemService.get().getDatabaseStorage();
        }

        @Override
        public String getTaskId() {
            return UpdateDictionaryTask.TASK_ID;
        }

        @Override
        public void success(Object... params) {

        }

        @Override
        public void error(String error) {

        }

        @Override
        public void cancel() {

        }
    };

    public UpdateMediaTask(){
        title = ContextService.get().getResources().getString(R.string.app_loading_update_media_download);
        postDelay = 200;
        visual = true;
        viewResourceId = R.layout.application_loader_item_update_default;
    }

    @Override
    public void addView() {
        super.addView();
        progressBar = (ProgressBarDeterminate)view.findViewById(R.id.loader_progressbar);
    }

    private void addResultView(){
        // The result layout replaces the task's view and is tagged with this task, so code holding
        // the view can find the task.
        view = LayoutInflater.from(ContextService.get().getActivity()).inflate(R.layout.application_loader_update_default_result, container, false);
        view.setTag(this);

        ((TintImageButton) view.findViewById(R.id.loader_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        container.addView(view);
    }

    /**
     * Fetches one image into the file. Streams and connection are closed however the transfer
     * ends. A cancelled or failed transfer leaves no partly written file, so the next run fetches
     * it again.
     * @return false when the task was cancelled during the transfer
     */
    private boolean download(String address, File file) throws IOException {
        URL url = new URL(address);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean complete = false;
        try {
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int bufferLength;
            while((bufferLength = inputStream.read(buffer)) != -1){
                // Cancellation is checked once per 4096-byte chunk; the return still passes
                // through finally, where the unfinished file is deleted.
                if(isCancelled()){
                    return false;
                }
                outputStream.write(buffer, 0, bufferLength);
            }
            complete = true;
        } finally {
            // The output stream is closed before the delete below, so the file is no longer held
            // open when it is removed.
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(inputStream);
            urlConnection.disconnect();
            if (!complete) file.delete();
        }
        return true;
    }

    @Override
    protected Boolean doInBackground(Object... objects) {
        try{
            ContextService.get().getResources();
            // Published before any download so the title appears at once; onProgressUpdate sets
            // the bar to values[0], which is -1 here.
            publishProgress(-1, -1);

            List<Subject> subjects = ContentService.get().getSubjectWithImage();
            // Both logos and images are saved in this one directory under the last path segment of
            // their address.
            File image_path = new File(FileSystemService.get().getImageStorage());

            int idx = 0;
            int count = subjects.size();
            for(Subject subject : subjects){
                // A cancelled task returns true, so onPostExecute takes the success path with the
                // files already fetched.
                if(isCancelled()){
                    return true;
                }
                // Fetched only when the address is non-empty and isFileExists returns null,
                // meaning no file of that name is stored yet.
                if(subject.getLogo()!=null && !subject.getLogo().isEmpty() && FileSystemService.get().isFileExists(image_path, FilenameUtils.getName(subject.getLogo())) == null){
                    if(!download(subject.getLogo(), new File(image_path, FilenameUtils.getName(subject.getLogo())))){
                        return true;
                    }
                }
                if(subject.getImage()!=null && !subject.getImage().isEmpty() && FileSystemService.get().isFileExists(image_path, FilenameUtils.getName(subject.getImage())) == null){
                    if(!download(subject.getImage(), new File(image_path, FilenameUtils.getName(subject.getImage())))){
                        return true;
                    }
                }
                idx++;
                // Integer division: with 40 subjects, the tenth gives 100 * 10 / 40 = 25; an empty
                // list skips the loop, so no division by zero.
                publishProgress(100 * idx / count);
            }

            return true;
        } catch (Exception e){
            e.printStackTrace();
        }
        errorDetails = "Невозможно загрузить мультимедиа";
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        ((TextView)view.findViewById(R.id.loader_title)).setText(title);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Context activity = ContextService.get().getActivity();
        if(view!=null){
            view.findViewById(R.id.loader_progress).setVisibility(View.INVISIBLE);
            if(result){

                ((TintImageButton)view.findViewById(R.id.loader_completed)).changeColorFilter(activity.getResources().getColor(R.color.progress_color_accent_success));
            } else {
                ((TintImageButton)view.findViewById(R.id.loader_completed)).changeColorFilter(activity.getResources().getColor(R.color.progress_color_accent_error));
            }

        }
        if(result){
            // User data is created before success is reported; the dictionary task itself is only
            // posted to the handler.
            complete();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ApplicationLoader.get().success(UpdateMediaTask.this, result);
                }
            }, postDelay);
        } else {
            try {
                OperationCompletedDialog operationCompletedDialog = new OperationCompletedDialog(activity, "Обновление", errorDetails, new IOperationCompletedDialogCallback() {
                    @Override
                    public void operationAccept() {
                        // Retry does not call complete(), so user data and the dictionary download
                        // wait for a later run.
                        ApplicationLoader.get().restart();
                    }

                    @Override
                    public void operationCancel() {
                        complete();
                        ApplicationLoader.get().success(UpdateMediaTask.this, true);
                    }
                });
                // Back-area clicks do not dismiss the dialog, leaving retry or skip as the only
                // ways out.
                operationCompletedDialog.setDismissOnBackViewClick(false);
                operationCompletedDialog.addCancelButton("Пропустить");
                operationCompletedDialog.addAcceptButton("Повторить");
                operationCompletedDialog.show();
            } catch (Exception e){
                // Without the dialog the failure is skipped, as its skip button does.
                complete();
                ApplicationLoader.get().success(UpdateMediaTask.this, true);
            }
        }
    }


    /**
     * Runs on the success and skip paths only; the Handler post runs the dictionary task creation
     * on this thread's looper after onPostExecute returns.
     */
    private void complete(){
        DatabaseService.get().createUserData();
        (new Handler()).post(new Runnable() {
            @Override
            public void run() {
                DownloadTaskService.get().create(new UpdateDictionaryTask(dictionaryDownloadCallback));
            }
        });
    }
}
