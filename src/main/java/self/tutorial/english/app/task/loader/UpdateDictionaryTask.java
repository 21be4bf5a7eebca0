/*
 * Downloads a dictionary from the configured server and, when the saved file is a zip, unpacks it
 * into the destination folder and deletes the archive. doInBackground builds the request URL from
 * resources, the app key, the version name and the stored last-update time, and reads the date and
 * key response headers. It then streams the body to a temp file while publishing percent progress.
 * Failures are recorded in the inherited error string rather than thrown, and doInBackground
 * returns true on every path, so error and isCancelled carry the outcome. successProcess stores
 * the server date, notifies the callback and reports the key through UpdateSentResult.
 */
package self.tutorial.english.app.task.loader;

import android.content.pm.PackageInfo;
import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IDownloadCallback;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.DictionaryService;
import self.tutorial.english.app.service.FileSystemService;
import self.tutorial.english.app.service.PreferenceService;
import self.tutorial.english.app.task.DownloadTask;

public class UpdateDictionaryTask extends DownloadTask {

    private static final String TAG = "UpdateDictionaryTask";

    public static final String TASK_ID = "DICTIONARY";
    private String title;

    /**
     * Server timestamp from the date header; it stays 0 when the header is absent, and
     * successProcess saves it as the last update time.
     */
    private long date = 0;
    /**
     * Value of the key response header, or null when the server sends none.
     */
    private String key;

    public UpdateDictionaryTask(IDownloadCallback callback) {
        super(callback);
    }

    /**
     * Clears the cached dictionary list and resets the current dictionary option to 0, so that
     * nothing points at data the new download has replaced.
     */
    @Override
    protected void successProcess() {
        //require to clear cached list
        DictionaryService.get().clearCache();

        //remove current selected dictionary
        PreferenceService.get().save(R.string.OPTION_CURRENT_DICTIONARY, 0);
        // The saved date becomes the date parameter of the next request.
        PreferenceService.get().save(R.string.OPTION_LAST_UPDATE_DICTIONARY, date);
        callback.success(null);
        // Reports "success" with the key, which may be null.
        new UpdateSentResult().execute(new String[]{"success", key});
    }

    @Override
    protected Boolean doInBackground(String... sUrl) {
        try {
            //setup connection
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            int fileLength = 0;
            try {
                Resources res = ContextService.get().getResources();
                String url = res.getString(R.string.server_protocol) + "://"
                        + res.getString(R.string.server_address) + ":"
                        + res.getString(R.string.server_port) + "/"
                        + res.getString(R.string.server_url_dictionary);
                PackageInfo pinfo =
                        ContextService.get().getActivity().getPackageManager().getPackageInfo(
                                ContextService.get().getActivity().getPackageName(), 0);

                // On a first run the stored last-update value is sent in the date parameter, for
                // example date=0 if it has never been saved.
                url = url + "?" + res.getString(R.string.server_url_update_param_psk) + "=" + res.getString(R.string.app_key) +
                        "&" + res.getString(R.string.server_url_update_param_version) + "=" + pinfo.versionName +
                        "&" + res.getString(R.string.server_url_update_param_date) + "=" +
                        PreferenceService.get().getLong(R.string.OPTION_LAST_UPDATE_DICTIONARY);

                // The download goes to the temp storage folder, under the inherited destination
                // file name.
                String destPath = FileSystemService.get().getTempStorage() + "/" + this.destFileName;

                currentStatus = "Загрузка " + this.contentTitle + "...";

                URL uri = new URL(url);
                connection = (HttpURLConnection) uri.openConnection();
                connection.connect();
                // A non-numeric date header makes Long.parseLong throw, and the outer catch then
                // returns true without setting error.
                if (connection.getHeaderField(res.getString(R.string.server_url_update_header_date)) != null)
                    date = Long.parseLong(connection.getHeaderField(res.getString(R.string.server_url_update_header_date)));
                if (connection.getHeaderField(res.getString(R.string.server_url_update_header_key)) != null)
                    key = connection.getHeaderField(res.getString(R.string.server_url_update_header_key));
                // getContentLength gives -1 when the server sends no length.
                fileLength = connection.getContentLength();

                // A reply without a dictionary (no newer one) or a tiny body is refused; a length
                // the server leaves out (-1, chunked) is read to its end.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK || (fileLength >= 0 && fileLength < 10)) {
                    error = "Невозможно получить словарь";
                    return true;
                }

                // download the file
                file = new File(destPath);
                if (file.exists())
                    FileUtils.forceDelete(file);
                input = connection.getInputStream();
                output = new FileOutputStream(file);
                byte data[] = new byte[4096];
                long total = 0;
                int count;

                // Cancellation is checked once per 4096-byte chunk, and the partial file is left
                // in place.
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        output.close();
                        return true;
                    }
                    total += count;
                    // The running total is a long, so total * 100 cannot overflow an int. For
                    // example, 2048 of 4096 bytes publishes 50.
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }

            } catch (MalformedURLException me) {
                me.printStackTrace();
                error = "Невозможно подключиться к серверу";
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                error = "Получение " + this.contentTitle + " невозможно";
            } catch (ConnectException e) {
                e.printStackTrace();
                error = "Невозможно подключиться к серверу";
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // Sizes use decimal megabytes: a 25,000,000-byte length gives 25, and an unknown
                // length of -1 gives 0.
                if(ioe.getMessage() != null && ioe.getMessage().contains("space"))
                    error = "Недостаточно места на диске.\nНеобходимо " + (fileLength / 1000 / 1000) + " МБ";
                else
                    error = "Загрузка " + this.contentTitle + " невозможна";
            } finally {
                // Closing errors are only logged, and the connection is still disconnected
                // afterwards.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

                if (connection != null)
                    connection.disconnect();
            }

            // Unpacking is skipped after a cancel or after any recorded error.
            if (isCancelled()) return true;
            if (!error.isEmpty())
                return true;

            // A file without a zip extension is left at the temp path, and nothing is unpacked.
            if(FilenameUtils.getExtension(this.file.getName()).toLowerCase().equals("zip")) {
                currentStatus = "Распаковка " + this.contentTitle + "...";
                publishProgress(new Integer[] {0});
                // Closed in the finally block below, however the unpacking ends.
                ZipFile zip = null;
                ZipInputStream zis = null;
                FileOutputStream fout = null;
                try {
                    // destFilePath is inherited and is the root that every entry is written under.
                    String destination = this.destFilePath;
                    zip = new ZipFile(this.file);
                    // The size counts directory entries too, while loaded counts only files, so
                    // the last progress value can fall below 100.
                    int size = zip.size();

                    // The zip is read again as a stream. Closing zis also closes this
                    // FileInputStream.
                    FileInputStream fis = new FileInputStream(this.file);
                    zis = new ZipInputStream(fis);

                    ZipEntry ze = null;

                    int count;
                    byte data[] = new byte[32 * 1024];
                    int loaded = 0;
                    while ((ze = zis.getNextEntry()) != null) {
                        //создаем иерархию папок
                        if(isCancelled()) {
                            zis.close();
                            return true;
                        }

                        // normalize returns null when a path climbs above its root with "..". Such
                        // an entry aborts the whole unpack, and the catch below sets the error.
                        String entryName = FilenameUtils.normalize(ze.getName(), true);
                        if (entryName == null)
                            throw new IOException("Entry outside destination: " + ze.getName());

                        // For a folder the entry path itself is created; for a file only its
                        // parent path is created.
                        String zipentrypath = ze.isDirectory() ? destination + "/" + entryName : destination + "/" + FilenameUtils.getPath(entryName);
                        new File(zipentrypath).mkdirs();
                        // A folder entry has nothing more to write.
                        if (ze.isDirectory())
                            continue;

                        //пишем файлы
                        loaded++;
                        // fout is reassigned for each file entry and closed after that entry is
                        // written.
                        fout = new FileOutputStream(destination + "/" + entryName);

                        while ((count = zis.read(data)) != -1) {
                            if(isCancelled()) {
                                zis.closeEntry();
                                fout.close();
                                return true;
                            }

                            fout.write(data, 0, count);
                        }

                        zis.closeEntry();
                        fout.close();
                        // For example, 3 files written out of 4 entries publishes 75.
                        publishProgress(new Integer[] {Math.round(((float)loaded/(float)size)*100)});
                    }

                    zis.close();
                    zip.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    error = "Невозможно распаковать архив";
                } finally {
                    IOUtils.closeQuietly(fout);
                    IOUtils.closeQuietly(zis);
                    IOUtils.closeQuietly(zip);
                    // The archive is deleted whether unpacking succeeded, failed or was cancelled.
                    try {
                        if(this.file != null)
                            FileUtils.forceDelete(this.file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
