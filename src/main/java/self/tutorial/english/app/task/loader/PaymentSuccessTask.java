/*
 * Tells the server about a finished purchase with one GET request. It is not a loader step: it
 * extends AsyncTask directly and has an empty onPostExecute, so its result goes nowhere. The query
 * holds the app key, the version name, a hash of the account name, the product SKU, the purchase
 * token, the subject's price, the default purchase type and the device id. It returns true only
 * when the server answers HTTP 200. Any exception is printed and gives false.
 */
package self.tutorial.english.app.task.loader;

import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import self.tutorial.english.R;
import self.tutorial.english.app.billing.Purchase;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.service.AccountService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.util.HttpUtils;

public class PaymentSuccessTask extends AsyncTask<Object, Integer, Boolean>
{
    private static final String TAG = "PaymentSuccessTask";

    private Subject subject;
    private Purchase purchase;

    /**
     * The subject supplies only the price and the purchase supplies the SKU and token, so neither
     * may be null when the task runs.
     */
    public PaymentSuccessTask(Subject subject, Purchase purchase)
    {
        this.subject = subject;
        this.purchase = purchase;
    }

    @Override
    protected Boolean doInBackground(Object... params)
    {
        try
        {
            Resources resources = ContextService.get().getResources();
            String charset = resources.getString(R.string.server_encoding);
            PackageInfo pInfo = ContextService.get().getActivity().getPackageManager().getPackageInfo(ContextService.get().getActivity().getPackageName(), 0);

            HashMap<String, String> content = new HashMap<>();
            content.put(resources.getString(R.string.server_url_update_param_psk), resources.getString(R.string.app_key));
            content.put(resources.getString(R.string.server_url_update_param_version), pInfo.versionName);
            // Sends the int String.hashCode of the account name, which can be negative, instead of
            // the name itself.
            content.put(resources.getString(R.string.server_url_update_param_account), String.valueOf(AccountService.get().getAccountName().hashCode()));
            content.put(resources.getString(R.string.server_url_update_param_purchase_product), purchase.getSku());
            content.put(resources.getString(R.string.server_url_update_param_purchase_token), purchase.getToken());
            content.put(resources.getString(R.string.server_url_update_param_purchase_summ), String.valueOf(subject.getPrice()));
            content.put(resources.getString(R.string.server_url_update_param_purchase_type), resources.getString(R.string.purchase_default_type));
            content.put(resources.getString(R.string.server_url_update_param_hash), AccountService.get().getDeviceId());

            String  url =
                    resources.getString(R.string.server_protocol) + "://" +
                    resources.getString(R.string.server_address) + ":" +
                    resources.getString(R.string.server_port) + "/" +
                    resources.getString(R.string.server_url_purchase_success) + "?" + HttpUtils.getGetDataString(content, charset);

            HttpURLConnection connection;
            connection = (HttpURLConnection)new URL(url).openConnection();
            // The read timeout is 18,000,000 ms, or 5 hours, and the connect timeout is 180,000
            // ms, or 3 minutes, so a stalled server can hold this task for a long time.
            connection.setReadTimeout(18000000);
            connection.setConnectTimeout(180000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", charset);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // getResponseCode sends the request and blocks for the reply; any status other than
            // 200, redirects included, counts as failure.
            if(connection.getResponseCode() != 200)
                return false;

            return true;
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Empty, so the base AsyncTask result is dropped; a caller can read it only through
     * AsyncTask.get.
     */
    @Override
    protected void onPostExecute(final Boolean completed)
    {}

}
