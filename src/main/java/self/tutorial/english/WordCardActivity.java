/*
 * Shows a word card for the words passed in the "words" extra, plus optional "bases", and lets the
 * user switch between dictionary integrations. init marks the dictionary currently chosen in
 * DictionaryIntegrationService, disables the default option and routes clicks on the options to
 * onClick. onClick asks the service to show the detail card for a word taken from the array.
 * addWordToContainer builds one card: selectable word text, a speak button that toggles playback
 * through AudioService, and a WebView holding the html field or a fixed message when html is
 * empty. onStop cancels an unfinished wordsFindTask.
 */
package self.tutorial.english;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import self.tutorial.english.app.enums.EDictionaryIntegration;
import self.tutorial.english.app.interfaces.ISpeakerCallback;
import self.tutorial.english.app.model.dictionary.DictWord;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.service.AudioService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.DictionaryIntegrationService;
import self.tutorial.english.app.util.HtmlProcessor;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;

public class WordCardActivity extends ActivityOwner implements View.OnClickListener {

    private ViewGroup contentHolder;

    /**
     * Read from the intent in onCreate; onClick indexes it, so it needs at least one entry.
     */
    private String[] words;
    /**
     * Stays null when the "bases" extra is absent, and readers check for null.
     */
    private String[] bases;

    /**
     * HTML of the dictionary entry; while it is empty, the card shows a fixed not-found message
     * that asks the user to choose another dictionary.
     */
    private String html = "";

    private ProgressBar progressBar;

    /**
     * Speak state: 0 while AudioService is speaking the word, and -1 otherwise; it returns to -1
     * only when the speaking callback ends.
     */
    private int playing = -1;

    private AsyncTask wordsFindTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wordcard);

        words = getIntent().getExtras().getStringArray("words");
        if (getIntent().getExtras().containsKey("bases")) bases = getIntent().getExtras().getStringArray("bases");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void addWordToContainer(final DictWord word)
    {
        // Inflated with contentHolder for its layout params but not attached; it is added below,
        // after the holder is cleared.
        final View card = getLayoutInflater().inflate(R.layout.frontend_wordcard_word, contentHolder, false);

        final TextView wordText = (TextView) card.findViewById(R.id.item_general_value);
        final TintImageButton speak = (TintImageButton) card.findViewById(R.id.item_speak);

        wordText.setText(word.getText());
        wordText.setFocusable(true);
        wordText.setLongClickable(true);
        wordText.setTextIsSelectable(true);

        // The speak button is optional; without it the card only shows the text.
        if (speak != null) {
            speak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // While speaking, a click stops AudioService at once and restores the default
                    // tint; otherwise it sets playing, switches to the volume-off icon with the
                    // cancel tint and starts speaking the word.
                    if (playing == 0) {
                        // stop current playback
                        AudioService.get().stopForce();
                        speak.changeColorFilter(ContextService.get().getResources().getColor(R.color.speacker_default));
                    } else {
                        playing = 0;

                        speak.setImageDrawable(ContextService.get().getResources().getDrawable(R.drawable.ic_volume_off_black_24dp));
                        speak.changeColorFilter(ContextService.get().getResources().getColor(R.color.speacker_cancel));

                        AudioService.get().playForceSimple(word.getText(), new ISpeakerCallback() {
                            @Override
                            public void endOfSpeakingItem(final Primitive item) {
                                // The end callback posts through contentHolder, so the icon, tint
                                // and flag are reset on the UI thread.
                                contentHolder.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        speak.setImageDrawable(ContextService.get().getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
                                        speak.changeColorFilter(ContextService.get().getResources().getColor(R.color.speacker_default));
                                        playing = -1;
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }

        // The CSS pads the body and styles the type, variant, example and item classes of the
        // entry markup.
        String cHtml = HtmlProcessor.prepare(html.isEmpty() ? "Слово не найдено в словаре. Выберите другой словарь внизу окна." : html, "", "body { padding: 15px; } .type { color: #00ee00; } .variant { background-color: #f7ef9a; } .example { font-style: italic; color: #aaaaaa; } .item { width: 100%; border-bottom: 1px #888888 solid; } ");

        if (bases != null) {
            for (final String base : bases) {
            }
        }

        // init webview
        final String encoding = getResources().getString(R.string.html_encoding);

        final WebView webView = new WebView(this);
        // Full width, with height wrapping its content, so the entry stacks under the card in the
        // holder.
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView.getSettings().setDefaultTextEncodingName(encoding);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL(null, cHtml, "text/html", encoding, null);
        webView.setWebChromeClient(new WebChromeClient());

        // Clearing first leaves exactly the card followed by its WebView in the holder.
        contentHolder.removeAllViews();
        contentHolder.addView(card);
        contentHolder.addView(webView);
    }

    private void success() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // cancel(false) does not interrupt work already running, but the task's result is not
        // delivered to onPostExecute; the reference is dropped and any exception is ignored.
        if (wordsFindTask != null && wordsFindTask.getStatus() != AsyncTask.Status.FINISHED) {
            try {
                wordsFindTask.cancel(false);
                wordsFindTask = null;
            } catch (Exception e) {}
        }
    }

    @Override
    protected void init() {
        super.init();

        final View dictDefault = findViewById(R.id.dict_default);
        final View dictAbbyy = findViewById(R.id.dict_abbyy);
        final View dictGOffline = findViewById(R.id.dict_google_offline);

        // Each option carries its EDictionaryIntegration as a tag, which onClick reads back.
        dictDefault.setTag(EDictionaryIntegration.DEFAULT);
        dictAbbyy.setTag(EDictionaryIntegration.ABBYY);
        dictGOffline.setTag(EDictionaryIntegration.GOOGLE_OFFLINE);

        // Only the option that matches the service's current dictionary is marked as selected.
        dictDefault.setSelected(DictionaryIntegrationService.get().getDictionary() == EDictionaryIntegration.DEFAULT);
        dictAbbyy.setSelected(DictionaryIntegrationService.get().getDictionary() == EDictionaryIntegration.ABBYY);
        dictGOffline.setSelected(DictionaryIntegrationService.get().getDictionary() == EDictionaryIntegration.GOOGLE_OFFLINE);

        // A disabled view gets no clicks, so only the other two options react.
        dictDefault.setEnabled(false);
        dictDefault.setOnClickListener(this);
        dictAbbyy.setOnClickListener(this);
        dictGOffline.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With more than one word, the middle entry is used, e.g. both 5 and 4 words pick
        // words[2]; a single word picks words[0].
        DictionaryIntegrationService.get().showDetailWordCard(words, words.length > 1 ? words[words.length / 2] : words[0], Integer.parseInt(v.getTag().toString()));
    }
}
