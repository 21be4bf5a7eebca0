package self.tutorial.english;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import self.tutorial.english.app.service.AudioService;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.util.JavaScriptInterface;
import self.tutorial.english.app.viewmodel.custom.DragLinearLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lesson jobs as the user runs them against the stub server: the home screen and a subject's
 * description, the lesson viewer (tabs, swiping, the content menu, full screen, back, restore at
 * the next start), the content types, the list tools, the help page and the main-screen hint.
 */
public class LessonJobsTest extends AppTest {

    private static final List<String> GRAMMAR_TABS = Arrays.asList(
            "Шаблоны предложений", "Мини-диалоги", "Конструктор фраз", "Правила чтения", "Дополнительно", "Чтение");

    /** J2: the main menu lists the subjects with logos and a tap opens one; J4 tabs and swiping. */
    @Test
    public void homeScreenOpensSubjectWithTabsAndSwipe() {
        MainActivity main = startMain();
        View grammar = row(main.findViewById(R.id.main_menu_holder), R.id.main_menu_item_name, "Грамматика");
        assertEquals(View.VISIBLE, grammar.findViewById(R.id.main_menu_item_image).getVisibility());

        ContentActivity content = open(main, "Грамматика");
        assertEquals(GRAMMAR_TABS, tabTitles(content));
        assertTrue(shown(page(), R.id.item_general_value).containsAll(Arrays.asList("I like ...", "I like tea.")));

        // turn to the second page as a swipe does: its tab is selected and the mini-dialog shows
        ((ViewPager) content.findViewById(R.id.content_pager)).setCurrentItem(1);
        runFor(300);
        assertEquals("Мини-диалоги", ViewerService.get().getSelected().getName());
        assertTrue(tabs(content).getChildAt(1).isSelected());
        assertEquals(Arrays.asList("At the cafe", "Hello! Good morning.", "Good morning! What do you want?"),
                shown(page(), R.id.item_general_value).subList(0, 3));
        assertEquals("A) ", shown(page(), R.id.item_actor).get(0));
    }

    /**
     * J5: the info icon opens the description with image, texts and the open button; shown again
     * for a subject without publisher and dates and then for this one, the screen fills them in.
     */
    @Test
    public void infoIconOpensSubjectDescription() {
        MainActivity main = startMain();
        row(main.findViewById(R.id.main_menu_holder), R.id.main_menu_item_name, "Грамматика")
                .findViewById(R.id.main_menu_item_info).performClick();
        Intent toDetails = next(main);
        ActivityController<SubjectDetailsActivity> screen = Robolectric.buildActivity(SubjectDetailsActivity.class, toDetails).setup();
        SubjectDetailsActivity details = screen.get();
        runFor(300);
        screen.newIntent(new Intent(toDetails).putExtra("id", 3));
        assertEquals(View.GONE, details.findViewById(R.id.publisher_holder).getVisibility());
        screen.newIntent(toDetails);
        runFor(300);

        assertEquals(View.VISIBLE, details.findViewById(R.id.image).getVisibility());
        assertEquals("Грамматика", text(details, R.id.name));
        assertEquals(View.VISIBLE, details.findViewById(R.id.publisher_holder).getVisibility());
        assertEquals("English Helper", text(details, R.id.publisher));
        assertEquals("2015 г.", text(details, R.id.writeyear));
        assertTrue(shadowOf((WebView) details.findViewById(R.id.fulldesc)).getLastLoadDataWithBaseURL().data.contains("шаблоны предложений"));
        assertEquals("Перейти в раздел", text(details, R.id.payoropen));

        details.findViewById(R.id.payoropen).performClick();
        assertEquals(ContentActivity.class.getName(), next(details).getComponent().getClassName());
    }

    /** A lesson screen started without a subject (no extras) closes instead of failing. */
    @Test
    public void lessonWithoutSubjectCloses() {
        MainActivity main = startMain();
        ActivityController<ContentActivity> screen = Robolectric.buildActivity(ContentActivity.class, new Intent(main, ContentActivity.class)).setup();
        runFor(300);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    /** J4: the right-drawer menu opens a folder, checks a row, opens a lesson; full screen; back. */
    @Test
    public void contentMenuFullScreenAndBack() {
        ContentActivity content = open(startMain(), "Грамматика");
        View drawer = content.findViewById(R.id.navigation_drawer_right);

        View folder = row(drawer, R.id.content_menu_item_name, "Дополнительно");
        folder.findViewById(R.id.content_menu_item_container).performClick();
        runFor(300);
        assertEquals(View.VISIBLE, folder.findViewById(R.id.content_menu_item_childs).getVisibility());
        assertEquals(Arrays.asList("Неправильные глаголы", "Present Simple"),
                texts(folder.findViewById(R.id.content_menu_item_childs), R.id.content_menu_item_name));

        row(drawer, R.id.content_menu_item_name, "Мини-диалоги").findViewById(R.id.content_menu_item_check).performClick();
        assertTrue(ContentService.get().getSubject(12).isChecked());

        row(folder, R.id.content_menu_item_name, "Present Simple").findViewById(R.id.content_menu_item_container).performClick();
        runFor(300);
        assertEquals(Arrays.asList("Present Simple"), tabTitles(content));
        assertTrue(shadowOf((WebView) page().findViewById(R.id.web)).getLastLoadDataWithBaseURL().data.contains("She likes coffee."));

        drawerClick(R.id.action_app_fullscreen);
        runFor(1000);
        assertTrue(ViewerService.get().isFullScreen());
        assertEquals(View.VISIBLE, content.findViewById(R.id.fullscreen_panel).getVisibility());
        content.findViewById(R.id.fullscreen_cancel).performClick();
        runFor(1000);
        assertFalse(ViewerService.get().isFullScreen());
        assertEquals(View.VISIBLE, content.findViewById(R.id.content_control_panel_top).getVisibility());

        // back walks up: the lesson → its subject's first tab → leaves the viewer
        content.onBackPressed();
        runFor(300);
        assertEquals(GRAMMAR_TABS, tabTitles(content));
        assertEquals("Шаблоны предложений", ViewerService.get().getSelected().getName());
        content.onBackPressed();
        assertTrue(content.isFinishing());
    }

    /** J4/J1: the lesson open last is reopened at the next start. */
    @Test
    public void lastLessonRestoredAtNextStart() throws Exception {
        ContentActivity content = open(startMain(), "Грамматика");
        tabs(content).getChildAt(3).performClick();
        runFor(300);
        assertEquals("Правила чтения", ViewerService.get().getSelected().getName());

        resetApp();
        MainActivity main = startMain();
        content = Robolectric.buildActivity(ContentActivity.class, next(main)).setup().get();
        runFor(500);
        assertEquals("Правила чтения", ViewerService.get().getSelected().getName());
        assertTrue(tabs(content).getChildAt(3).isSelected());
        assertEquals("FragmentHtml", ViewerService.get().getCurrentFragment().getClass().getSimpleName());

        // the player's menu opens on this page, which has given the player no rows
        assertNull(AudioService.get().getSource());
        content.findViewById(R.id.options_btn).performClick();
        assertTrue(ShadowPopupMenu.getLatestPopupMenu() != null);
    }

    /** J10: the theory page loads with ozv.js, and its JSInterface speaks a tapped word. */
    @Test
    public void htmlPageSpeaksTappedWord() {
        MainActivity main = startMain();
        // the device's speech engine finishes its start-up with an English voice
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return AudioService.get().isInstantiated(); }
        }, 5000);

        ContentActivity content = open(main, "Грамматика");
        tabs(content).getChildAt(3).performClick();
        runFor(300);
        WebView web = (WebView) page().findViewById(R.id.web);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("file:///android_asset/ozv.js"));
        assertTrue(html.contains("Открытый и закрытый слог"));

        // ozv.js hands a tapped word to the page's JSInterface
        ((JavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface")).sayText("home");
        assertEquals("home", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    /** J26: subtitles with timecodes and the numbered parallel text. */
    @Test
    public void subtitlesAndParallelText() {
        ContentActivity content = open(startMain(), "Лексика");
        assertEquals(Arrays.asList("Фильм: видеофайл", "Фильм: YouTube", "Параллельный текст", "Слова урока"), tabTitles(content));
        assertEquals(Arrays.asList("Good morning!", "Do you want some tea?"), shown(page(), R.id.item_general_value).subList(0, 2));
        assertEquals(Arrays.asList("00:00:00", "00:00:02"), shown(page(), R.id.timecode).subList(0, 2));

        tabs(content).getChildAt(2).performClick();
        runFor(300);
        assertEquals(Arrays.asList("Tom has a friend.", "They like to read books."), shown(page(), R.id.item_general_value).subList(0, 2));
        assertEquals(Arrays.asList("1", "2"), shown(page(), R.id.number).subList(0, 2));
    }

    /** J12: the page tools change the rows: Russian, English, checked rows only, intro, done. */
    @Test
    public void listToolsChangeRows() {
        ContentActivity content = open(startMain(), "Грамматика");
        tabs(content).getChildAt(1).performClick();
        runFor(300);
        assertFalse(shown(page(), R.id.item_rus).contains("Здравствуйте! Доброе утро."));

        drawerClick(R.id.action_rus_visible);
        assertTrue(shown(page(), R.id.item_rus).contains("Здравствуйте! Доброе утро."));
        drawerClick(R.id.action_eng_visible);
        assertFalse(shown(page(), R.id.item_general_value).contains("Hello! Good morning."));
        // hiding Russian too brings English back: never both hidden
        drawerClick(R.id.action_rus_visible);
        assertTrue(shown(page(), R.id.item_general_value).contains("Hello! Good morning."));

        // check a row and show only checked rows
        View hi = row(page(), R.id.item_general_value, "Good morning! What do you want?");
        hi.findViewById(R.id.item_check).performClick();
        drawerClick(R.id.action_only_checked);
        List<String> rows = shown(page(), R.id.item_general_value);
        assertTrue(rows.contains("Good morning! What do you want?"));
        assertFalse(rows.contains("Hello! Good morning."));

        // the intro text of the sentence patterns
        tabs(content).getChildAt(0).performClick();
        runFor(300);
        assertNull(webData(page(), R.id.intro_text));
        drawerClick(R.id.action_intro_visible);
        // the intro heads the list: scroll up to it
        ((ListView) page().findViewById(R.id.list)).setSelection(0);
        runFor(300);
        assertTrue(webData(page(), R.id.intro_text).contains("Прочитайте шаблон"));

        // the footer marks the subject done
        tabs(content).getChildAt(1).performClick();
        runFor(300);
        View footer = row(page(), -1, "Раздел пройден");
        footer.performClick();
        assertTrue(ContentService.get().getSubject(12).isChecked());
    }

    /** J24: favourites: added from a section's long-press menu, opened from the drawer, reordered, removed. */
    @Test
    public void favouritesAddOpenReorderRemove() {
        ContentActivity content = open(startMain(), "Грамматика");
        addToFavourites(content, "Дополнительно", "Неправильные глаголы");
        addToFavourites(content, "Чтение", "Времена года");

        drawerClick(R.id.action_goto_favorites);
        runFor(700);
        assertEquals(Arrays.asList("Избранное"), tabTitles(content));
        assertEquals(Arrays.asList("Дополнительно", "Чтение"), shown(page(), R.id.content_menu_item_name));
        row(page(), R.id.content_menu_item_name, "Дополнительно").findViewById(R.id.content_menu_item_container).performClick();
        runFor(300);
        assertEquals(Arrays.asList("Дополнительно", "Неправильные глаголы", "Чтение"), shown(page(), R.id.content_menu_item_name));

        // sort mode: drag "Чтение" above "Дополнительно" and save
        page().findViewById(R.id.button_sort).performClick();
        runFor(300);
        DragLinearLayout drag = (DragLinearLayout) page().findViewById(R.id.content_menu_holder_draggable);
        View moved = drag.getChildAt(1);
        float y = moved.getTop() + moved.getHeight() / 2f;
        drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        moved.performLongClick();
        drag.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, y - moved.getHeight(), 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 0, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 0, 0));
        page().findViewById(R.id.button_sort).performClick();
        runFor(500);
        assertEquals(Arrays.asList("Чтение", "Дополнительно"), shown(page(), R.id.content_menu_item_name));

        // remove "Чтение" through its long-press menu
        choose(row(page(), R.id.content_menu_item_name, "Чтение").findViewById(R.id.content_menu_item_container), R.id.action_context_favorite_remove);
        runFor(500);
        assertEquals(Arrays.asList("Дополнительно"), shown(page(), R.id.content_menu_item_name));
        assertFalse(ContentService.get().getSubject(161).isFavorite());
    }

    /** J28: the help page shows the content's type and help text. */
    @Test
    public void helpPageShowsContentHelp() {
        MainActivity main = startMain();
        ContentActivity content = open(main, "Мой словарь");
        // the drawer's help item shows only for a content with help text; every frontend's help is
        // empty today, so the item is pressed while hidden
        drawerClick(R.id.action_help);
        Intent intent = shadowOf(content).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        runFor(300);
        assertEquals("Словарь проверки слов", text(help, R.id.title));
        assertTrue(shadowOf((WebView) help.findViewById(R.id.help_view)).getLastLoadDataWithBaseURL().data.contains("<body></body>"));
    }

    /** The main-screen hint shows its text with the title as its button, once. */
    @Test
    public void mainScreenHintShownOnce() throws Exception {
        MainActivity main = startMain();
        runFor(300);
        assertEquals(Arrays.asList("Используйте эту кнопку для вызова основного меню."),
                shown(main.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        assertEquals(Arrays.asList("Далее"), shown(main.getWindow().getDecorView(), android.support.design.R.id.snackbar_action));

        resetApp();
        main = startMain();
        runFor(300);
        assertTrue(shown(main.getWindow().getDecorView(), android.support.design.R.id.snackbar_text).isEmpty());
    }

    // ------------------------------------------------------------------

    /** Opens the folder's tab and adds the lesson to the favourites through its long-press menu. */
    private static void addToFavourites(ContentActivity content, String folder, String lesson) {
        tabs(content).getChildAt(tabTitles(content).indexOf(folder)).performClick();
        runFor(800);
        choose(row(page(), R.id.content_menu_item_name, lesson).findViewById(R.id.content_menu_item_container), R.id.action_context_local_addtofavorite);
        runFor(300);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Раздел добавлен в избранное", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Long-presses the view and picks the item of the popup menu it opens. */
    private static void choose(View view, int itemId) {
        view.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(itemId).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Taps the main-menu row of the subject (downloading it first if needed) and builds the viewer. */
    private static ContentActivity open(MainActivity main, String name) {
        row(main.findViewById(R.id.main_menu_holder), R.id.main_menu_item_name, name).performClick();
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, next(main)).setup().get();
        runFor(500);
        return content;
    }

    private static Intent next(android.app.Activity from) {
        return nextStarted(from, 30000);
    }

    private static ViewGroup tabs(ContentActivity content) {
        return (ViewGroup) content.findViewById(R.id.content_control_panel_top).findViewById(R.id.content_first_level_holder);
    }

    private static View page() {
        return ViewerService.get().getCurrentFragment().getView();
    }

    private static void drawerClick(int id) {
        ViewerService.get().getDrawerMenu().getItemById(id).getView().performClick();
        runFor(300);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The row under root (a child of a list or a menu holder) holding a TextView with the given id
     * (any for -1) showing the text; the TextView itself when it is the row.
     */
    private static View row(View root, int id, String text) {
        for (View view : all(root)) {
            if (view instanceof TextView && (id == -1 || view.getId() == id) && ((TextView) view).getText().toString().equals(text)) {
                for (View v = view; v != root && v.getParent() instanceof View; v = (View) v.getParent()) {
                    View parent = (View) v.getParent();
                    if (parent instanceof AdapterView || parent.getId() == R.id.main_menu_holder
                            || parent.getId() == R.id.content_menu_holder || parent.getId() == R.id.content_menu_item_childs) return v;
                }
                return view;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The data loaded into the shown WebView with the given id under root, or null. */
    private static String webData(View root, int id) {
        for (View view : all(root)) {
            if (view instanceof WebView && view.getId() == id && view.isShown()) return shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
        }
        return null;
    }

    /** Texts of the shown TextViews with the given id (any TextView for -1) under root. */
    private static List<String> shown(View root, int id) {
        List<String> result = new ArrayList<>();
        for (View view : all(root)) {
            if (view instanceof TextView && (id == -1 || view.getId() == id) && view.isShown()) {
                result.add(((TextView) view).getText().toString());
            }
        }
        return result;
    }

    private static List<String> tabTitles(ContentActivity content) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < tabs(content).getChildCount(); i++) result.add(((TextView) tabs(content).getChildAt(i)).getText().toString());
        return result;
    }

    /** root and the views under it, in layout order. */
    private static List<View> all(View root) {
        List<View> result = new ArrayList<>();
        result.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) result.addAll(all(((ViewGroup) root).getChildAt(i)));
        }
        return result;
    }
}
