/*
 * Downloads the server's incremental content update and stores it in the local database. The
 * request carries the app key, app version, last general update time, the priority and the ids of
 * loaded subjects. The reply is read line by line as JSON, and each line becomes a Transaction.
 * Transactions are written in batches, stamped with the date the server sent in a header, while a
 * size header drives the progress bar. The result goes to ApplicationLoader; on failure a dialog
 * offers to retry (restart the loader) or skip (report success and go on).
 */
package self.tutorial.english.app.task.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import self.tutorial.english.ApplicationLoader;
import self.tutorial.english.R;
import self.tutorial.english.app.dialog.OperationCompletedDialog;
import self.tutorial.english.app.interfaces.IOperationCompletedDialogCallback;
import self.tutorial.english.app.materialdesign.views.ProgressBarDeterminate;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.model.transaction.Transaction;
import self.tutorial.english.app.service.AccountService;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.DatabaseService;
import self.tutorial.english.app.service.PreferenceService;
import self.tutorial.english.app.util.HttpUtils;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;

public class UpdateLoadedTask extends ApplicationLoaderTask {

    private final static String TAG = "UpdateLoadedTask";
    /**
     * Transactions per database call; the last, shorter batch is written after the stream ends.
     */
    private final static int TRANSACTIONS_LIST_SIZE = 100;
    private ProgressBarDeterminate progressBar;
    /**
     * Highest percentage published so far, so the bar only moves forward.
     */
    private int progress = 0;
    /**
     * Expected line count from the size header; 0 means unknown, and then no progress is
     * published.
     */
    private int size = 0;
    /**
     * Timestamp from the date header, passed to every database batch of this run.
     */
    private long date = 0;
    private String key;
    private String errorDetails = "";
    /**
     * Sent unchanged as the priority request parameter.
     */
    private String priority = "*";

    public UpdateLoadedTask(){
        title = ContextService.get().getResources().getString(R.string.app_loading_update_default_search_loaded);
        postDelay = 200;
        visual = true;
        viewResourceId = R.layout.application_loader_item_update_default;
    }

    @Override
    public void addView() {
        super.addView();
        progressBar = (ProgressBarDeterminate)view.findViewById(R.id.loader_progressbar);
    }


    @Override
    protected Boolean doInBackground(Object... objects) {
        HttpURLConnection httpURLConnection = null;
        BufferedReader bufferedReader = null;
        try {
            Resources res = ContextService.get().getResources();
            String pageEncoding = res.getString(R.string.server_encoding);
            PackageInfo pinfo = ContextService.get().getActivity().getPackageManager().getPackageInfo(ContextService.get().getActivity().getPackageName(), 0);
            String[] ids = null;
            List<Subject> subjectList = ContentService.get().getLoadedSubjects();
            // With no loaded subjects ids stays null, and Arrays.toString(null) gives the literal
            // "null" as the ids parameter.
            if(subjectList!=null && subjectList.size()>0){
                ids = new String[subjectList.size()];
                for(int i=0; i<subjectList.size(); i++){
                    ids[i] = String.valueOf(subjectList.get(i).getId());
                }
            }

            Map<String, String> params = new HashMap<>();
            params.put(res.getString(R.string.server_url_update_param_psk), res.getString(R.string.app_key));
            params.put(res.getString(R.string.server_url_update_param_version), pinfo.versionName);
            params.put(res.getString(R.string.server_url_update_param_date), String.valueOf(PreferenceService.get().getLong(R.string.OPTION_LAST_UPDATE_GENERAL)));
            params.put(res.getString(R.string.server_url_update_param_priority), priority);
            params.put(res.getString(R.string.server_url_update_param_format), "json");
            // Only the hash code of the account name is sent, as a decimal string.
            params.put(res.getString(R.string.server_url_update_param_account), String.valueOf(AccountService.get().getAccountName().hashCode()));
            // Spaces are removed, so ids 3 and 7 go out as "[3,7]".
            params.put(res.getString(R.string.server_url_update_param_ids), Arrays.toString(ids).replaceAll(" ",""));


            String urlParams = HttpUtils.getGetDataString(params, pageEncoding);
            String url = res.getString(R.string.server_protocol)+"://"+res.getString(R.string.server_address)+":"+res.getString(R.string.server_port)+"/"+res.getString(R.string.server_url_update)+"?"+urlParams;

            httpURLConnection = (HttpURLConnection)(new URL(url)).openConnection();
            // Read timeout is 18,000,000 ms (five hours) and connect timeout 180,000 ms (three
            // minutes).
            httpURLConnection.setReadTimeout(18000000);
            httpURLConnection.setConnectTimeout(180000);
            httpURLConnection.setRequestMethod("GET");

            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("charset", pageEncoding);

            httpURLConnection.setDoInput(true);

            // Reading a header opens the connection, and headers are read before the status check,
            // so a non-200 reply can still set size, date and key.
            String sizeHeader = httpURLConnection.getHeaderField(res.getString(R.string.server_url_update_header_size));
            if(sizeHeader!=null){
                size = Integer.parseInt(sizeHeader);
            }

            String dateHeader = httpURLConnection.getHeaderField(res.getString(R.string.server_url_update_header_date));
            if(dateHeader!=null){
                date = Long.parseLong(dateHeader);
            }

            String keyValue = httpURLConnection.getHeaderField(res.getString(R.string.server_url_update_header_key));
            if(keyValue!=null){
                key = keyValue;
            }

            if(httpURLConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                int i = 1;
                bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                // Title is switched here but only reaches the screen on the next progress update.
                title = res.getString(R.string.app_loading_update_default_download);
                List<Transaction> transactions = new ArrayList<>();
                try{
                    while (true) {
                        String json = bufferedReader.readLine();
                        if(json==null){
                            break;
                        }
                        // Strips any byte order mark (U+FEFF) so the line parses as JSON.
                        json = json.replaceAll("\uFEFF","");
                        if(size > 0){
                            // i counts lines read, blank ones included; with size 250 and i 3,
                            // round(1.2) gives 1 percent.
                            int percentage =  (int) Math.round(((double)i / size) * 100);
                            if(percentage>progress){
                                progress = percentage;
                                publishProgress(size, progress);
                            }
                        }
                        if(!json.isEmpty()){
                            try {
                                // Unknown JSON properties are ignored; a line that still fails to
                                // parse is logged and dropped without stopping the download.
                                Transaction transaction = objectMapper.readValue(json, Transaction.class);
                                transactions.add(transaction);
                            } catch (Exception e){
                                Log.d(TAG, json);
                                e.printStackTrace();
                            }
                            // Store transactions in batches; a failed batch fails the update
                            if(transactions.size() == TRANSACTIONS_LIST_SIZE){
                                DatabaseService.get().callInTransaction(transactions, date);
                                transactions.clear();
                            }
                        }
                        // Counted even for blank lines, so progress follows lines read rather than
                        // transactions parsed.
                        i++;
                    }

                    bufferedReader.close();
                    // Writes the remaining fewer than 100 transactions, which may be an empty
                    // list, with the same date.
                    DatabaseService.get().callInTransaction(transactions, date);
                    transactions.clear();
                    httpURLConnection.disconnect();
                    // true is returned only after the whole stream was read and every batch
                    // stored.
                    return true;
                }  catch (Exception e){
                    // Any read or database failure ends here and falls through to return false.
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // Closed on every path, a failed status or a broken read included.
            IOUtils.closeQuietly(bufferedReader);
            if(httpURLConnection!=null){
                httpURLConnection.disconnect();
            }
        }

        // Shown as the message of the failure dialog in onPostExecute.
        errorDetails = "Невозможно загрузить обновления";
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        ((TextView)view.findViewById(R.id.loader_title)).setText(title);
        // values[1] is the percentage; the bar stays hidden until it is above zero.
        if(values[1]>0){
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(values[1]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Colours are taken from the activity's resources.
        Context activity = ContextService.get().getActivity();
        if(view!=null){
            view.findViewById(R.id.loader_progress).setVisibility(View.INVISIBLE);
            if(result){

                ((TintImageButton)view.findViewById(R.id.loader_completed)).changeColorFilter(activity.getResources().getColor(R.color.progress_color_accent_success));
            } else {
                ((TintImageButton) view.findViewById(R.id.loader_completed)).changeColorFilter(activity.getResources().getColor(R.color.progress_color_accent_error));
            }
        }
        // new Handler() binds to the calling thread's looper, so success is reported postDelay
        // (200 ms) later on that thread.
        if(result){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ApplicationLoader.get().success(UpdateLoadedTask.this, result);
                }
            }, postDelay);
        } else {
            try {
                OperationCompletedDialog operationCompletedDialog = new OperationCompletedDialog(activity, "Обновление", errorDetails, new IOperationCompletedDialogCallback() {
                    @Override
                    public void operationAccept() {
                        // Retry starts the loader's task sequence again, which runs this update
                        // anew.
                        ApplicationLoader.get().restart();
                    }

                    @Override
                    public void operationCancel() {
                        // Skip reports success with true, so the loader continues as if the update
                        // had worked.
                        ApplicationLoader.get().success(UpdateLoadedTask.this, true);
                    }
                });
                // The dialog cannot be dismissed from its background, so one of its two buttons
                // must be chosen.
                operationCompletedDialog.setDismissOnBackViewClick(false);
                operationCompletedDialog.addCancelButton("Пропустить");
                operationCompletedDialog.addAcceptButton("Повторить");
                operationCompletedDialog.show();
            } catch (Exception e){
                // Without the dialog the failure is skipped, as its skip button does, so the
                // loader goes on.
                ApplicationLoader.get().success(UpdateLoadedTask.this, true);
            }
        }
    }
}
