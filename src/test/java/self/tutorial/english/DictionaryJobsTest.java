package self.tutorial.english;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import self.tutorial.english.app.dialog.ConstructorDialog;
import self.tutorial.english.app.enums.EDictionarySearchMethod;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.model.general.primitive.Word;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.DictionaryIntegrationService;
import self.tutorial.english.app.service.DictionaryService;
import self.tutorial.english.app.service.DownloadService;
import self.tutorial.english.app.service.FileSystemService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dictionary jobs (J16-J19, J21) as a user runs them: a word tapped in a lesson row opens the
 * word card, translations go to "my dictionary", word lists are studied and sorted by swiping,
 * and a row's context dictionary opens the card of its words. The dictionary is the zip the stub
 * server builds from its seed, downloaded at start.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class DictionaryJobsTest extends AppTest {

    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    /** J16: a tapped word shows its translations, transcription, forms, full detail; it speaks and goes to the outside dictionaries. */
    @Test
    public void tappedWordShowsCardWithFormsDetailAndSpeech() {
        ContentActivity lesson = openLesson("Лексика", "Слова урока");
        tapWord(lesson, "good");
        WordCardActivity2 card = start(lesson, WordCardActivity2.class);
        waitForCard(card);

        View list = card.findViewById(R.id.list);
        assertEquals("[good, хороший, добрый, better, best]", texts(list, R.id.item_general_value).toString());
        assertTrue(texts(list, R.id.item_general_transcription).contains("ɡʊd"));

        card.findViewById(R.id.dictionary_full).performClick();
        final ViewGroup full = (ViewGroup) card.findViewById(R.id.full_content_container);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return full.getChildCount() == 2;
            }
        }, 5000);
        String html = shadowOf((WebView) full.getChildAt(1)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("ɡʊd") && html.contains("прил.") && html.contains("хороший; добрый;")
                && html.contains("хороший фильм"));

        full.findViewById(R.id.item_speak).performClick();
        assertEquals("good", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        card.findViewById(R.id.dict_abbyy).performClick();
        Intent lingvo = shadowOf(card).getNextStartedActivity();
        assertEquals("com.abbyy.mobile.lingvo.intent.action.TRANSLATE", lingvo.getAction());
        assertEquals("good", lingvo.getStringExtra("com.abbyy.mobile.lingvo.intent.extra.TEXT"));
        card.findViewById(R.id.dict_google_offline).performClick();
        Intent google = shadowOf(card).getNextStartedActivity();
        assertEquals("com.google.android.apps.translate", google.getComponent().getPackageName());
        assertEquals("good", google.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The full card marks the phrases of a tapped form by its base word ("went" gives "go"). */
    @Test
    public void phraseVariantsOfFormKeepBaseWord() {
        startApp();
        List<String> variants = DictionaryIntegrationService.get().resolveVariants(
                new String[]{"", "they", "went", "home", ""}, false, EDictionarySearchMethod.PHRASE_HARD_ONLY_GEN_WORD);
        assertTrue(variants.toString(), variants.contains("go home"));
    }

    /** J17: a translation added with the add button and swiped into "my dictionary" shows in the user-dictionary lesson. */
    @Test
    public void addedTranslationShowsInUserDictionary() {
        ContentActivity lesson = openLesson("Лексика", "Слова урока");
        tapWord(lesson, "good");
        WordCardActivity2 card = start(lesson, WordCardActivity2.class);
        waitForCard(card);

        card.findViewById(R.id.dict_add).performClick();
        android.app.Dialog add = ShadowDialog.getLatestDialog();
        assertEquals("good", ((TextView) add.findViewById(R.id.eng)).getText().toString());
        ((TextView) add.findViewById(R.id.rus)).setText("отличный");
        add.findViewById(R.id.button_accept).performClick();
        View list = card.findViewById(R.id.list);
        waitForTexts(list, "[good, хороший, добрый, отличный, better, best]");

        View row = rowOf(find(list, "отличный"));
        swipe(row, 200);
        assertEquals("перемещено в словарь", ((TextView) row.findViewById(R.id.dragged_text)).getText().toString());
        row.findViewById(R.id.dragged_ok).performClick();
        runFor(300);

        card.finish();
        lesson.finish();
        mainController.restart();
        ContentActivity myDictionary = openLesson("Мой словарь", null);
        View page = myDictionary.findViewById(R.id.content_pager);
        assertTrue(texts(page, R.id.item_general_value).contains("good"));
        assertTrue(texts(page, R.id.item_rus).contains("отличный"));
        assertEquals("Словарь (3)", ((TextView) myDictionary.findViewById(R.id.content_second_level_1)).getText().toString());
    }

    /** J17: a word the dictionary lacks (tapped in a context phrase) is added with the add-word dialog, and the card then finds it. */
    @Test
    public void unknownWordIsAddedToDictionary() {
        ContentActivity lesson = openLesson("Лексика", "Фильм: YouTube");
        rowOf(find(lesson.findViewById(R.id.content_pager), "It was a piece of cake."))
                .findViewById(R.id.item_dictionary_context).performClick();
        runFor(300);
        TextView phrase = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.phrase1);
        float x = phrase.getTotalPaddingLeft() + 0.5f, y = phrase.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        phrase.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        phrase.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        WordCardActivity2 card = start(lesson, WordCardActivity2.class);
        waitForCard(card);
        View list = card.findViewById(R.id.list);
        assertEquals("[it, перевод не найден]", texts(list, R.id.item_general_value).toString());
        assertEquals(View.GONE, card.findViewById(R.id.dict_add).getVisibility());

        rowOf(find(list, "перевод не найден")).findViewById(R.id.button_add_to_dictionary).performClick();
        android.app.Dialog add = ShadowDialog.getLatestDialog();
        assertEquals("it", ((TextView) add.findViewById(R.id.eng)).getText().toString());
        ((TextView) add.findViewById(R.id.rus)).setText("это");
        add.findViewById(R.id.button_accept).performClick();
        waitForTexts(list, "[it, это]");
        assertEquals(View.VISIBLE, card.findViewById(R.id.dict_add).getVisibility());
    }

    /**
     * J18: a word-list lesson shows All / English / Russian tabs and switches to inspection mode;
     * with the English hidden, the translate button shows the chosen row's English and its forms.
     */
    @Test
    public void wordListTabsAndInspectionSwitch() {
        ContentActivity lesson = openLesson("Лексика", "Слова урока");
        View pager = lesson.findViewById(R.id.content_pager);
        List<String> all = texts(pager, R.id.item_general_value);
        assertTrue(all.toString(), all.containsAll(java.util.Arrays.asList("hello", "good", "school")));
        assertTrue(shown(pager, "ɡʊd") && shown(pager, "better") && !shown(pager, "хороший"));

        // English hidden: the translate button shows the chosen row's English with its forms
        clickDrawerItem(lesson, "Английский текст");
        assertTrue(!shown(pager, "good") && !shown(pager, "better"));
        touch(rowOf(findAny(pager, "good")), 2, 2);
        runFor(300);
        lesson.findViewById(R.id.translate_btn).performClick();
        runFor(300);
        assertTrue(shown(pager, "good") && shown(pager, "better") && !shown(pager, "hello"));
        lesson.findViewById(R.id.translate_btn).performClick();
        clickDrawerItem(lesson, "Английский текст");

        showSecondLevelTab(lesson, R.id.content_second_level_2);
        assertTrue(shown(pager, "good") && !shown(pager, "better") && !shown(pager, "хороший"));

        showSecondLevelTab(lesson, R.id.content_second_level_3);
        assertTrue(shown(pager, "хороший") && !shown(pager, "good"));

        clickDrawerItem(lesson, "Режим «учу / знаю»");
        assertEquals("[Словарь (9), Учу (0), Знаю (0)]", secondLevelTabs(lesson).toString());
        assertTrue(shown(pager, "good"));
    }

    /** J18: the user dictionary is cleared of its checked words only, and a word is deleted from its popup. */
    @Test
    public void userDictionaryClearCheckedAndDeleteFromPopup() {
        ContentActivity lesson = openLesson("Мой словарь", null);
        View pager = lesson.findViewById(R.id.content_pager);
        assertEquals("[Словарь (2), Учу (0), Знаю (0)]", secondLevelTabs(lesson).toString());
        rowOf(find(pager, "friend")).findViewById(R.id.item_check).performClick();

        clickDrawerItem(lesson, "Очистить словарь");
        android.app.Dialog clear = ShadowDialog.getLatestDialog();
        ((ViewGroup) clear.findViewById(R.id.params_holder)).getChildAt(0).performClick();
        clear.findViewById(R.id.button_accept).performClick();
        runFor(1000);
        settlePager(lesson);
        assertEquals("[Словарь (1), Учу (0), Знаю (0)]", secondLevelTabs(lesson).toString());
        assertTrue(shown(pager, "water") && !shown(pager, "friend"));

        View row = rowOf(find(pager, "water"));
        long time = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // the row times the press by the wall clock, and its check is posted on the looper
        sleep(800);
        runFor(900);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_context_dict_insp_delete));
        runFor(500);
        assertEquals("[Словарь (0), Учу (0), Знаю (0)]", secondLevelTabs(lesson).toString());
        assertTrue(!shown(pager, "water"));
    }

    /** J19: shuffling saves the new order; words swiped to "know" and "learn" move between the tabs and the counts follow; a tab is cleared. */
    @Test
    public void swipedWordsMoveBetweenTabs() {
        ContentActivity lesson = openLesson("Мой словарь", null);
        View pager = lesson.findViewById(R.id.content_pager);
        clickDrawerItem(lesson, "Перемешать слова");
        List<String> order = new ArrayList<>();
        for (Word word : ContentService.get().getWords(ContentService.get().getMyDictionary(), 2)) {
            assertEquals(order.size(), word.getWeight());
            order.add(word.getEng());
        }
        assertTrue(order.containsAll(java.util.Arrays.asList("friend", "water")));
        assertEquals(order, texts(pager, R.id.item_general_value));

        View row = rowOf(find(pager, "water"));
        swipe(row, 200);
        assertEquals("Слово \"water\" перемещено в раздел знаю", ((TextView) row.findViewById(R.id.dragged_text)).getText().toString());
        row.findViewById(R.id.dragged_ok).performClick();
        runFor(300);
        row = rowOf(find(pager, "friend"));
        swipe(row, -200);
        assertEquals("Слово \"friend\" перемещено в раздел выучить", ((TextView) row.findViewById(R.id.dragged_text)).getText().toString());
        row.findViewById(R.id.dragged_ok).performClick();
        runFor(300);
        assertEquals("[Словарь (0), Учу (1), Знаю (1)]", secondLevelTabs(lesson).toString());

        showSecondLevelTab(lesson, R.id.content_second_level_3);
        assertTrue(shown(pager, "water") && !shown(pager, "friend"));
        clickDrawerItem(lesson, "Очистить список");
        assertEquals("[Словарь (1), Учу (1), Знаю (0)]", secondLevelTabs(lesson).toString());
    }

    /** J19: in training mode swiping is off and a tap on the Russian word opens the constructor. */
    @Test
    public void trainingModeOpensConstructorFromRussian() {
        ContentActivity lesson = openLesson("Мой словарь", null);
        View pager = lesson.findViewById(R.id.content_pager);
        clickDrawerItem(lesson, "Режим тренировки");
        assertTrue(shown(pager, "вода") && !shown(pager, "water"));

        TextView rus = find(pager, "вода");
        float x = rus.getTotalPaddingLeft() + 0.5f, y = rus.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        rus.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        rus.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        runFor(500);
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof ConstructorDialog);
    }

    /** J16 without a dictionary: the card lists only the word, says so and offers the update. */
    @Test
    public void withoutDictionaryCardSaysSoAndOffersUpdate() {
        startApp();
        DictionaryService.clearInstance();
        assertTrue(new File(FileSystemService.get().getDatabaseStorage(), DictionaryService.DICTIONARY_DB_FILE).delete());
        ContentActivity lesson = openLesson("Лексика", "Слова урока");
        tapWord(lesson, "good");
        WordCardActivity2 card = start(lesson, WordCardActivity2.class);
        runFor(500);

        assertEquals("[good]", texts(card.findViewById(R.id.list), R.id.item_general_value).toString());
        assertEquals(View.GONE, card.findViewById(R.id.dict_add).getVisibility());
        android.app.Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) warning.findViewById(R.id.message)).getText().toString().contains("Словарь приложения не загружен"));
        TextView update = (TextView) warning.findViewById(R.id.button_action);
        assertEquals("Обновить приложение", update.getText().toString());
        update.performClick();
        assertEquals(UpdateActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    /** J21: a row's context dictionary shows the phrase, translation, comment and word pairs, speaks, and opens the card of a word (its base form and forms) and of an idiom. */
    @Test
    public void contextDictionaryShowsPairsAndOpensWordCards() {
        ContentActivity lesson = openLesson("Лексика", "Фильм: YouTube");
        View row = rowOf(find(lesson.findViewById(R.id.content_pager), "It was a piece of cake."));
        row.findViewById(R.id.item_dictionary_context).performClick();
        runFor(300);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("It was a piece of cake.", ((TextView) dialog.findViewById(R.id.phrase1)).getText().toString());
        assertEquals("Это было проще простого.", ((TextView) dialog.findViewById(R.id.phrase2)).getText().toString());
        assertEquals("Идиома: так говорят о чём-то очень лёгком.", ((TextView) dialog.findViewById(R.id.comment)).getText().toString());
        ViewGroup pairs = (ViewGroup) dialog.findViewById(R.id.content_holder);
        assertEquals("[was, piece of cake]", texts(pairs, R.id.eng).toString());
        assertEquals("[было, проще простого]", texts(pairs, R.id.rus).toString());

        dialog.findViewById(R.id.item_speak).performClick();
        assertEquals("It was a piece of cake.", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        pairs.getChildAt(0).performClick();
        WordCardActivity2 card = start(lesson, WordCardActivity2.class);
        waitForCard(card);
        List<String> heads = texts(card.findViewById(R.id.list), R.id.item_general_value);
        assertEquals("[was, be, am, are, been, is, were]", heads.toString());
        heads = expandGroup(card, 1);
        assertEquals("[was, be, быть, являться, находиться, am, are, been, is, were]", heads.toString());

        pairs.getChildAt(1).performClick();
        card = start(lesson, WordCardActivity2.class);
        waitForCard(card);
        heads = expandGroup(card, 1);
        assertEquals("[piece of cake, piece of cake, проще простого]", heads.toString());
    }

    // ---------------------------------------------------------------------------------------

    /**
     * Starts the app as AppTest.startMain does, keeping its controller, waits for the dictionary
     * download and lets the speech engine report itself ready with English.
     */
    private MainActivity startApp() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.content_holder).getVisibility() == View.VISIBLE
                        && DownloadService.isDictionaryDownloaded();
            }
        }, 60000);
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        runFor(200);
        return main;
    }

    /** Taps a subject of the main menu, then one of its tabs, as the user does. */
    private ContentActivity openLesson(String subject, String tab) {
        if (main == null) startApp();
        View row = find(main.findViewById(R.id.main_menu_holder), subject);
        while (!(row.getTag() instanceof Subject)) row = (View) row.getParent();
        row.performClick();
        ContentActivity lesson = start(main, ContentActivity.class);
        runFor(1000);
        if (tab != null) {
            find(lesson.findViewById(R.id.content_first_level_holder), tab).performClick();
            runFor(1000);
        }
        settlePager(lesson);
        return lesson;
    }

    /** Robolectric does not draw, so the pager's smooth scroll is finished by hand. */
    private static void settlePager(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.content_pager);
        pager.scrollTo(pager.getCurrentItem() * pager.getWidth(), 0);
    }

    /** Builds the activity the given one has started last, as the system does. */
    private static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent intent = nextStarted(from, 30000);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the word card's search has finished. */
    private static void waitForCard(final WordCardActivity2 card) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return card.findViewById(R.id.dicts_type_holder).getVisibility() == View.VISIBLE;
            }
        }, 20000);
        runFor(300);
    }

    /** Waits until the rows under root show these texts (the card searches in the background). */
    private static void waitForTexts(final View root, final String expected) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return texts(root, R.id.item_general_value).toString().equals(expected);
            }
        }, 20000);
    }

    /**
     * Taps the end of the last word of the shown text as a finger does: the touch goes to the list
     * row at the place of the text's last letter.
     */
    private static void tapWord(Activity activity, String text) {
        TextView view = find(activity.findViewById(android.R.id.content), text);
        touch(view, view.getTotalPaddingLeft() + view.getLayout().getLineRight(0) - 0.5f, view.getHeight() / 2f);
    }

    /** Taps the point (x, y) of the view as a finger does: the touch goes to the list row around it. */
    private static void touch(View view, float x, float y) {
        View row = view;
        while (!(row.getParent() instanceof AdapterView)) {
            x += row.getLeft();
            y += row.getTop();
            row = (View) row.getParent();
        }
        long time = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses an item of the screen's left drawer. */
    private static void clickDrawerItem(Activity activity, String title) {
        View item = findAny(activity.findViewById(R.id.navigation_drawer_left), title);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        runFor(1000);
        settlePager(activity);
    }

    /** Taps a second-level tab and lets its page settle. */
    private static void showSecondLevelTab(Activity activity, int id) {
        activity.findViewById(id).performClick();
        runFor(500);
        settlePager(activity);
    }

    /** Labels of the second-level tabs. */
    private static List<String> secondLevelTabs(Activity activity) {
        List<String> result = new ArrayList<>();
        for (int id : new int[]{R.id.content_second_level_1, R.id.content_second_level_2, R.id.content_second_level_3}) {
            result.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return result;
    }

    /** Whether a TextView with this text is on screen under root. */
    private static boolean shown(View root, String text) {
        return find(root, text) != null;
    }

    /** Drags a list row sideways by dx as a finger does, then lets the row's animation finish. */
    private static void swipe(View row, float dx) {
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x + Math.signum(dx) * 20, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
        runFor(1000);
    }

    /** Taps a group of the word card as the user does to open it; returns the texts shown. */
    private static List<String> expandGroup(WordCardActivity2 card, int group) {
        ExpandableListView list = (ExpandableListView) card.findViewById(R.id.list);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, group);
        runFor(300);
        return texts(list, R.id.item_general_value);
    }

    /** The list row around a view. */
    private static View rowOf(View view) {
        while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        return view;
    }

    /** The TextView with this text under root, shown or not. */
    private static TextView findAny(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findAny(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown TextView with this text under root. */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)
                && root.isShown() && root.getGlobalVisibleRect(new Rect())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
