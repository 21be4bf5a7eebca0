/*
 * Downloads one subject's data from the server and writes it into the local database, showing
 * progress in an in-app bar and a system notification. When the server check is on, the background
 * step first requests a check URL. It then requests the subject's data as lines of JSON
 * transactions, decodes each into a SimpleTransaction and stores them in batches. Progress values
 * flow from doInBackground through onProgressUpdate, which throttles them before updating the bar
 * and the notification. After the work, success() uses the shared error field, not the returned
 * status, to choose between marking the subject loaded and reporting the error, and then removes
 * the task from SubjectLoadTaskService.
 */
package self.tutorial.english.app.task.loader;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import self.tutorial.english.MainActivity;
import self.tutorial.english.R;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.interfaces.ISubjectLoadCallback;
import self.tutorial.english.app.materialdesign.views.ProgressBarDeterminate;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.model.transaction.SimpleTransaction;
import self.tutorial.english.app.service.AccountService;
import self.tutorial.english.app.service.AlertService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.DatabaseService;
import self.tutorial.english.app.service.SubjectLoadTaskService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.util.HttpUtils;

/**
 * <h1>Загрузчик обновлений или загрузки предмета</h1>
 * <p>Делает запрос на обновления к серверу, разбирает полученные строки транзакций и заносит изменения в базу</p>
 */
public class UpdateSubjectTask extends ApplicationLoaderTask {
    // region [ Fields ]
    //---------------------------------------------------------------------------------------

    private static final String TAG = "UpdateSubjectTask";

    /**
     * <h1>Количество транзакций за раз</h1>
     */
    private static final int TRANSACTIONS_LIST_SIZE = 100;

    /**
     * <h1>Обратный вызов загрузки предмета</h1>
     * <p>Устанавливается в {@link #setCallback(ISubjectLoadCallback)}</p>
     */
    private ISubjectLoadCallback callback;

    /**
     * <h1>Текущий предмет</h1>
     * <p>Берется из обратного вызова при его установке</p>
     */
    private Subject subject;

    /**
     * <h1>Текущий прогресс задачи</h1>
     */
    private int progress = 0;

    /**
     * <h1>Размер полученных данных от сервера</h1>
     */
    private int size = 0;

    /**
     * <h1>Проверять ли связь с сервером перед загрузкой</h1>
     */
    private boolean multiTask = false;

    /**
     * <h1>Индикатор прогресса загрузки</h1>
     */
    protected ProgressBarDeterminate progressBar;

    /**
     * <h1>Описание текущего шага загрузки</h1>
     */
    protected TextView progressText;

    /**
     * <h1>Текущая разметка с {@link ProgressBarDeterminate} и {@link #progressText}</h1>
     */
    protected View progressLayout;

    /**
     * <h1>Разметка для списка текущих загрузок {@link ProgressBarDeterminate}</h1>
     */
    protected ViewGroup progressHolder;

    /**
     * <h1>Билдер для нотификации</h1>
     */
    protected NotificationCompat.Builder builder;

    /**
     * <h1>Минимальное увеличение прогресса для обновления {@link #progressBar}</h1>
     */
    protected int minIncrement = 2;

    /**
     * <h1>Обработчик завершения для создания задержки убирания нотификации</h1>
     */
    Handler handler;

    /**
     * <h1>Последнее отображенное значение прогресса</h1>
     */
    protected int lastProgress = 0;

    /**
     * <h1>Таймаут для убирания нотификации после завершения</h1>
     */
    protected long notificationDismissTimeout = 20000l;

    /**
     * <h1>Передавать ли результат в обратный вызов</h1>
     */
    protected boolean needResultToCallback = true;

    //---------------------------------------------------------------------------------------
    //endregion [ Fields ]

    // region [ Constructors ]
    //---------------------------------------------------------------------------------------

    /**
     * <h1>Конструктор</h1>
     */
    public UpdateSubjectTask(ISubjectLoadCallback callback) {
        // The callback must not be null: setCallback reads the subject and holder from it at once
        // and clears any notification left under the same id.
        setCallback(callback);

        // The handler is tied to the looper of the thread that builds the task; a message sent
        // later by the delay thread cancels the notification there, using the callback current at
        // that moment.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                cancelNotification(UpdateSubjectTask.this.callback.getGlobalId());
                return false;
            }
        });

        // Set here, so each run made through this constructor tests the server before asking for
        // updates.
        multiTask = true;
        title = ContextService.get().getResources().getString(R.string.app_loading_update_default_search);
        postDelay = 200;
        visual = true;
        viewResourceId = R.layout.application_loader_item_update_default;
    }
    //---------------------------------------------------------------------------------------
    //endregion [ Constructors ]

    // region [ Get/Set ]
    //---------------------------------------------------------------------------------------
    /**
     * <h1>Добавление представления задачи</h1>
     */
    @Override
    public void addView() {
        super.addView();
        // The bar from the task's own view; addProgressToHolder replaces it with the holder
        // layout's bar when that layout is first built.
        progressBar = (ProgressBarDeterminate)view.findViewById(R.id.loader_progressbar);
    }

    public ISubjectLoadCallback getCallback() {
        return callback;
    }

    public void setNeedResultToCallback(boolean needResultToCallback) {
        this.needResultToCallback = needResultToCallback;
    }

    /**
     * Switching callbacks also switches the subject, the holder and the notification id that all
     * later steps use.
     */
    public void setCallback(ISubjectLoadCallback callback){
        this.callback = callback;
        subject = callback.getSubject();
        progressHolder = callback.getProgressHolder();
        cancelNotification(callback.getGlobalId()); //Убрать нотификацию для предмета
    }

    protected void addProgressToHolder(){
        // Any failure here, such as a null holder, is swallowed and the task goes on without an
        // in-app bar.
        try {
            // The task itself is the tag, so repeated calls from onProgressUpdate find the layout
            // already added and build no second one.
            if (progressHolder.findViewWithTag(this) == null) {
                // Inflated without attaching, so the holder receives it exactly once through the
                // addView below.
                progressLayout = LayoutInflater.from(ContextService.get().getContext()).inflate(R.layout.subject_load_progress_layout, progressHolder, false);
                progressLayout.setTag(this);
                progressBar = (ProgressBarDeterminate) progressLayout.findViewById(R.id.progress_bar);
                progressText = (TextView) progressLayout.findViewById(R.id.progress_text);
                progressBar.setProgress(0);
                progressText.setText(title);

                progressHolder.addView(progressLayout);
                progressHolder.setVisibility(View.VISIBLE);
                // A freshly built layout starts with the title shown and the bar hidden, and the
                // two lines after the block swap them at once.
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
            }
            //ProgressBar - показываем, заголовок - скрываем
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.GONE);
        }
        catch (Exception ignored){}
    }
    //---------------------------------------------------------------------------------------
    //endregion [ Get/Set ]

    // region [ Overrides ]
    //---------------------------------------------------------------------------------------

    /**
     * <h1>Обработка в фоновом потоке</h1>
     * @param params Параметры входа
     * @return Статус завершения
     */
    @Override
    protected Boolean doInBackground(Object... params) {
        HttpURLConnection conn = null;
        BufferedReader br = null;
        try {
            Resources res = ContextService.get().getResources();

            // Only when multiTask is set does the background step test the server with a separate
            // request first.
            if (multiTask) {
                try {
                    title = ContextService.get().getResources().getString(R.string.app_loading_check_server);
                    // -1 marks a title change, not a percentage; in this class's onProgressUpdate
                    // it passes none of the checks while lastProgress is zero or more, so any
                    // display of it rests on the parent's handler.
                    publishProgress(-1, -1);

                    //Проверка связи с сервером
                    String     requestUrl = res.getString(R.string.server_protocol) + "://" + res.getString(R.string.server_address) + ":" + res.getString(R.string.server_port) + "/" + res.getString(R.string.server_url_helo);
                    URL        url        = new URL(requestUrl);
                    HttpURLConnection sc  = (HttpURLConnection) url.openConnection();

                    // The check is bounded by a 10 s connect timeout and a 60 s read timeout, and
                    // "close" asks the server not to keep the socket open.
                    sc.setRequestProperty("Connection", "close");
                    sc.setConnectTimeout(10000);
                    sc.setReadTimeout(60000);
                    sc.connect();

                    // Any status but 200 ends the task as failed before the update request is
                    // made; the finally block still runs with nothing to close.
                    if(sc.getResponseCode() != HttpURLConnection.HTTP_OK){error = "Невозможно подключиться к серверу"; return false;}
                }
                catch (Exception e){
                    e.printStackTrace();
                    error = "Невозможно подключиться к серверу";
                    return false;
                }
            }

            title = ContextService.get().getResources().getString(R.string.app_loading_update_default_resolve);
            publishProgress(-1, -1);

            String charset = res.getString(R.string.server_encoding);

            //Текуще приложение
            PackageInfo pInfo = ContextService.get().getActivity().getPackageManager().getPackageInfo(ContextService.get().getActivity().getPackageName(), 0);

            //Запрос
            Map<String,String> postData = new HashMap<>();
            postData.put(res.getString(R.string.server_url_update_param_psk),       res.getString(R.string.app_key));
            postData.put(res.getString(R.string.server_url_update_param_version),   pInfo.versionName);
            postData.put(res.getString(R.string.server_url_update_param_format),    "sql");
            // The account is sent only as the hash code of its name, an int written as decimal
            // text.
            postData.put(res.getString(R.string.server_url_update_param_account),   String.valueOf(AccountService.get().getAccountName().hashCode()));
            // The ids value is a bracketed list holding only this subject's id, for example id 7
            // gives "[7]".
            postData.put(res.getString(R.string.server_url_update_param_ids),       "[" + subject.getId() + "]");

            // Every parameter travels in the query string of a GET, encoded with the server
            // charset.
            String requestUrl = res.getString(R.string.server_protocol) + "://" + res.getString(R.string.server_address) + ":" + res.getString(R.string.server_port) + "/" + res.getString(R.string.server_url_load) + "?" + HttpUtils.getGetDataString(postData, charset);
            URL url = new URL(requestUrl);

            conn = (HttpURLConnection) url.openConnection();
            // The read timeout of 18,000,000 ms is five hours and the connect timeout of 180,000
            // ms is three minutes.
            conn.setReadTimeout(18000000);
            conn.setConnectTimeout(180000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", charset);

            conn.setDoInput(true);

            //Размер данных и прогресс
            String sizeOfFile = conn.getHeaderField(res.getString(R.string.server_url_update_header_size));
            // Reading a header sends the request. The value is parsed as an int and used below as
            // the line count; without it no percentage is published, and a non-numeric value
            // throws, ending the task as failed through the outer catch.
            if(sizeOfFile != null)
                size = Integer.parseInt(sizeOfFile);

            //Ошибка соединения: server-error
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK){
                error = "Невозможно загрузить обновления";
                return false;
            }

            ObjectMapper mapper = new ObjectMapper();
            // Properties that SimpleTransaction does not declare are skipped instead of failing
            // the line.
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Counts lines read, starting at 1, so the last line of a response with size lines
            // gives 100.
            int i = 1;

            title = res.getString(R.string.app_loading_update_default_download);

            //Обработка данных
            List<SimpleTransaction> queryList = new ArrayList<>();
            // The response holds one JSON transaction per line; blank lines are not decoded but
            // still count toward progress.
            for (String line; (line = br.readLine()) != null;) {

                //Убираем BOM
                line = line.replaceAll("\ufeff", "");

                //Прогресс
                if(size > 0) {
                    int prc = (int)Math.round((i / (double)size) * 100);

                    if(prc > progress) {
                        progress = prc;
                        publishProgress(progress);
                    }
                }

                //Разбор строки
                if(!line.isEmpty()){
                    try {
                        // A line that fails to decode is not added, so the batch count does not
                        // change.
                        queryList.add(mapper.readValue(line, SimpleTransaction.class));

                        //Импорт
                        if(queryList.size() == TRANSACTIONS_LIST_SIZE){
                            // Each full batch of 100 goes into the database through one
                            // transaction call, and the list is emptied for the next batch.
                            DatabaseService.get().callInTransaction(queryList);
                            queryList.clear();
                        }
                    }
                    catch (Exception e){
                        // The bad line is logged and reading continues with the next line.
                        Log.d(TAG, line);
                        e.printStackTrace();
                        // A line that is not read or stored leaves the subject incomplete, so the
                        // task ends as failed and the subject is not marked loaded.
                        error = "Невозможно загрузить обновления";
                    }
                }
                i++;
            }

            // When no error was set, this title becomes the completion text of the notification.
            title = res.getString(R.string.app_loading_update_media_success_open);
            br.close();

            // Stores the last partial batch, 0 to 99 items, after the stream ends.
            DatabaseService.get().callInTransaction(queryList);
            queryList.clear();
            conn.disconnect();
            // True is returned even after a bad line; the outcome used later is the error field.
            return true;
        }
        catch (Exception e){e.printStackTrace();}
        finally {
            // Closed on every path, a failed status or a broken read included.
            IOUtils.closeQuietly(br);
            if(conn != null)
                conn.disconnect();
        }

        // Reached only through an exception in the outer try, such as a malformed URL, a failed
        // transaction or a broken read.
        error = "Невозможно загрузить обновления";
        return false;
    }

    /**
     * <h1>Обработка перед выполнением</h1>
     */
    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        // The in-app bar goes into the holder before the background work starts.
        addProgressToHolder();
    }

    /**
     * <h1>Обновление прогресса</h1>
     * @param values Параметры прогресса
     */
    @Override
    protected void onProgressUpdate(final Integer... values){
        // After the parent's handling, a value is shown only if it is at least minIncrement (2)
        // above the last shown value, or is 0 or 100; for example with 10 last shown, 11 is
        // skipped and 12 is shown.
        super.onProgressUpdate(values);

        //Инкремент или специальное значение
        if(values[0] >= lastProgress + minIncrement || values[0] == 100 || values[0] == 0) {
            //ProgressBar для предмета
            if(callback.needProgressBar() && progressBar != null) {
                // Restores the bar if the layout already exists and builds it if not.
                addProgressToHolder();
                progressBar.setProgress(values[0]);
                progressText.setText(title);
            }

            //Нотификация
            if(callback.withNotification()){
                showNotification(subject.getName(), null, false, values[0], false);
            }

            // Updated only for values that were shown, so skipped values add up toward the next
            // step.
            lastProgress = values[0];
        }
    }

    /**
     * <h1>Обработка после завершения выполнения потоке пользовательского интерфейса</h1>
     * @param result Статус завершения
     */
    @Override
    protected void onPostExecute(Boolean result) {
        ContextService.get().getActivity();

        // Hides the loader indicator in the task's own view, if addView created one.
        if(view != null)
            view.findViewById(R.id.loader_progress).setVisibility(View.INVISIBLE);

        // Runs whatever the result, since success() judges the outcome by the error field.
        success();
    }

    /**
     * <h1>Обработка внезапной отмены</h1>
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Unlike cancel(), this removes the notification at once instead of after the delay.
        cancelForce();
    }

    /**
     * <h1>Обработка внезапной отмены</h1>
     * @param aBoolean Статус завершения
     */
    @Override
    protected void onCancelled(Boolean aBoolean) {
        super.onCancelled(aBoolean);
        cancelForce();
    }
    //---------------------------------------------------------------------------------------
    //endregion [ Overrides ]

    // region [ Methods ]
    //---------------------------------------------------------------------------------------

    /**
     * <h1>Создает задержку на убирание нотификации на несколько секунд</h1>
     */
    protected void startNotificationCloseHandler(){
        //Задержка для исчезновения
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sleeping on its own thread keeps the UI thread free for the 20 s default; an
                    // interrupt only shortens the wait, and the message is still sent.
                    Thread.sleep(notificationDismissTimeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                handler.sendMessage(new Message());
            }
        }).start();
    }

    /**
     * <h1>Убирает прогресс и нотификацию с задержкой</h1>
     */
    protected void cancel(){
        try {
            if (callback.needProgressBar()) {
                // Inside a catch, so a null holder or layout only prints a trace.
                progressHolder.removeView(progressLayout);
                progressHolder.setVisibility(View.GONE);
            }

            // The notification stays visible for notificationDismissTimeout before it goes.
            if (callback.withNotification())
                startNotificationCloseHandler();
        }
        catch (Exception e){e.printStackTrace();}
    }

    /**
     * Shared by both cancellation overloads: same removal as cancel(), but the notification is
     * cleared immediately.
     */
    protected void cancelForce(){
        try {
            if(callback.needProgressBar()) {
                progressHolder.removeView(progressLayout);
                progressHolder.setVisibility(View.GONE);
            }

            if(callback.withNotification())
                cancelNotification(callback.getGlobalId());
        }
        catch (Exception e){e.printStackTrace();}
    }

    /**
     * <h1>Завершение задачи</h1>
     */
    protected void success(){
        //ProgressBar убрать с прогрессом
        if(callback.needProgressBar()) {
            // The bar comes down first in both outcomes; the error dialog appears only when the
            // callback wants a bar.
            progressHolder.removeView(progressLayout);
            progressHolder.setVisibility(View.GONE);

            //Диалог если ошибка
            if (error != null && !error.isEmpty()) {
                AlertService.showNotificationDialog(ENDialogType.ERROR, error);
            }
        }

        //Отображение нотификации о завершении
        if(callback.withNotification()){
            if (error != null && !error.isEmpty()) {
                // An error notification shows the error text under the error icon and gets no tap
                // action.
                showNotification(subject.getName(), error, true, 100, false);
            }
            else {
                // On success the notification shows the current title, opens the subject when
                // tapped and is cleared after the delay.
                showNotification(subject.getName(), title, false, 100, true);
                startNotificationCloseHandler();
            }
        }

        if (error != null && !error.isEmpty()) {
                // cancel() removes the holder layout again and, with notifications on, schedules
                // removal of the error notification shown above.
                cancel();
                errorProcess();
        }
        else{
            try {
                // The subject is marked loaded only when no error was set; if saving throws,
                // successProcess is skipped and the callback hears nothing.
                subject.setLoaded(true);
                subject.save();
                successProcess();
            }
            catch (Exception ignored){}
        }

        //Удаляем текущий таск из списка
        SubjectLoadTaskService.get().remove(this);
    }

    /**
     * <h1>Процесс исправного завершения</h1>
     */
    protected void successProcess(){
        try {
            // With needResultToCallback false the task still updates the database, subject and
            // notification, but the callback is not told.
            if(needResultToCallback)
                callback.success();
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * <h1>Процесс при возникновении ошибки</h1>
     */
    protected void errorProcess(){
        try {
            // Exceptions from the callback are printed and do not stop the remaining cleanup in
            // success().
            if(needResultToCallback)
                callback.error(error);
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Builds or updates the one notification under the callback's global id; 0 means an animated
     * bar, 100 the finished state, other values a percentage.
     */
    protected void showNotification(final String title, final String text, final boolean onError, final int progress, final boolean withIntent){
        // A Handler made without a looper binds to the calling thread's looper, so the update is
        // queued on that thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Context context = ContextService.get().getContext();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                //Создать обработчик только единожды, обновить при необходимости
                if(builder == null){
                    // The builder is kept between calls, so content text or a tap action set
                    // earlier stays when a later call does not set it.
                    builder = new NotificationCompat.Builder(context);
                    builder.setAutoCancel(true);
                }

                // Reset on each call because the finished and error branches below change the
                // icon.
                builder.setSmallIcon(android.R.drawable.stat_sys_download);

                //Анимация, когда не отображается процент или иконка завершения
                if(progress == 0) {
                    // Zero shows an indeterminate bar.
                    builder.setProgress(100, 0, true);
                }
                else if(progress == 100){
                    // A max of 0 removes the bar and the icon switches to the finished one.
                    builder.setProgress(0, 0, false);
                    builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                }
                else{
                    builder.setProgress(100, progress, false);
                }

                // Checked last so the error icon wins over the finished icon that progress 100
                // sets.
                if(onError)
                    builder.setSmallIcon(android.R.drawable.stat_notify_error);

                builder.setContentTitle(title);

                if(text != null)
                    builder.setContentText(text);

                //Нажатие на нотификацию откроет текущий предмет в главном окне
                if(callback.activeNotification() && withIntent) {
                    // Only when the callback allows it and the call asks for it, which in this
                    // class is the successful finish.
                    Intent notificationIntent = new Intent(context, MainActivity.class); //Запуск главного окна
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    notificationIntent.putExtra(ViewerService.STATE_LAST_SUBJECT, subject.getId()); //ID текущего предмета

                    // Using the global id as request code keeps one pending intent per subject,
                    // and FLAG_UPDATE_CURRENT replaces its extras with the current subject id.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, callback.getGlobalId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent); //Установить открытие предмета при нажатии
                }

                //Отображаем
                notificationManager.notify(callback.getGlobalId(), builder.build());
            }
        });
    }

    /**
     * Static, so code outside a task can clear a subject's notification by its global id.
     */
    public static void cancelNotification(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) ContextService.get().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }
    //---------------------------------------------------------------------------------------
    //endregion [ Methods ]
}
