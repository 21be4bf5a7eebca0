/*
 * Non-visual startup step that downloads the server's advert image to advert.png in the advert
 * storage folder. The query carries the app key, the version name and a date parameter fixed at 0.
 * A cached file is kept when its length equals the server's Content-Length. Otherwise the advert
 * storage is cleared and the body is streamed to disk in 4096-byte chunks. onPostExecute is
 * overridden as empty, so this task never reports to ApplicationLoader.success.
 */
package self.tutorial.english.app.task.loader;

import android.content.pm.PackageInfo;
import android.content.res.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import self.tutorial.english.R;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.FileSystemService;
import self.tutorial.english.app.util.HttpUtils;

public class UpdateAdvertTask extends ApplicationLoaderTask
{
    private static final String TAG = "UpdateAdvertTask";

    public UpdateAdvertTask()
    {
        postDelay = 10;
        visual = false;
    }

    @Override
    protected Boolean doInBackground(Object... args0)
    {
        try
        {
            Resources resources = ContextService.get().getResources();
            String charset = resources.getString(R.string.server_encoding);
            PackageInfo pInfo = ContextService.get().getActivity().getPackageManager().getPackageInfo(ContextService.get().getActivity().getPackageName(), 0);

            HashMap<String, String> content = new HashMap<>();
            content.put(resources.getString(R.string.server_url_update_param_psk), resources.getString(R.string.app_key));
            content.put(resources.getString(R.string.server_url_update_param_version), pInfo.versionName);
            // Always 0, so every request asks for the advert without a date limit on the server
            // side.
            content.put(resources.getString(R.string.server_url_update_param_date), "0");

            String  url =
                    resources.getString(R.string.server_protocol) + "://" +
                    resources.getString(R.string.server_address) + ":" +
                    resources.getString(R.string.server_port) + "/" +
                    resources.getString(R.string.server_url_advert) + "?" + HttpUtils.getGetDataString(content, charset);

            HttpURLConnection connection;
            connection = (HttpURLConnection)new URL(url).openConnection();
            // Same timeouts as the payment report: 5 hours to read and 3 minutes to connect.
            connection.setReadTimeout(18000000);
            connection.setConnectTimeout(180000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", charset);
            connection.setDoInput(true);

            // getContentLength below is read before getResponseCode, and that first read is what
            // sends the request.
            File advertFile = new File(FileSystemService.get().getAdvertStorage() + "/advert.png");

            // Keep the cached advert when its size matches the server's
            if(advertFile.exists())
                if(advertFile.length() == connection.getContentLength())
                    return true;
                else
                    advertFile.delete();

            // Reached when no file is cached or the length differs. For example, a local 5120-byte
            // file and a server length of 6000 lead to delete, clear and download.
            // getContentLength returns -1 when the length is unknown, so a cached file then never
            // matches.
            FileSystemService.get().clearAdvert();

            // A failed request or a body of 10 bytes or fewer, including an unknown length of -1,
            // leaves no advert, since storage was already cleared above.
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK || connection.getContentLength() <= 10)
                return false;

            InputStream is = null;

            try
            {
                is = connection.getInputStream();
                // This task starts beside ServicesLoadTask, which may not have made the folder yet.
                advertFile.getParentFile().mkdirs();
                // Creates advert.png or overwrites it.
                FileOutputStream fos = new FileOutputStream(advertFile);

                byte[] tmp_buf = new byte[4096];
                int len;

                while((len = is.read(tmp_buf)) != - 1)
                {
                    // Cancelling stops the copy and still returns true; the partial file's length
                    // won't match next time, so it is fetched again.
                    if(isCancelled())
                    {
                        fos.close();
                        return true;
                    }

                    fos.write(tmp_buf, 0, len);
                }

                fos.close();
            }finally
            {
                // The input stream is closed even when reading or writing throws.
                if(is != null)
                    is.close();
            }

            connection.disconnect();

            return true;
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // Exceptions end here as false, but the empty onPostExecute drops that result.
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean completed)
    {}

}
