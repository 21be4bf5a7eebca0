/*
 * Reports a status and key to the server's completed endpoint as a background GET request. The
 * query carries the app key and the version name as well. Only the response code is read, and it
 * is ignored, so the task has no result. Failures are only printed, and the connection is
 * disconnected whether the request succeeds or fails.
 */
package self.tutorial.english.app.task.loader;

import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import self.tutorial.english.R;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.util.HttpUtils;

public class UpdateSentResult extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {
        // Needs at least two arguments, status then key; with fewer, this throws before the try
        // and the task fails.
        String status = params[0];
        String key = params[1];
        HttpURLConnection connection = null;
        try {
            Resources resources = ContextService.get().getResources();

            String encoding = resources.getString(R.string.server_encoding);

            PackageInfo info = ContextService.get().getActivity().getPackageManager().getPackageInfo(ContextService.get().getActivity().getPackageName(), 0);

            HashMap<String, String> content = new HashMap<String, String>();

            content.put(resources.getString(R.string.server_url_update_param_psk), resources.getString(R.string.app_key));
            content.put(resources.getString(R.string.server_url_update_param_version), info.versionName);
            content.put(resources.getString(R.string.server_url_update_param_status), status);
            content.put(resources.getString(R.string.server_url_update_param_key), key);

            String urlParams = HttpUtils.getGetDataString(content, encoding);
            String urlAddress = resources.getString(R.string.server_protocol) + "://" + resources.getString(R.string.server_address) + ":" +
                    resources.getString(R.string.server_port) + "/" + resources.getString(R.string.server_url_completed) + "?" + urlParams;

            URL url = new URL(urlAddress);
            connection = (HttpURLConnection)url.openConnection();
            // A server that never answers holds the task (and the tasks queued behind it) for at
            // most three minutes.
            connection.setReadTimeout(3 * 60 * 1000);
            // Connecting is capped at 180,000 ms as well, so the two waits add up to at most six
            // minutes.
            connection.setConnectTimeout(3 * 60 * 1000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", encoding);
            connection.setDoInput(true);
            // the response is not needed, the request only reports the result
            connection.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // connection is still null if anything failed before openConnection, for example
            // reading the package info, so the check stops a second exception here.
            if (connection != null) connection.disconnect();
        }
        // AsyncTask with a Void result needs a return, and null is the only value Void allows.
        return null;
    }
}
