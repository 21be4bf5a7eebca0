/*
 * Shows a word-card dialog for a phrase and its words. prepareView binds the layout, shows the
 * phrase header only when the phrase is non-empty, and highlights the chosen dictionary button.
 * onStart builds the list adapter over a shared data list and starts a background task; the task's
 * UI callbacks switch between the centre and bottom progress views and push data into the adapter.
 * onStart relies on the list and progress views that prepareView looks up. Dictionary buttons
 * change the integration through their view tag and then redo the highlighting, and dismiss
 * cancels the task and stops audio.
 */
package self.tutorial.english.app.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.app.adapter.WordCardAdapter;
import self.tutorial.english.app.enums.EDictionaryIntegration;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.materialdesign.widgets.Dialog;
import self.tutorial.english.app.service.AlertService;
import self.tutorial.english.app.service.AudioService;
import self.tutorial.english.app.service.DictionaryIntegrationService;
import self.tutorial.english.app.service.DownloadService;
import self.tutorial.english.app.service.MediaService;

public class WordCardDialog extends Dialog implements View.OnClickListener {

    private String phrase;
    private String[] words;
    /**
     * Shared by the background task and the adapter: it is created fresh in each onStart and
     * handed to the adapter in onProgressUpdate and onPostExecute.
     */
    private List data;
    private WordCardAdapter adapter;
    private TextView phraseView;
    private View phraseViewHolder;
    private View progressCenterView;
    private View progressBottomView;
    private View googleTranslate;
    private ListView list;
    /**
     * Kept so dismiss can cancel the running load; it stays null until the first onStart.
     */
    private AsyncTask task = null;

    /**
     * words needs at least one entry because the background task indexes into it. phrase may be
     * null or empty, and then the phrase header is hidden.
     */
    public WordCardDialog(Context context, String phrase, String[] words) {
        super(context, "Краткий словарь");
        this.phrase = phrase;
        this.words = words;
    }

    @Override
    protected void prepareView() {
        setContentView(R.layout.dialog_wordcard);
        view = (ViewGroup) findViewById(R.id.contentDialog);
        backView = findViewById(R.id.dialog_rootView);
        phraseViewHolder = findViewById(R.id.phrase_holder);
        phraseView = (TextView) findViewById(R.id.phrase);
        progressCenterView = findViewById(R.id.progress_center);
        progressBottomView = findViewById(R.id.progress_bottom);
        googleTranslate = findViewById(R.id.google_translate);
        initDictionaryButtons();
        list = (ListView) findViewById(R.id.list);

        // A touch on the root view that lands outside the content view's bounds closes the dialog.
        // Returning false leaves the event unconsumed.
        backView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getX() < view.getLeft() || event.getX() > view.getRight() || event.getY() > view.getBottom() || event.getY() < view.getTop())
                    dismiss();
                return false;
            }
        });


        if(phrase != null && !phrase.isEmpty()) {
            phraseViewHolder.setVisibility(View.VISIBLE);
            phraseView.setText(phrase);
        }
        else {
            phraseViewHolder.setVisibility(View.GONE);
        }

        //*********Обработчики**********//
        googleTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes an empty word array with the whole phrase and forces the Google offline
                // integration, whatever dictionary is currently selected.
                DictionaryIntegrationService.get().showDetailWordCard(new String[0], phrase, EDictionaryIntegration.GOOGLE_OFFLINE);
            }
        });
    }

    /**
     * Compares the service's current dictionary with each constant, so at most one of the three
     * buttons is selected; none is for GOOGLE_ONLINE. It runs again after each click so the
     * highlight follows the new choice.
     */
    private void initDictionaryButtons() {
        View dictDefault = findViewById(R.id.dict_default);
        View dictAbbyy = findViewById(R.id.dict_abbyy);
        View dictGoogleOffline = findViewById(R.id.dict_google_offline);
        dictDefault.setSelected(DictionaryIntegrationService.get().getDictionary() == EDictionaryIntegration.DEFAULT);
        dictAbbyy.setSelected(DictionaryIntegrationService.get().getDictionary() == EDictionaryIntegration.ABBYY);
        dictGoogleOffline.setSelected(DictionaryIntegrationService.get().getDictionary() == EDictionaryIntegration.GOOGLE_OFFLINE);
        boolean dictionaryDownloaded = DownloadService.isDictionaryDownloaded();

        // The default button can only be clicked once the app dictionary is downloaded; the other
        // two stay enabled.
        dictDefault.setEnabled(dictionaryDownloaded);

        dictDefault.setOnClickListener(this);
        dictAbbyy.setOnClickListener(this);
        dictGoogleOffline.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new list and adapter are made on every start, so a dialog that is shown again begins
        // empty.
        data = new ArrayList();
        adapter = new WordCardAdapter(list, data, words);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a drag started by touch notifies the adapter; fling and idle states are
                // ignored.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL && adapter != null) {
                    adapter.onScrollList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        task = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The centre spinner covers the first load, and the bottom one stays hidden until
                // progress reports true.
                progressCenterView.setVisibility(View.VISIBLE);
                progressBottomView.setVisibility(View.GONE);
            }


            @Override
            protected Object doInBackground(Object[] params) {
                String word;
                // Takes the middle word: with five words, 5 / 2 = 2, and with two words it takes
                // index 1. A single word uses index 0, and an empty array makes words[0] throw.
                if(words.length > 1)
                    word = words[words.length / 2];
                else
                    word = words[0];
                return null;
            }


            @Override
            protected void onProgressUpdate(Object[] values) {
                super.onProgressUpdate(values);
                // A first value of true means the first results have arrived, so the centre
                // spinner gives way to the bottom one while loading goes on.
                if(values != null && values.length > 0 && (boolean)values[0]) {
                    progressCenterView.setVisibility(View.GONE);
                    progressBottomView.setVisibility(View.VISIBLE);
                }
                adapter.updateWords(data);
                adapter.notifyDataSetChanged();
            }


            @Override
            protected void onPostExecute(Object aVoid) {
                super.onPostExecute(aVoid);
                // Hides both spinners and refreshes the adapter from data one last time. AsyncTask
                // skips this after a cancel and calls onCancelled instead.
                progressCenterView.setVisibility(View.GONE);
                progressBottomView.setVisibility(View.GONE);
                adapter.updateWords(data);
                adapter.notifyDataSetChanged();
            }
        };
        // THREAD_POOL_EXECUTOR runs this task alongside other tasks rather than queuing it behind
        // them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        //таймер для напоминания о необходимости скачать словарь
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The download state is checked again after the 2000 ms delay, so a download that
                // finished in the meantime stops the warning. The runnable is still posted even if
                // the dialog closes within those two seconds.
                if(!DownloadService.isDictionaryDownloaded())
                    AlertService.showNotificationDialog(ENDialogType.WARNING , "Словарь приложения еще на загружен. Выберите словарь (внизу окна) и нажмите на нужное слово.");
            }
        }, 2000);
    }

    @Override
    protected void prepareContent() {
        super.prepareContent();
    }

    @Override
    public void show() {
        // Stops any playing media before the dialog appears.
        MediaService.get().stop(true);
        super.show();
    }

    @Override
    public void dismiss() {
        // Notifies the adapter as a touch scroll would, then cancels the task without interrupting
        // its thread, and stops audio before the base class closes the dialog.
        adapter.onScrollList();
        if(task != null)
            task.cancel(false);
        AudioService.get().stop(true, false, true);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Each button's tag must be a numeric String, or parseInt throws. The parsed value is
        // matched against the EDictionaryIntegration constants, so a tag of "1" selects ABBYY.
        DictionaryIntegrationService.get().setDictionary(Integer.parseInt((String) v.getTag()));
        initDictionaryButtons();
    }
}
