/*
 * Runs one loader step that downloads payment transactions from the server and applies each one,
 * then tells ApplicationLoader how it went. doInBackground sends a GET request carrying the app
 * key, the version name, a hash of the account name and the device id, then reads the body line by
 * line. Each line is turned into a Transaction with Jackson and executed. onPostExecute tints the
 * step's status icon from the result. On success it reports to ApplicationLoader after a short
 * delay; on failure it shows a dialog that restarts loading or skips ahead. errorDetails is
 * written on the background thread and read by onPostExecute, and view comes from addView.
 */
package self.tutorial.english.app.task.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import self.tutorial.english.ApplicationLoader;
import self.tutorial.english.R;
import self.tutorial.english.app.dialog.OperationCompletedDialog;
import self.tutorial.english.app.interfaces.IOperationCompletedDialogCallback;
import self.tutorial.english.app.materialdesign.views.ProgressBarDeterminate;
import self.tutorial.english.app.model.transaction.Transaction;
import self.tutorial.english.app.service.AccountService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.util.HttpUtils;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;

public class UpdatePaymentsTask extends ApplicationLoaderTask {

    private static final String TAG = "UpdatePaymentsTask";

    /**
     * Looked up in addView, so it stays null until the base class has inflated view.
     */
    private ProgressBarDeterminate progressBar;

    /**
     * Stays empty on success; on failure doInBackground sets it and onPostExecute shows it as the
     * dialog message.
     */
    private String errorDetails = "";

    /**
     * Fills inherited settings; postDelay (200 ms) is the pause onPostExecute waits before
     * reporting success.
     */
    public UpdatePaymentsTask() {
        title = ContextService.get().getResources().getString(R.string.app_loading_update_payments_search);
        postDelay = 200;
        visual = true;
        viewResourceId = R.layout.application_loader_item_update_default;
    }

    @Override
    public void addView() {
        // The base call must run first, because it supplies the view that the progress bar is
        // looked up in.
        super.addView();
        this.progressBar = (ProgressBarDeterminate) this.view.findViewById(R.id.loader_progressbar);
    }

    /**
     * Inflates with attachToRoot false and then adds the view to container itself; the tag links
     * the view back to this task.
     */
    private void addResultView() {
        view = LayoutInflater.from(ContextService.get().getActivity()).inflate(R.layout.application_loader_update_default_result, container, false);
        view.setTag(this);
        ((TintImageButton) view.findViewById(R.id.loader_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        container.addView(view);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            Resources resources = ContextService.get().getResources();

            this.publishProgress(-1, -1);

            String encoding = resources.getString(R.string.server_encoding);

            PackageInfo info = ContextService.get().getActivity().getPackageManager().getPackageInfo(ContextService.get().getActivity().getPackageName(), 0);

            HashMap<String, String> content = new HashMap<String, String>();

            content.put(resources.getString(R.string.server_url_update_param_psk), resources.getString(R.string.app_key));
            content.put(resources.getString(R.string.server_url_update_param_version), info.versionName);
            // Sends String.hashCode of the account name, not the name. Because that hash is fixed
            // by the language, the same account gives the same value on every run.
            content.put(resources.getString(R.string.server_url_update_param_account), String.valueOf(AccountService.get().getAccountName().hashCode()));
            content.put(resources.getString(R.string.server_url_update_param_hash), AccountService.get().getDeviceId());

            String urlParams = HttpUtils.getGetDataString(content, encoding);
            String urlAddress = resources.getString(R.string.server_protocol) + "://" + resources.getString(R.string.server_address) + ":" +
                    resources.getString(R.string.server_port) + "/" + resources.getString(R.string.server_url_payments) + "?" + urlParams;
            URL url = new URL(urlAddress);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            // 5 * 60 * 60 * 1000 is 18,000,000 ms (five hours) for reads; the connect timeout
            // below is 180,000 ms (three minutes).
            connection.setReadTimeout(5 * 60 * 60 * 1000);
            connection.setConnectTimeout(3 * 60 * 1000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", encoding);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // Sends the request. Any status other than 200 skips parsing and returns false with
            // the error text set.
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                ObjectMapper mapper = new ObjectMapper();
                // Fields that Transaction does not declare are skipped, instead of making the
                // whole line fail.
                mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;

                // The title switches to the download text only once the server has answered 200.
                title = resources.getString(R.string.app_loading_update_default_download);
                // one JSON transaction per line; strip byte order marks
                while((line = reader.readLine()) != null) {
                    String json = line.replaceAll("\uFEFF", "");
                    if (!json.isEmpty()) {
                        // Each line has its own try, so a bad or failing transaction is logged and
                        // skipped. The remaining lines are still applied and the task still
                        // returns true.
                        try {
                            Transaction transaction = mapper.readValue(json, Transaction.class);
                            transaction.execute((long) 0);
                        } catch (Exception e) {
                            Log.d(TAG, json);
                            e.printStackTrace();
                        }
                    }
                }

                reader.close();
                connection.disconnect();
                return true;
            }
            errorDetails = "Невозможно загрузить платежи";
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            errorDetails = "Невозможно загрузить платежи";
            return  false;
        }
    }

    @Override
    protected void onPostExecute(final Boolean completed) {
        Context activity = ContextService.get().getActivity();

        // view is null until addView has run; the icon is tinted only when it exists.
        if (view != null) {
            view.findViewById(R.id.loader_progress).setVisibility(View.INVISIBLE);
            if (completed) {
                ((TintImageButton) view.findViewById(R.id.loader_completed)).changeColorFilter(activity.getResources().getColor(R.color.progress_color_accent_success));
            } else {
                ((TintImageButton) view.findViewById(R.id.loader_completed)).changeColorFilter(activity.getResources().getColor(R.color.progress_color_accent_error));
            }
        }

        if (completed) {
            // The success tint stays visible for postDelay (200 ms) before ApplicationLoader moves
            // on.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ApplicationLoader.get().success(UpdatePaymentsTask.this, completed);
                }
            }, postDelay);
        } else {
            try {
                // Accept restarts the whole loader. Cancel reports success with true, so loading
                // continues without the payments.
                OperationCompletedDialog dlg = new OperationCompletedDialog(activity, "Обновление", errorDetails, new IOperationCompletedDialogCallback() {
                    @Override
                    public void operationAccept() {
                        ApplicationLoader.get().restart();
                    }

                    @Override
                    public void operationCancel() {
                        ApplicationLoader.get().success(UpdatePaymentsTask.this, true);
                    }
                });
                // Turns off closing by a click on the back view, leaving the two buttons to
                // decide.
                dlg.setDismissOnBackViewClick(false);
                dlg.addCancelButton("Пропустить");
                dlg.addAcceptButton("Повторить");
                dlg.show();
            } catch (Exception ex) {

            }
        }
    }
}
