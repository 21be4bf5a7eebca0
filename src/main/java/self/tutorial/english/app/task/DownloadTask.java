/*
 * Downloads a file from a URL supplied by the callback into temp storage on a background thread,
 * and reports percentage progress to an inline progress row, a system notification, or both. A zip
 * download is unpacked into a folder under the destination path; any other file is moved from temp
 * storage to the destination. The constructor calls setCallback, which runs init(), so all
 * settings are read from the callback before the task executes. On the UI thread, onPostExecute
 * leads to success(), which shows the error or the completion, hands the result to the callback
 * and removes the task from DownloadTaskService. Cancellation removes the row, clears the
 * notification and deletes the recorded file.
 */
package self.tutorial.english.app.task;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedInputStream;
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

import self.tutorial.english.MainActivity;
import self.tutorial.english.R;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.interfaces.IDownloadCallback;
import self.tutorial.english.app.interfaces.IXDownloadCallback;
import self.tutorial.english.app.materialdesign.views.ProgressBarDeterminate;
import self.tutorial.english.app.service.AlertService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.DownloadTaskService;
import self.tutorial.english.app.service.FileSystemService;
import self.tutorial.english.app.service.ViewerService;

/**
 * The URL comes from the callback, not from the execute arguments, and the Boolean result decides
 * whether onPostExecute calls success().
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

    protected IDownloadCallback callback;
    protected int id;
    protected int contentId;
    /**
     * An empty string means no failure; every later branch tests isEmpty(), so the field must
     * start non-null.
     */
    protected String error = "";
    /**
     * Text shown in both the progress row and the notification; doInBackground switches it from
     * the download message to the unpack message.
     */
    protected String currentStatus;
    protected String contentTitle;
    protected String destFilePath;
    protected String destFileName;
    protected String destFileURL;
    /**
     * The result handed to callback.success() and deleted on cancellation; it is set only after a
     * successful move or in the unzip cleanup.
     */
    protected File file;
    protected boolean needNotification;
    /**
     * Only together with setIntent does this attach a tap intent that opens MainActivity.
     */
    protected boolean activeNotification;
    /**
     * An update is shown only when it rises at least this many points above lastProgress, so after
     * 10 the value 11 is skipped and 12 is shown; 0 and 100 always pass.
     */
    protected int minIncrement = 2;
    protected int lastProgress = 0;
    protected View progressLayout;
    protected ProgressBarDeterminate progressBar;
    protected TextView progressText;
    protected View progressCancelBtn;
    protected ViewGroup progressHolder;
    protected boolean needProgressBar;
    /**
     * Milliseconds that startNotificationCloseHandler waits before the finished notification is
     * cancelled.
     */
    protected long notificationDismissTimeout = 10000L;
    protected boolean asStream = false;

    public static final int TYPE_DICTIONARY = 10000000;
    public static final int TYPE_VIDEO = 20000000;
    public static final int TYPE_AUDIO = 30000000;
    public static final int TYPE_SUBJECT = 40000000;

    /**
     * Bound to the looper of the thread that constructs the task; any message it receives cancels
     * this task's notification, which is how the sleeping thread in startNotificationCloseHandler
     * dismisses it.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            DownloadTask.cancelNotification(id);
            return false;
        }
    });

    public DownloadTask(IDownloadCallback callback) {
        this.setCallback(callback);
    }

    /**
     * Only an IXDownloadCallback supplies the id, content id, holder, progress-bar flag and URL;
     * with a plain IDownloadCallback these keep their defaults of 0, null and false.
     */
    protected void init() {
        contentTitle = callback.getContentTitle();
        needNotification = callback.withNotification();
        activeNotification = callback.activeNotification();
        destFilePath = callback.getDescFilePath();
        destFileName = callback.getDescFileName();
        if (callback instanceof IXDownloadCallback) {
            id = ((IXDownloadCallback) callback).getGlobalId();
            contentId = ((IXDownloadCallback) callback).getContentId();
            progressHolder = ((IXDownloadCallback) callback).getProgressHolder();
            needProgressBar = ((IXDownloadCallback) callback).withProgressBar();
            destFileURL = ((IXDownloadCallback) callback).getFileURL();
        }
        // Clears any notification left under the same id, so an earlier run's leftover does not
        // linger beside the new one.
        cancelNotification(id);
    }

    public IDownloadCallback getCallback() {
        return callback;
    }

    /**
     * Reruns init(), so swapping the callback refreshes every setting derived from it.
     */
    public void setCallback(IDownloadCallback callback) {
        this.callback = callback;
        init();
    }

    /**
     * The row is tagged with the task itself, so findViewWithTag finds an existing row and
     * repeated calls add it only once; the cancel button notifies the callback and then asks
     * DownloadTaskService to cancel the task.
     */
    protected void addProgressToHolder() {
        if (progressHolder.findViewWithTag(this) == null) {
            progressLayout = LayoutInflater.from(ContextService.get().getContext())
                    .inflate(R.layout.download_progress_layout, progressHolder, false);
            progressLayout.setTag(this);
            progressBar = (ProgressBarDeterminate) progressLayout.findViewById(R.id.progress_bar);
            progressText = (TextView) progressLayout.findViewById(R.id.progress_text);
            progressCancelBtn = progressLayout.findViewById(R.id.progress_cancel);
            progressCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.cancel();
                    DownloadTaskService.get().cancel(DownloadTask.this);
                }
            });
            progressBar.setProgress(0);
            progressText.setText(currentStatus);
            progressHolder.addView(progressLayout);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        URL url;
        HttpURLConnection httpurl = null;
        InputStream input = null;
        OutputStream output = null;
        int fileLength = 0;
        String destTempFilePath;
        String destFullFilePath;
        File tempFile = null;

        // The temp path and the final path share the same file name and differ only in folder.
        destTempFilePath = FileSystemService.get().getTempStorage() + "/" + destFileName;
        destFullFilePath = destFilePath + "/" + destFileName;
        currentStatus = "Загрузка " + contentTitle + "...";

        try {
            url = new URL(destFileURL);
            httpurl = (HttpURLConnection) url.openConnection();
            httpurl.connect();
            // getContentLength is -1 when the server gives no length, and the fileLength > 0 check
            // below then skips progress reporting.
            fileLength = httpurl.getContentLength();
            tempFile = new File(destTempFilePath);
            // With callback.asStream() the body is read through a second stream from
            // url.openStream(); otherwise the already connected HttpURLConnection supplies it.
            input = callback.asStream() ? new BufferedInputStream(url.openStream()) : httpurl.getInputStream();
            output = new FileOutputStream(tempFile);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // Returning here leaves the partial temp file in place, while the finally block
                // still closes the streams and disconnects.
                if (isCancelled()) {
                    output.close();
                    return isCancelled();
                }
                total += count;
                if (fileLength > 0)
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            error = "Невозможно подключиться к серверу";
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            error = "Невозможно получить " + contentTitle;
        } catch (ConnectException e) {
            e.printStackTrace();
            error = "Невозможно подключиться к серверу";
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException whose message mentions "space" becomes a disk-space message with the
            // size divided by 1000 twice, so 250,000,000 bytes reads 250 MB; an unknown length of
            // -1 gives 0.
            if (e.getMessage() != null && e.getMessage().contains("space")) {
                error = "Недостаточно места на диске.\nНеобходимо " + fileLength / 1000 / 1000 + " МБ";
            } else {
                error = "Невозможно получить " + contentTitle;
            }
        }
        finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
                ignored.printStackTrace();
            }
            if (httpurl != null)
                httpurl.disconnect();
        }

        // Both cancellation and failure return true; AsyncTask calls onCancelled instead of
        // onPostExecute once cancelled, so only the failure reaches success().
        if (isCancelled()) {
            return true;
        }
        if (!error.isEmpty()) {
            return true;
        }

        // The extension is lowercased, so a name ending in ".ZIP" is unpacked too.
        String extension = FilenameUtils.getExtension(tempFile.getName()).toLowerCase();
        if (extension.equals("zip")) {
            // Unpack the archive into a folder named after it, then remove the archive
            currentStatus = "Распаковка " + contentTitle + "...";
            // Zero always passes the onProgressUpdate filter, so the switch to the unpack status
            // appears at once.
            publishProgress(0);
            // Closed in the finally block below, however the unpacking ends.
            ZipInputStream zipInputStream = null;
            FileOutputStream fileoutputstream = null;
            try {
                String fileZipName = FilenameUtils.getBaseName(tempFile.getPath());
                // The archive is unpacked into a folder named after it, for example lesson.zip
                // goes to destFilePath/lesson.
                String unzipTempPath = destFilePath + "/" + fileZipName;
                new File(unzipTempPath).mkdir();

                // The ZipFile is opened only to count entries; that count includes directories
                // while counter counts files, so with 2 directories and 8 files the last update is
                // round(8/10*100) = 80.
                ZipFile zipFile = new ZipFile(tempFile);
                int items = zipFile.size();
                zipFile.close();

                FileInputStream fileInputStream;
                fileInputStream = new FileInputStream(tempFile);
                zipInputStream = new ZipInputStream(fileInputStream);
                ZipEntry zipEntry;
                int counter = 0;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    if (isCancelled()) {
                        zipInputStream.close();
                        return isCancelled();
                    }
                    // A directory entry creates its own path, and a file entry creates its parent
                    // folder, so mkdirs has made the parents before the file is written.
                    String zipEntryPath = zipEntry.isDirectory() ?
                            unzipTempPath + "/" + zipEntry.getName() :
                            unzipTempPath + "/" + FilenameUtils.getPath(zipEntry.getName());
                    File unzipDir = new File(unzipTempPath);
                    // resolveInside throws IOException when the canonical path leaves unzipDir,
                    // and the catch below turns that into the unpack error.
                    resolveInside(unzipDir, zipEntryPath).mkdirs();
                    if (!zipEntry.isDirectory()) {
                        counter++;
                        File entryFile = resolveInside(unzipDir, unzipTempPath + "/" + zipEntry.getName());
                        fileoutputstream = new FileOutputStream(entryFile);
                        byte[] buffer = new byte[1024];
                        int n;
                        while ((n = zipInputStream.read(buffer)) != -1) {
                            // On cancel, the chunk just read is still written and the entry closed
                            // before returning true.
                            if (isCancelled()) {
                                fileoutputstream.write(buffer, 0, n);
                                zipInputStream.closeEntry();
                                fileoutputstream.flush();
                                fileoutputstream.close();
                                return isCancelled();
                            }
                            fileoutputstream.write(buffer, 0, n);
                        }
                        zipInputStream.closeEntry();
                        fileoutputstream.flush();
                        fileoutputstream.close();
                        publishProgress(Math.round(((float) counter / (float) items) * 100f));
                    }
                }
                zipInputStream.close();
            } catch (Exception e) {
                error = "Невозможно распаковать архив";
            } finally {
                IOUtils.closeQuietly(fileoutputstream);
                IOUtils.closeQuietly(zipInputStream);
                try {
                    // file points to the archive before it is deleted, so tempFile no longer
                    // exists and the move block below is skipped for archives.
                    this.file = tempFile;
                    if (tempFile != null)
                        FileUtils.forceDelete(tempFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The body is written to temp storage first and moved into destFilePath only once
        // complete. moveFile throws if the destination already exists, which ends up as the error
        // below; the file is recorded only once moved, so the error path leaves an earlier file
        // in place.
        try {
            if (tempFile != null && tempFile.exists()) {
                File destFile = new File(destFullFilePath);
                FileUtils.moveFile(tempFile, destFile);
                this.file = destFile;
                if (tempFile.exists())
                    tempFile.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = "Невозможно создать файл";
        }

        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // The percentage must clear lastProgress by minIncrement unless it is exactly 0 or 100;
        // lastProgress moves only when something is shown.
        if (values[0] >= lastProgress + minIncrement || values[0] == 100 || values[0] == 0) {
            if (needProgressBar) {
                // progressBar is non-null only after addProgressToHolder has run, which
                // onPreExecute does when a progress bar is wanted.
                if (progressBar != null) {
                    addProgressToHolder();
                    progressBar.setProgress(values[0]);
                    progressText.setText(currentStatus);
                }
            }
            if (needNotification) {
                showNotification(currentStatus, false, values[0], false);
            }
            lastProgress = values[0];
        }
    }

    /**
     * Both cancellation callbacks lead to cancelForce, so the row, the notification and the
     * recorded file are cleared at once.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        cancelForce();
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        super.onCancelled(aBoolean);
        cancelForce();
    }

    /**
     * Used on the error path: it schedules a delayed dismissal, so the error notification stays
     * visible for notificationDismissTimeout before it is removed.
     */
    protected void cancel() {
        try {
            if (needProgressBar) {
                progressHolder.removeView(progressLayout);
            }
            if (needNotification) {
                startNotificationCloseHandler();
            }
            if (file != null && file.exists())
                FileUtils.forceDelete(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file is deleted last, so a failing delete, which forceDelete reports by throwing, cannot
     * skip removing the row or the notification.
     */
    protected void cancelForce() {
        try {
            if (needProgressBar)
                progressHolder.removeView(progressLayout);
            if (needNotification)
                cancelNotification(id);
            if (file != null)
                FileUtils.forceDelete(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread; the error dialog appears only when a progress row was used, while the
     * notification path shows the error, the completion with its tap intent, or nothing when no
     * file was recorded.
     */
    protected void success() {
        if (needProgressBar) {
            progressHolder.removeView(progressLayout);
            if (!error.isEmpty())
                AlertService.showNotificationDialog(ENDialogType.ERROR, error);
        }
        if (needNotification) {
            if (!error.isEmpty()) {
                showNotification(error, true, 100, false);
            } else {
                if (file != null) {
                    showNotification("Загрузка " + contentTitle + " завершена", false, 100, true);
                    startNotificationCloseHandler();
                } else {
                    cancelNotification(id);
                }
            }
        }

        // Errors run cancel() before callback.error; exceptions thrown by the success callback are
        // swallowed so the task is still removed from DownloadTaskService in every case.
        if (!error.isEmpty()) {
            cancel();
            errorProcess();
        } else {
            try {
                successProcess();
            } catch (Exception ignored) {}
        }
        DownloadTaskService.get().remove(this);
    }

    protected void successProcess() {
        callback.success(file);
    }

    protected void errorProcess() {
        callback.error(error);
    }

    /**
     * A plain thread sleeps and then posts to handler, so the notification is cancelled on the
     * handler's thread; an interrupt only prints and dismisses early.
     */
    protected void startNotificationCloseHandler() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(notificationDismissTimeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendMessage(new Message());
            }
        });
        thread.start();
    }

    /**
     * Adding the row before any progress arrives is what makes progressBar non-null for
     * onProgressUpdate.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (needProgressBar)
            addProgressToHolder();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Every return in doInBackground is true, so a run that is not cancelled always reaches
        // success().
        if (aBoolean) {
            success();
        }
    }

    /**
     * new Handler() binds to the calling thread's looper; the callers are onProgressUpdate and
     * success, both on the UI thread. Progress 0 shows an indeterminate bar, 100 removes the bar
     * and shows the done icon, and anything else shows a determinate bar, with the error icon
     * overriding the icon.
     */
    protected void showNotification(final String text, final boolean onError, final int progress, final boolean setIntent) {
        Handler mainHandler = new Handler();
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Context context = ContextService.get().getContext();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(android.R.drawable.stat_sys_download);
                if (progress == 0) {
                    builder.setProgress(100, 0, true);
                } else if (progress == 100) {
                    builder.setProgress(0, 0, false);
                    builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                } else {
                    builder.setProgress(100, progress, false);
                }
                if (onError) {
                    builder.setSmallIcon(android.R.drawable.stat_notify_error);
                }
                builder.setContentTitle(text);
                if (activeNotification && setIntent) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(ViewerService.STATE_LAST_SUBJECT, contentId);
                    // The tap opens MainActivity with contentId under STATE_LAST_SUBJECT;
                    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0.
                    builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT));
                }
                builder.setAutoCancel(true);
                // Posting under the same id replaces the previous notification instead of stacking
                // a new one.
                notificationManager.notify(id, builder.build());
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Compares canonical paths: with base /data/x/lesson, the entry "../other/a.txt" resolves to
     * /data/x/other/a.txt and is rejected, and the separator check also rejects the sibling
     * /data/x/lesson2.
     */
    private static File resolveInside(File baseDir, String path) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        File target = new File(path);
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Archive entry is outside of the target folder: " + path);
        }
        return target;
    }

    /**
     * Static so that handler and init can clear a notification by id; it needs ContextService to
     * hold a context.
     */
    public static void cancelNotification(int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager) ContextService.get().getContext().getSystemService(ns);
        notificationManager.cancel(notifyId);
    }

}
