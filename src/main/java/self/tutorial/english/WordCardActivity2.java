/*
 * Shows a word card for a phrase passed in the launching intent: a list of dictionary entries
 * found for one of its words, plus a full-card view rendered as HTML in a WebView. process() reads
 * the preferences, builds a new data list and adapter, and then either opens the full card right
 * away or starts a background task that appends matching words, forms, phrases and idioms to the
 * list. openFullDictionary and openSmallDictionary flip a ViewSwitcher between the list and the
 * full-card container; prepareFullDictionary builds the HTML on a second task and shows it. The
 * two tasks are kept in task and taskFull, which the cancel helpers, isWorking and onBackPressed
 * use. The drawer menu, the add-variant dialog and the progress cancel button all lead back into
 * process() or the cancel helpers.
 */
package self.tutorial.english;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import self.tutorial.english.app.adapter.WordCardAdapter2;
import self.tutorial.english.app.dialog.AddTranslateVariantToDictionaryDialog;
import self.tutorial.english.app.enums.EDictionaryIntegration;
import self.tutorial.english.app.enums.EDictionarySearchMethod;
import self.tutorial.english.app.enums.EDictionaryType;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.interfaces.IDictionaryItem;
import self.tutorial.english.app.interfaces.IDrawerMenuCallback;
import self.tutorial.english.app.interfaces.INotificationDialogCallback;
import self.tutorial.english.app.interfaces.IOperationCompletedDialogCallback;
import self.tutorial.english.app.interfaces.ISpeakerCallback;
import self.tutorial.english.app.model.dictionary.DeafDictWord;
import self.tutorial.english.app.model.dictionary.DictWord;
import self.tutorial.english.app.model.dictionary.EmptyDictWord;
import self.tutorial.english.app.model.dictionary.IdiomWord;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.service.AlertService;
import self.tutorial.english.app.service.AudioService;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.DictionaryIntegrationService;
import self.tutorial.english.app.service.DownloadService;
import self.tutorial.english.app.service.PreferenceService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.util.HtmlProcessor;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;
import self.tutorial.english.app.viewmodel.fragment.NavigationDrawerFragmentLeft;
import self.tutorial.english.app.viewmodel.fragment.NavigationDrawerFragmentRight;
import self.tutorial.english.app.viewmodel.menu.DrawerMenuController;
import self.tutorial.english.app.viewmodel.menu.drawer.DrawerMenuItem;

/**
 * Extends ActivityOwner and overrides its tuneMenu and isWorking hooks for the drawer menu and
 * back-button handling.
 */
public class WordCardActivity2 extends ActivityOwner {
    /**
     * Rows shown by the adapter. process() replaces this list on every run, and the background
     * search appends to it from its worker thread.
     */
    private List<IDictionaryItem> data;
    private ViewGroup contentHolder;
    private ViewGroup fullContentContainer;
    private ViewSwitcher switcher;
    private View dictsHolder;
    private View dictsTypeHolder;
    private View googleTranslateButton;
    /**
     * Words of the phrase from the intent. The search word is the middle one: index 1 for three
     * words and index 2 for four. At least one word is required, because words[0] is read when
     * there is only one.
     */
    private String[] words;
    private String phrase;
    private ExpandableListView list;
    private TextView phraseView;
    /**
     * Background search for the small list. It is set to null when cancelled, so isWorking no
     * longer counts it.
     */
    private AsyncTask task = null;
    /**
     * Background task that builds the full card. It is assigned only when the delayed runnable in
     * prepareFullDictionary starts.
     */
    private AsyncTask taskFull = null;
    private WordCardAdapter2 adapter;
    /**
     * Starts from the intent extra. process() ORs in the inverse of the show-card preference, and
     * nothing here sets it back to false, so once it is true every later run opens the full card.
     */
    private boolean openFullDictionary = false;
    /**
     * Holds 0 while the full card's speaker is playing and -1 otherwise. The speech-end callback
     * resets it to -1.
     */
    private int playing = -1;
    private View noFixedPhraseHolder;
    private View dictTypeSmall;
    private View dictTypeFull;
    private View dictAbbyyButton;
    private View dictGoogleOfflineButton;
    private View dictAddButton;
    private View progressView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wordcard);

        // Registers this activity first, because the dialogs and the update intent below take
        // their context from ContextService.get().getActivity().
        ContextService.get().setActivity(this);

        // When this preference is off, the phrase scrolls with the list as a header instead of
        // sitting in the fixed holder.
        boolean preferenceFix = PreferenceService.get().getBoolean(R.string.OPTION_WORDCARD_PHRASE_FIX);

        // getExtras() is used without a null check, so the launching intent must always carry
        // these extras.
        this.phrase = getIntent().getExtras().getString("phrase");
        this.words = getIntent().getExtras().getStringArray("words");

        this.openFullDictionary = getIntent().getExtras().getBoolean("openFullDictionary");

        this.contentHolder = (ViewGroup) findViewById(R.id.main_layout);
        this.switcher = (ViewSwitcher) findViewById(R.id.content);
        this.fullContentContainer = (ViewGroup) findViewById(R.id.full_content_container);
        this.dictsHolder = findViewById(R.id.dicts_holder);
        this.dictsTypeHolder = findViewById(R.id.dicts_type_holder);
        this.dictTypeSmall = findViewById(R.id.dictionary_small);
        this.dictTypeFull = findViewById(R.id.dictionary_full);
        this.progressView = findViewById(R.id.progress_holder);
        this.phraseView = (TextView) findViewById(R.id.phrase);
        this.googleTranslateButton = findViewById(R.id.google_translate);

        this.list = (ExpandableListView) findViewById(R.id.list);

        if (!preferenceFix) {

            findViewById(R.id.phrase_holder).setVisibility(View.GONE);

            this.noFixedPhraseHolder = getLayoutInflater().inflate(R.layout.wordcard_phrase_holder, this.list, false);

            // Added as a non-selectable header with no data, so it takes no part in item
            // selection.
            this.list.addHeaderView(this.noFixedPhraseHolder, null, false);

            TextView v = (TextView) noFixedPhraseHolder.findViewById(R.id.phrase);
            v.setText(this.phrase);

            noFixedPhraseHolder.findViewById(R.id.google_translate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every click handler, and onPause, calls processLastSwiped() first, so that
                    // call runs before any dialog or other screen opens.
                    adapter.processLastSwiped();
                    // An empty word array together with the whole phrase sends the complete
                    // phrase, not a single word, to the offline Google integration.
                    DictionaryIntegrationService.get().showDetailWordCard(
                            new String[0],
                            WordCardActivity2.this.phrase,
                            EDictionaryIntegration.GOOGLE_OFFLINE);
                }
            });
        }

        this.dictAbbyyButton = findViewById(R.id.dict_abbyy);
        this.dictGoogleOfflineButton = findViewById(R.id.dict_google_offline);
        this.dictAddButton = findViewById(R.id.dict_add);

        // Hidden when no dictionary is downloaded. onPostExecute may show this button again after
        // a search.
        if (!DownloadService.isDictionaryDownloaded()) {
            this.dictAddButton.setVisibility(View.GONE);
        }

        // Processors
        this.googleTranslateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.processLastSwiped();
                DictionaryIntegrationService.get().showDetailWordCard(
                        new String[0],
                        WordCardActivity2.this.phrase,
                        EDictionaryIntegration.GOOGLE_OFFLINE);
            }
        });

        dictAbbyyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.processLastSwiped();
                IDictionaryItem item = adapter.getSelectedItem();
                // If nothing is selected and the search found nothing, the list holds only the
                // EmptyDictWord placeholder, and that placeholder is used so an external
                // dictionary can still be opened.
                if (item == null && data.size() == 1 && data.get(0) instanceof EmptyDictWord) {
                    item = data.get(0);
                }
                // With no selection and real rows in the list, the user is warned instead of
                // opening anything.
                if (item == null) {
                    AlertService.showNotificationDialog(ENDialogType.WARNING,
                            "Выберите слово прежде чем открыть его во внешнем словаре");
                } else {
                    DictionaryIntegrationService.get().showDetailWordCard(
                            new String[0],
                            item.getValue(),
                            EDictionaryIntegration.ABBYY);
                }
            }
        });

        dictGoogleOfflineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.processLastSwiped();
                IDictionaryItem item = adapter.getSelectedItem();
                // Uses the same placeholder fallback as the ABBYY button, but opens the offline
                // Google integration.
                if (item == null && data.size() == 1 && data.get(0) instanceof EmptyDictWord) {
                    item = data.get(0);
                }
                if (item == null) {
                    AlertService.showNotificationDialog(ENDialogType.WARNING,
                            "Выберите слово прежде чем открыть его во внешнем словаре");
                } else {
                    DictionaryIntegrationService.get().showDetailWordCard(
                            new String[0],
                            item.getValue(),
                            EDictionaryIntegration.GOOGLE_OFFLINE);
                }
            }
        });

        dictAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.processLastSwiped();
                IDictionaryItem item = adapter.getSelectedItem();
                // Uses the same fallback. The dialog takes the item as a DictWord, so the selected
                // item must be one.
                if (item == null && data.size() == 1 && data.get(0) instanceof EmptyDictWord) {
                    item = data.get(0);
                }
                if (item == null) {
                    AlertService.showNotificationDialog(ENDialogType.WARNING,
                            "Выберите слово прежде чем добавить в словарь вариант перевода");
                } else {
                    AddTranslateVariantToDictionaryDialog dialog = new AddTranslateVariantToDictionaryDialog(
                            ContextService.get().getActivity(),
                            "Добавление в словарь",
                            (DictWord) item,
                            new IOperationCompletedDialogCallback() {
                                @Override
                                public void operationAccept() {
                                    // Accepting reruns the whole search, so the list is rebuilt
                                    // with the new translation variant.
                                    process();
                                }

                                @Override
                                public void operationCancel() {
                                    // Cancelling only redraws the existing rows.
                                    adapter.notifyDataSetChanged();
                                }
                            });
                    dialog.show();
                }
            }
        });

        this.dictTypeSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.processLastSwiped();
                openSmallDictionary();
            }
        });
        this.dictTypeFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.processLastSwiped();
                // getSelectedItem() may return null, in which case openFullDictionary shows a
                // warning.
                openFullDictionary(adapter.getSelectedItem(), null);
            }
        });

        // The small/full tabs stay hidden until a background search finishes, and onPostExecute
        // shows them.
        this.dictsTypeHolder.setVisibility(View.GONE);

        this.phraseView.setText(this.phrase);

        process();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops any speech started from the full card once the activity is no longer visible.
        AudioService.get().stopForceIfPlaying();
    }

    @Override
    protected void tuneMenu() {
        // Rebuilds the drawer menu. process() calls this, and so does every menu click, to refresh
        // the check states.
        this.drawerMenu.init(null, true);

        this.drawerMenu.setCallback(new IDrawerMenuCallback() {
            @Override
            public void prepare(DrawerMenuController controller) {
            }

            @Override
            public void onClick(DrawerMenuItem item, View view) {
                onMenuItemClick(item);

                // Checkable items leave the drawer open so the new check state stays visible.
                if (!item.isCheckable()) {
                    ViewerService.get().getDrawerMenu().closeDrawer();
                }

                // Re-tunes the menu so its checkmarks match the preferences that were just saved.
                tuneMenu();
            }

            @Override
            public void onCheck(DrawerMenuItem item, View view, boolean checked) {
            }

            @Override
            public boolean needSubjectPageMenu() {
                return false;
            }

            @Override
            public boolean needDictionaryMenu() {
                return true;
            }
        });

        DrawerMenuItem itemHardsearch = this.drawerMenu.getItemById(R.id.action_dict_method_hard);
        DrawerMenuItem itemCard = this.drawerMenu.getItemById(R.id.action_dict_card_on);

        // Only the hard-search toggle is shown. The card toggle stays hidden but its check is
        // still kept in sync with the preference.
        itemHardsearch.setVisible(true);
        itemCard.setVisible(false);

        // Checked only when the stored search method equals 1.
        itemHardsearch.setChecked(PreferenceService.get().getInteger(R.string.OPTION_DICTIONARY_SEARCH_METHOD) == 1);
        itemCard.setChecked(PreferenceService.get().getBoolean(R.string.OPTION_SHOW_CARD));

        this.drawerMenu.update();
    }

    private boolean onMenuItemClick(DrawerMenuItem item) {
        switch (item.getId()) {
            case R.id.action_dict_method_hard:
                // Flips the search method between 0 and 1. Any stored value other than 0 becomes
                // 0, so 1 becomes 0, 0 becomes 1 and 2 becomes 0.
                int val = PreferenceService.get().getInteger(R.string.OPTION_DICTIONARY_SEARCH_METHOD);
                PreferenceService.get().save(
                        R.string.OPTION_DICTIONARY_SEARCH_METHOD,
                        val == 0 ? 1 : 0
                );
                // Reruns the search so the list reflects the new method.
                this.process();
                break;
            case R.id.action_dict_card_on:
                boolean showCard = PreferenceService.get().getBoolean(R.string.OPTION_SHOW_CARD);
                PreferenceService.get().save(
                        R.string.OPTION_SHOW_CARD,
                        !showCard
                );
                this.process();
                break;
            default:
                DrawerMenuController.defaultClick(item.getId());
                break;
        }

        // The caller ignores this return value.
        return false;
    }

    /**
     * Public entry point that reruns the search and rebuilds the list.
     */
    public void update() {
        this.process();
    }

    private void process() {

        boolean showCard = PreferenceService.get().getBoolean(R.string.OPTION_SHOW_CARD);
        // Example: when the show-card preference is false, the activity goes straight to the full
        // card, even if the intent asked for the list.
        this.openFullDictionary = this.openFullDictionary || !showCard;

        // A search still running from an earlier run is cancelled, so it adds no rows to this one.
        this.cancelProcessLoad();

        this.initDrawerMenu(true);

        this.tuneMenu();

        progressView.setVisibility(View.VISIBLE);

        // The progress view's button stops both tasks and hides the spinner.
        progressView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAllProcesses();
                progressView.setVisibility(View.GONE);
            }
        });

        // Each run starts with a new data list and a new adapter, which the buttons of the full view
        // use as well, and the search fills the list from scratch.
        this.data = new ArrayList<>();
        this.adapter = new WordCardAdapter2(data, list);

        // Full-card path: the word is looked up synchronously on the UI thread and the small tab
        // is hidden. No background search runs.
        if (openFullDictionary) {
            this.dictTypeSmall.setVisibility(View.GONE);

            // Example: for words {"a","big","dog"} the search word is "big". For a single word it
            // is that word.
            String searchWord = this.words.length > 1 ? this.words[this.words.length / 2] : this.words[0];

            IDictionaryItem word = ContentService.get().findWordInDictionary(searchWord, EDictionarySearchMethod.WORD_DEFAULT);

            // Opens the card only if the list is currently showing. A null result leads to a
            // warning dialog.
            this.openFullDictionary(word, null);
        } else {
            this.dictTypeSmall.setVisibility(View.VISIBLE);

            if (DownloadService.isDictionaryDownloaded()) {
                // List path: each found row is appended to data, and publishProgress makes the UI
                // thread notify the adapter.
                this.task = new AsyncTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Object doInBackground(Object... args) {

                        boolean hardSearch = PreferenceService.get().getInteger(R.string.OPTION_DICTIONARY_SEARCH_METHOD) == 1;

                        // Picks the middle word the same way as the full-card path.
                        final String searchWord = WordCardActivity2.this.words.length > 1 ? WordCardActivity2.this.words[WordCardActivity2.this.words.length / 2] : WordCardActivity2.this.words[0];

                        // ids records the values already listed, so later steps skip entries
                        // already shown. checks records the processed phrase variants.
                        List<String> ids = new ArrayList<>();
                        List<String> checks = new ArrayList<>();

                        // The lookup order is an exact WORD_DEFAULT match first. Only when that
                        // fails are WORD_FORM, then WORD_FIRSTFORM, and then the duplicates of
                        // that first form tried.
                        DictWord wordItem = ContentService.get().findWordInDictionary(searchWord, EDictionarySearchMethod.WORD_DEFAULT);

                        // isCancelled() is checked after each lookup and inside every loop, so a
                        // cancelled run stops adding rows to data.
                        if (isCancelled()) {
                            return null;
                        } else
                            if (wordItem != null) {
                                WordCardActivity2.this.data.add(wordItem);
                                // The list is given this adapter only in onPostExecute, so these
                                // notifications update the adapter's data before it is attached.
                                this.publishProgress();

                                ids.add(wordItem.getValue());

                                // An entry with an id of zero or less is still listed, but
                                // wordItem is cleared. Later filters then match on searchWord, and
                                // no forms are loaded for it.
                                if (wordItem.getId() <= 0) {
                                    wordItem = null;
                                }
                            } else {
                                // No exact match: try the word as a form of another word.
                                wordItem = ContentService.get().findWordInDictionary(searchWord, EDictionarySearchMethod.WORD_FORM);

                                if (isCancelled()) {
                                    return null;
                                }

                                if (wordItem != null) {
                                    WordCardActivity2.this.data.add(wordItem);
                                    this.publishProgress();

                                    ids.add(wordItem.getValue());

                                    // The first-form entry replaces wordItem. Its value drives the
                                    // phrase filters and the forms lookup below. If it is null,
                                    // wordItem stays null.
                                    wordItem = ContentService.get().findWordInDictionary(searchWord, EDictionarySearchMethod.WORD_FIRSTFORM);

                                    if (isCancelled()) {
                                        return null;
                                    }

                                    if (wordItem != null) {
                                        WordCardActivity2.this.data.add(wordItem);
                                        this.publishProgress();

                                        ids.add(wordItem.getValue());

                                        // Other entries that share the first form are listed as
                                        // well, each recorded in ids.
                                        List<DictWord> duplicates = ContentService.get().findWordDuplicatesInDictionary(wordItem);
                                        if (duplicates != null) {
                                            for (DictWord item : duplicates) {
                                                WordCardActivity2.this.data.add(item);
                                                this.publishProgress();

                                                ids.add(item.getValue());
                                            }
                                        }
                                    }
                                } else {
                                    wordItem = null;
                                }
                            }

                        // Nothing was found: a single EmptyDictWord placeholder keeps the list
                        // non-empty. The button handlers and onPostExecute detect that
                        // placeholder.
                        if (WordCardActivity2.this.data.size() == 0) {
                            WordCardActivity2.this.data.add(new EmptyDictWord(searchWord));
                            this.publishProgress();
                        }

                        // PHRASE_LITE variants are kept only if one of their space-separated
                        // tokens equals the resolved word's value, or the search word when
                        // wordItem is null. For example, "take off" splits to [take, off] and is
                        // kept for "take", while "taken off" is dropped.
                        List<String> variants = DictionaryIntegrationService.get().resolveVariants(WordCardActivity2.this.words, false, EDictionarySearchMethod.PHRASE_LITE);
                        List<String> items = new ArrayList<>();

                        if (isCancelled()) {
                            return null;
                        }

                        for (String item : variants) {
                            if (isCancelled()) {
                                return null;
                            }

                            List<String> w = Arrays.asList(item.split(" "));
                            if (w.contains(wordItem != null ? wordItem.getValue() : searchWord)) {
                                items.add(item);
                            }
                        }

                        for (String item : items) {
                            if (isCancelled()) {
                                return null;
                            }
                            if (checks.contains(item)) {
                                break;
                            }

                            DictWord phraseWord = ContentService.get().findPhraseInDictionary(item);
                            // A single-word variant is the word itself, which is already listed.
                            if (phraseWord != null && !ids.contains(phraseWord.getValue())) {
                                // Loads the entry's dictionary data before it is listed.
                                phraseWord.load(EDictionaryType.DICTIONARY);

                                WordCardActivity2.this.data.add(phraseWord);
                                this.publishProgress();

                                ids.add(phraseWord.getValue());
                            }

                            checks.add(item);
                        }

                        // Idioms matching the same filtered variants are loaded with the IDIOMS
                        // type and recorded in ids.
                        for (DictWord item : ContentService.get().findPhrasesInIdioms(items)) {
                            if (isCancelled()) {
                                return null;
                            }

                            item.load(EDictionaryType.IDIOMS);

                            WordCardActivity2.this.data.add(item);
                            this.publishProgress();

                            ids.add(item.getValue());
                        }

                        for (String item : items) {
                            if (isCancelled()) {
                                return null;
                            }
                            if (checks.contains(item)) {
                                break;
                            }

                            DictWord phraseWord = ContentService.get().findPhraseInDictionary(item);
                            if (phraseWord != null && !ids.contains(phraseWord.getValue())) {
                                phraseWord.load(EDictionaryType.DICTIONARY);

                                WordCardActivity2.this.data.add(phraseWord);
                                this.publishProgress();

                                ids.add(phraseWord.getValue());
                            }

                            checks.add(item);
                        }

                        if (wordItem != null) {
                            // Lists every other form of the resolved word not yet shown. ids is
                            // not updated in this loop.
                            List<DictWord> forms = ContentService.get().findAllFormsInDictionary(wordItem);

                            if (isCancelled()) {
                                return null;
                            }
                            for (IDictionaryItem item : forms) {

                                if (isCancelled()) {
                                    return null;
                                }

                                if (!ids.contains(item.getValue())) {
                                    ((DictWord) item).load(EDictionaryType.DICTIONARY);

                                    WordCardActivity2.this.data.add(item);
                                    this.publishProgress();
                                }

                            }
                        }

                        // With hard search on, the variants use "%" between words and matching
                        // idioms are checked against a regex built from each variant.
                        if (hardSearch) {

                            variants = DictionaryIntegrationService.get().resolveVariants(WordCardActivity2.this.words, true, EDictionarySearchMethod.PHRASE_HARD);

                            if (isCancelled()) {
                                return null;
                            }


                            items = new ArrayList<>();

                            for (String item : variants) {
                                if (isCancelled()) {
                                    return null;
                                }

                                // String.split drops trailing empty strings, so "take%off%" splits
                                // to [take, off].
                                List<String> w = Arrays.asList(item.split("%"));
                                if (w.contains(wordItem != null ? wordItem.getValue() : searchWord)) {
                                    items.add(item);
                                }
                            }

                            for (String item : items) {

                                if (isCancelled()) {
                                    return null;
                                }

                                List<IdiomWord> idioms = ContentService.get().findPhrasesInIdioms(true, item);
                                if (idioms != null && idioms.size() > 0) {
                                    // turn the "%" placeholders of the variant into a regular expression
                                    boolean star = item.contains("%");
                                    // Trace for the variant "take%off%": the last character is cut
                                    // off, giving "take%off". The first "%" becomes ".*\b", giving
                                    // "take.*\boff". Any further "%" would become "\b.*\b". The
                                    // suffix then gives "take.*\boff\b.*", so Pattern.matches
                                    // needs the whole idiom text to start with "take" and later
                                    // contain "off" as a whole word.
                                    item = item.substring(0, item.length() - (star ? 1 : 0));
                                    item = item.replaceFirst("%", ".*\\\\b");
                                    item = item.replaceAll("%", "\\\\b.*\\\\b");
                                    item += "\\b.*";

                                    for (IdiomWord idiom : idioms) {

                                        if (isCancelled()) {
                                            return null;
                                        }

                                        if (!ids.contains(idiom.getValue())) {
                                            idiom.load(EDictionaryType.IDIOMS);
                                            // An idiom is listed only if its whole text matches
                                            // and it has at least one translation variant.
                                            if (Pattern.matches(item, idiom.getText()) && idiom.getTranslateVariants() != null && idiom.getTranslateVariants().size() > 0) {
                                                WordCardActivity2.this.data.add(idiom);
                                                this.publishProgress();
                                            }
                                        }

                                        // Every checked idiom goes into ids, even a rejected one,
                                        // so the next variant does not test it again.
                                        ids.add(idiom.getValue());
                                    }
                                }
                            }
                        } else {
                            // Without hard search, the PHRASE_HARD variants are filtered the same
                            // way, and the idioms found for them are listed with the DICTIONARY
                            // type and without the regex check.
                            variants = DictionaryIntegrationService.get().resolveVariants(WordCardActivity2.this.words, false, EDictionarySearchMethod.PHRASE_HARD);
                            if (isCancelled()) {
                                return null;
                            }

                            items = new ArrayList<>();

                            for (String item : variants) {
                                if (isCancelled()) {
                                    return null;
                                }

                                List<String> w = Arrays.asList(item.split("%"));
                                if (w.contains(wordItem != null ? wordItem.getValue() : searchWord)) {
                                    items.add(item);
                                }
                            }

                            for (DictWord item : ContentService.get().findPhrasesInIdioms(items)) {
                                if (isCancelled()) {
                                    return null;
                                }
                                if (!ids.contains(item.getValue())) {
                                    item.load(EDictionaryType.DICTIONARY);

                                    WordCardActivity2.this.data.add(item);
                                    this.publishProgress();
                                }
                            }
                        }

                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Object... a) {
                        super.onProgressUpdate(a);

                        // Progress that was queued before a cancel is ignored.
                        if (isCancelled()) {
                            return;
                        }

                        try {

                            WordCardActivity2.this.adapter.notifyDataSetChanged();

                        } catch (Exception e) {

                        }
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);

                        if (isCancelled()) {
                            return;
                        }

                        try {
                            // The add button is shown only when the list holds real entries rather
                            // than just the placeholder.
                            if (WordCardActivity2.this.data.size() == 1 &&
                                    WordCardActivity2.this.data.get(0) instanceof EmptyDictWord) {
                                WordCardActivity2.this.dictAddButton.setVisibility(View.GONE);
                            } else {
                                WordCardActivity2.this.dictAddButton.setVisibility(View.VISIBLE);
                            }

                            // The tabs and the finished list appear only now, after the background
                            // work is done.
                            WordCardActivity2.this.dictsTypeHolder.setVisibility(View.VISIBLE);

                            WordCardActivity2.this.progressView.setVisibility(View.GONE);

                            // управление данными
                            WordCardActivity2.this.list.setAdapter(WordCardActivity2.this.adapter);

                            WordCardActivity2.this.adapter.notifyDataSetChanged();
                            WordCardActivity2.this.adapter.areAllItemsEnabled();
                            WordCardActivity2.this.adapter.setOnTranslateClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    adapter.processLastSwiped();
                                    // Each row's tag is its item. A tagged item that differs from
                                    // its base is a translation variant, which becomes the detail
                                    // highlighted in the full card. Otherwise the base entry opens
                                    // without a highlight.
                                    IDictionaryItem detail = !(((IDictionaryItem) view.getTag()).getBase().equals(view.getTag())) ? (IDictionaryItem) view.getTag() : null;
                                    openFullDictionary(((IDictionaryItem) view.getTag()).getBase(), detail);
                                }
                            });

                            // управление вкладками
                            WordCardActivity2.this.dictTypeSmall.setSelected(true);
                            WordCardActivity2.this.dictTypeFull.setSelected(false);
                            WordCardActivity2.this.list.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                                    // Only scrolling started by a touch notifies the adapter.
                                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL && WordCardActivity2.this.adapter != null) {
                                        adapter.onScrollList();
                                    }
                                }

                                @Override
                                public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                };

                // THREAD_POOL_EXECUTOR lets this search run alongside other AsyncTasks instead of
                // queueing behind them.
                this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // No dictionary: the spinner is hidden and one warning is shown. While a download
                // is in progress the warning says to wait. Otherwise it offers an action that
                // opens UpdateActivity.
                this.progressView.setVisibility(View.GONE);

                if (DownloadService.isDictionaryDownloading()) {
                    AlertService.showNotificationDialog(ENDialogType.WARNING,
                            "Словарь приложения в настоящий момент загружается." + "\n" +
                                    "Дождитесь окончания загрузки и повторите попытку." + "\n" +
                                    "О деталях загрузки вы можете узнать в системных оповещениях.");
                } else {
                    AlertService.showNotificationDialog(ENDialogType.WARNING,
                            "Словарь приложения не загружен. Варианты:" + "\n" +
                                    "1. Обновите приложение через настройки" + "\n" +
                                    "2. Выберите другой словарь (внизу окна) и нажмите на нужное слово.",
                            new INotificationDialogCallback() {
                                @Override
                                public void cancel() {
                                }

                                @Override
                                public void action() {
                                    Intent myIntent = new Intent(ContextService.get().getActivity(), UpdateActivity.class);
                                    ContextService.get().getActivity().startActivity(myIntent);
                                }

                                @Override
                                public String getActionText() {
                                    return "Обновить приложение";
                                }
                            });
                }

                String searchWord = this.words.length > 1 ? this.words[this.words.length / 2] : this.words[0];

                // A DeafDictWord placeholder stands for the search word, and the adapter is
                // attached right away because no background work runs.
                this.data.add(new DeafDictWord(searchWord));

                this.list.setAdapter(this.adapter);
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    private void cancelAllProcesses() {
        this.cancelProcessLoad();
        this.cancelProcessFullLoad();
    }

    /**
     * cancel(true) lets the running thread be interrupted. The field is cleared only if cancel
     * does not throw.
     */
    private void cancelProcessLoad() {
        if (this.task != null) {
            try {
                this.task.cancel(true);
                this.task = null;
            }
            catch (Exception e) {}
        }
    }

    private void cancelProcessFullLoad() {
        if (this.taskFull != null) {
            try {
                this.taskFull.cancel(true);
                this.taskFull = null;
            }
            catch (Exception e) {}
        }
    }

    private void terminate() {
        this.cancelAllProcesses();

        try {
            this.progressView.setVisibility(View.GONE);

            this.list = null;
            this.contentHolder.removeAllViews();
        }
        catch (Exception e) {}
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Hides a spinner left over from process(). If the full card is already showing, nothing is
     * reloaded.
     */
    private void openFullDictionary(IDictionaryItem word, IDictionaryItem detail) {
        progressView.setVisibility(View.GONE);
        if (word == null) {
            AlertService.showNotificationDialog(ENDialogType.WARNING,"Выберите слово прежде чем открыть его в полном словаре");
        } else {
            // Flips the switcher from the list to its other child, updates the tab selection, and
            // then builds the card.
            if (isSmallDictionaryOpened()) {
                switcher.showPrevious();

                this.dictTypeSmall.setSelected(false);
                this.dictTypeFull.setSelected(true);

                prepareFullDictionary(word, detail);
            }
        }
    }

    @Override
    public boolean isWorking() {
        // True while either task is RUNNING. onBackPressed uses this so the activity does not
        // close during a load.
        if (this.task != null && this.task.getStatus() == AsyncTask.Status.RUNNING) {
            return true;
        } else {
            return this.taskFull != null && this.taskFull.getStatus() == AsyncTask.Status.RUNNING;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open drawer. Then it returns from the full card to the list. Only
        // when the list is showing and no task is running does it finish the activity.
        if (
                (NavigationDrawerFragmentLeft.drawer != null && NavigationDrawerFragmentLeft.drawer.isDrawerOpen()) ||
                        (NavigationDrawerFragmentRight.drawer != null && NavigationDrawerFragmentRight.drawer.isDrawerOpen())
                ) {

            if (NavigationDrawerFragmentLeft.drawer != null) {
                NavigationDrawerFragmentLeft.drawer.closeDrawer();
            }
            if (NavigationDrawerFragmentRight.drawer != null) {
                NavigationDrawerFragmentRight.drawer.closeDrawer();
            }

        } else {

            if (!this.isSmallDictionaryOpened()) {
                this.openSmallDictionary();
            } else if (!this.isWorking()) {

                this.finish();
            }
        }
    }

    private boolean isSmallDictionaryOpened() {
        // Requires list to be non-null, because the switcher's current view is compared with it.
        return this.switcher.getCurrentView().equals(this.list);
    }

    private void openSmallDictionary() {
        progressView.setVisibility(View.GONE);
        // Stops any card that is still loading before switching back, so a late onPostExecute
        // cannot refill the container.
        this.cancelProcessFullLoad();

        if (!isSmallDictionaryOpened()) {
            this.switcher.showNext();

            this.dictTypeSmall.setSelected(true);
            this.dictTypeFull.setSelected(false);

            // Empties the full-card container, so the next openFullDictionary renders the card
            // again.
            this.destroyFullDictionary();
        }
    }

    private void prepareFullDictionary(final IDictionaryItem word, final IDictionaryItem detail) {

        // The Handler is created on the UI thread, so the task is created and started there 300 ms
        // later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                taskFull = new AsyncTask() {

                    private String html = "";
                    private String content = "";

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected Object doInBackground(Object... args) {

                        // The word must be a DictWord. Its formatted detail is built with the
                        // PHRASE_HARD_ONLY_GEN_WORD variants of the phrase.
                        List<String> variants = DictionaryIntegrationService.get().resolveVariants(words, false, EDictionarySearchMethod.PHRASE_HARD_ONLY_GEN_WORD);

                        html = ((DictWord) word).getDetailFormattedJson(variants).trim();

                        // jQuery is always included. Only when a detail is given does the script
                        // also define ready(), which scrolls to the #desc_translate element, 20 px
                        // above it.
                        String script = detail != null ?
                                "<script src=\"file:///android_asset/jquery.min.js\" type=\"text/javascript\"></script>" +
                                        "<script type=\"text/javascript\">function ready() { $('html, body').animate({ scrollTop: $('#desc_translate').offset().top - 20 }, 'slow'); }</script>" :
                                "<script src=\"file:///android_asset/jquery.min.js\" type=\"text/javascript\"></script>";

                        String custom_css = "body { padding: 15px; } .type { color: #00ee00; } .variant { background-color: #f7ef9a; } .desc { background-color: #66EE66; } .example { font-style: italic; color: #aaaaaa; } .item { width: 100%; border-bottom: 1px #888888 solid; } ";

                        // An empty detail is replaced by a fallback message pointing the user to
                        // another dictionary.
                        content = HtmlProcessor.prepare(
                                html.isEmpty() ? "Детальная информация по данному слову не найдена в словаре. Выберите другой словарь внизу окна." : html,
                                script,
                                custom_css
                        );

                        if (detail != null) {
                            String t = detail.getValue();

                            // highlight the selected translation variant
                            String regex = t.matches("[a-zA-Z\u0430-\u044f\u0410-\u044f0-9\\-']+") ? "\\b" + t + "\\b" : "(?i)" + Pattern.quote(t);

                            // Every match is wrapped in a span with id desc_translate, which is
                            // the element ready() scrolls to.
                            content = content.replaceAll(regex, "<span id='desc_translate' class='desc'>" + HtmlProcessor.removeTags(detail.getValue()) + "</span>");
                        }

                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Object... a) {
                        super.onProgressUpdate(a);

                        if (isCancelled()) {
                            return;
                        }
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);

                        if (isCancelled()) {
                            return;
                        }

                        try {
                            progressView.setVisibility(View.GONE);

                            // Inflates the header row holding the word and its speaker button
                            // above the WebView.
                            final View view = getLayoutInflater().inflate(R.layout.frontend_wordcard_word, fullContentContainer, false);

                            TextView phrase = (TextView) view.findViewById(R.id.item_general_value);
                            final TintImageButton speak = (TintImageButton) view.findViewById(R.id.item_speak);
                            phrase.setText(word.getValue());
                            phrase.setFocusable(true);
                            phrase.setLongClickable(true);
                            phrase.setTextIsSelectable(true);
                            if (speak != null) {
                                speak.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // While playing is 0, a tap stops speech. Otherwise the
                                        // tap starts speech and switches the icon and color to the
                                        // cancel state.
                                        if (playing == 0) {
                                            AudioService.get().stopForce();
                                            speak.changeColorFilter(ContextService.get().getResources().getColor(R.color.speacker_default));
                                        }
                                        else {
                                            playing = 0;
                                            speak.setImageDrawable(ContextService.get().getResources().getDrawable(R.drawable.ic_volume_off_black_24dp));
                                            speak.changeColorFilter(ContextService.get().getResources().getColor(R.color.speacker_cancel));
                                            AudioService.get().playForceSimple(word.getValue(), new ISpeakerCallback() {
                                                @Override
                                                public void endOfSpeakingItem(Primitive item) {
                                                    // The end-of-speech callback posts to contentHolder,
                                                    // so the icon reset and playing = -1 run on the UI
                                                    // thread.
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
                            // The same encoding is used for the WebView's default encoding and for
                            // loadDataWithBaseURL.
                            String encoding = WordCardActivity2.this.getResources().getString(R.string.html_encoding);
                            // ---------------- создаем элемент
                            final WebView webView = new WebView(WordCardActivity2.this);
                            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            webView.getSettings().setDefaultTextEncodingName(encoding);
                            // JavaScript is needed for the jQuery script and for calling ready().
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                            webView.loadDataWithBaseURL(null, content, "text/html", encoding, null);
                            webView.setWebChromeClient(new WebChromeClient());
                            webView.setWebViewClient(new WebViewClient() {
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);

                                    // ready() is called 500 ms after the page finishes loading.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            runJS("javascript:ready();");
                                        }
                                    }, 500);
                                }

                                private void runJS(String script) {
                                    // From KitKat on, evaluateJavascript is used. Older versions
                                    // run the script through loadUrl with the javascript: URL.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        webView.evaluateJavascript(script, new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String result) {

                                            }
                                        });
                                    } else {
                                        webView.loadUrl(script);
                                    }
                                }
                            });
                            // убираем все что находится в контейнере
                            fullContentContainer.removeAllViews();
                            // добавляем в контейнер
                            fullContentContainer.addView(view);
                            // The header row goes first and the WebView below it, after the
                            // container has been cleared of the previous card.
                            fullContentContainer.addView(webView);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            AlertService.showNotificationDialog(ENDialogType.WARNING,"Не удалось загрузить детальную информацию");
                        }
                    }
                };
                taskFull.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 300);
    }

    private void destroyFullDictionary() {
        fullContentContainer.removeAllViews();
    }

    @Override
    protected void onPause() {
        // Before pausing, the adapter settles its last swiped row, unless the current search task
        // was cancelled.
        if (adapter != null && (task == null || !task.isCancelled())) {
            adapter.processLastSwiped();
        }
        super.onPause();
    }

}
