package self.tutorial.english;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import self.tutorial.english.app.dialog.ConstructorDialog;
import self.tutorial.english.app.dialog.SetIntValueDialog;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.model.general.primitive.ConstructorDetail;
import self.tutorial.english.app.service.DatabaseService;
import self.tutorial.english.app.service.PreferenceService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J20: the sentence constructor opened from a constructor lesson row and from a text row, with the
 * word buttons and the app's keyboard, checking, retries and the repeat-count dialog.
 */
public class ConstructorTest extends AppTest {

    /**
     * A constructor lesson row opens the dialog; the words tapped in order make the sentence, and
     * the success is counted and saved on the phrase, where a later server update of the phrase
     * leaves it.
     */
    @Test
    public void sentenceBuiltFromButtons() throws Exception {
        ContentActivity content = openGrammarTab("Конструктор фраз");
        tap(findModel(content.findViewById(R.id.content_pager), R.id.item_constructor, 3201));
        View dialog = showingDialog(ConstructorDialog.class);
        assertEquals("Соберите фразу", text(dialog, R.id.task));

        for (String word : new String[]{"i", "like", "green", "tea"}) {
            tap(findText(dialog.findViewById(R.id.buttons_holder), word));
        }

        View result = dialog.findViewById(R.id.btn_result);
        assertTrue(result.isShown());
        assertEquals("Верно. Повторить", ((TextView) result).getText().toString());
        assertTrue(dialog.findViewById(R.id.phrase).isShown());
        ConstructorDetail saved = (ConstructorDetail) DatabaseService.get().resolveDao(ConstructorDetail.class).queryForId(3201);
        assertEquals(1, saved.getStatisticSuccessAll());
        assertEquals(0, saved.getStatisticErrorsAll());

        server.markModified("cstr_d", 3201);
        runUpdate();
        saved = (ConstructorDetail) DatabaseService.get().resolveDao(ConstructorDetail.class).queryForId(3201);
        assertTrue(saved.getModifyDate() > 0);
        assertEquals(1, saved.getStatisticSuccessAll());
        assertEquals(1, saved.getStatisticSuccessLast());
    }

    /**
     * The repeat-count dialog sets two tries; a wrong answer typed on the app's keyboard is
     * refused, a retry is offered once, and the second wrong answer ends the tries and shows the
     * right sentence.
     */
    @Test
    public void wrongAnswerUntilTriesRunOut() throws Exception {
        ContentActivity content = openGrammarTab("Конструктор фраз");
        View drawer = content.findViewById(R.id.navigation_drawer_left);
        openDrawer(content);
        tap(row(findText(drawer, "Попыток в конструкторе: 3")));
        View picker = showingDialog(SetIntValueDialog.class);
        ((NumberPicker) picker.findViewById(R.id.value)).setValue(2);
        tap(picker.findViewById(R.id.button_accept));
        assertEquals(Integer.valueOf(1), PreferenceService.get().getInteger(R.string.OPTION_CONSTRUCTOR_TRY_COUNT));
        assertNotNull(findText(drawer, "Попыток в конструкторе: 2"));

        // "I /want/ to /read/ this book." typed on the keyboard (hard mode: the two marked words)
        tap(findModel(content.findViewById(R.id.content_pager), R.id.item_constructor, 3205));
        View dialog = showingDialog(ConstructorDialog.class);
        assertEquals("2", text(dialog, R.id.try_number));

        type(dialog, "went");
        tap(dialog.findViewById(R.id.btn_check));
        TextView result = (TextView) dialog.findViewById(R.id.btn_result);
        assertEquals("Неверно. Повторить", result.getText().toString());
        assertFalse(dialog.findViewById(R.id.phrase).isShown());

        tap(result);
        assertEquals("1", text(dialog, R.id.try_number));
        EditText first = firstEditText(dialog.findViewById(R.id.results_holder));
        assertEquals("", first.getText().toString());
        type(dialog, "went");
        tap(dialog.findViewById(R.id.btn_check));

        // no tries left: the right sentence shows and the wrong word is marked
        assertTrue(dialog.findViewById(R.id.phrase).isShown());
        assertEquals("I want to read this book.", text(dialog, R.id.phrase));
        assertFalse(firstEditText(dialog.findViewById(R.id.results_holder)).isEnabled());
        ConstructorDetail saved = (ConstructorDetail) DatabaseService.get().resolveDao(ConstructorDetail.class).queryForId(3205);
        assertEquals(2, saved.getStatisticErrorsAll());
        assertEquals(0, saved.getStatisticSuccessAll());
    }

    /**
     * Hard mode ("/" marks the missing words): only the marked words get buttons, and the chosen
     * words fill the blanks between the shown ones.
     */
    @Test
    public void missingWordsChosenInHardMode() {
        ContentActivity content = openGrammarTab("Конструктор фраз");
        tap(findModel(content.findViewById(R.id.content_pager), R.id.item_constructor, 3203));
        View dialog = showingDialog(ConstructorDialog.class);
        ViewGroup results = (ViewGroup) dialog.findViewById(R.id.results_holder);
        assertEquals("_____", ((TextView) results.getChildAt(1)).getText().toString());
        assertEquals("a", ((TextView) results.getChildAt(2)).getText().toString());

        tap(findText(dialog.findViewById(R.id.buttons_holder), "has"));
        // the remove button with the still empty blank chosen has nothing to clear
        tap(results.getChildAt(3));
        tap(dialog.findViewById(R.id.btn_remove));
        assertEquals("has", ((TextView) results.getChildAt(1)).getText().toString());
        tap(findText(dialog.findViewById(R.id.buttons_holder), "book"));
        assertEquals("Верно. Повторить", text(dialog, R.id.btn_result));
        assertEquals("She has a book.", ((TextView) results.getChildAt(0)).getText().toString());
    }

    /**
     * Keyboard mode (easy): the whole sentence typed on the app's keyboard is accepted as soon as
     * it is complete.
     */
    @Test
    public void sentenceTypedOnKeyboard() {
        ContentActivity content = openGrammarTab("Конструктор фраз");
        tap(findModel(content.findViewById(R.id.content_pager), R.id.item_constructor, 3204));
        View dialog = showingDialog(ConstructorDialog.class);
        EditText input = (EditText) dialog.findViewById(R.id.input);

        type(dialog, "where do you live");
        assertFalse(dialog.findViewById(R.id.btn_result).isShown());
        type(dialog, "?");
        assertEquals("where do you live?", input.getText().toString());
        assertTrue(dialog.findViewById(R.id.btn_result).isShown());
        assertEquals("Верно. Повторить", text(dialog, R.id.btn_result));
    }

    /**
     * A text row's constructor button (a mini-dialog line) opens the constructor on that line.
     */
    @Test
    public void textRowOpensConstructor() {
        ContentActivity content = openGrammarTab("Мини-диалоги");
        tap(findModel(content.findViewById(R.id.content_pager), R.id.item_constructor, 3102));
        View dialog = showingDialog(ConstructorDialog.class);
        assertEquals("Здравствуйте! Доброе утро.", text(dialog, R.id.task));

        for (String word : new String[]{"hello", "good", "morning"}) {
            tap(findText(dialog.findViewById(R.id.buttons_holder), word));
        }
        assertEquals("Верно. Повторить", text(dialog, R.id.btn_result));
        assertEquals("Hello! Good morning.", text(dialog, R.id.phrase));
    }

    /**
     * Training mode of the user's dictionary: a tap on a word's Russian text opens the constructor
     * (keyboard) for that word, and the English typed on the app's keyboard is accepted.
     */
    @Test
    public void trainingModeOpensConstructor() {
        MainActivity main = startMain();
        tap(row(findText(main.findViewById(R.id.main_menu_holder), "Мой словарь")));
        ContentActivity content = ShopTest.next(main, ContentActivity.class);
        runFor(500);
        openDrawer(content);
        tap(row(findText(content.findViewById(R.id.navigation_drawer_left), "Режим тренировки")));

        View rus = findText(content.findViewById(R.id.content_pager), "друг");
        rus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 3, 5, 0));
        rus.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 3, 5, 0));
        runFor(200);
        View dialog = showingDialog(ConstructorDialog.class);
        assertEquals("друг", text(dialog, R.id.task));
        type(dialog, "friend friends");
        assertEquals("Верно. Повторить", text(dialog, R.id.btn_result));
        assertTrue(dialog.findViewById(R.id.btn_result).isShown());
    }

    // --- helpers ---

    /**
     * Opens "Грамматика" from the main menu (downloading it) and the given tab of the lesson.
     */
    static ContentActivity openGrammarTab(String tab) {
        MainActivity main = startMain();
        tap(row(findText(main.findViewById(R.id.main_menu_holder), "Грамматика")));
        ContentActivity content = ShopTest.next(main, ContentActivity.class);
        runFor(200);
        tap(findText(content.findViewById(R.id.content_first_level_holder), tab));
        runFor(1000);
        return content;
    }

    /**
     * Opens the left drawer with its button; the slide itself needs frames that Robolectric does
     * not draw, so the drawer is then settled open without the animation.
     */
    static void openDrawer(android.app.Activity activity) {
        tap(activity.findViewById(R.id.menu_button_drawer));
        ((android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.main_layout)).openDrawer(android.view.Gravity.START, false);
        runFor(200);
    }

    static void tap(View view) {
        assertNotNull(view);
        assertTrue("not shown: " + view, view.isShown());
        assertTrue("disabled: " + view, view.isEnabled());
        view.performClick();
        runFor(100);
    }

    /**
     * Types the text on the app's keyboard shown in the dialog.
     */
    static void type(View dialog, String text) {
        for (char c : text.toCharArray()) {
            String tag = c == ' ' ? "space" : String.valueOf(c);
            View key = dialog.findViewWithTag(tag);
            assertNotNull("key " + tag, key);
            tap(key);
        }
    }

    static View showingDialog(Class<? extends Dialog> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(type.isInstance(dialog));
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View row(View view) {
        while (view != null && !(view.getTag() instanceof Subject) && view.getParent() instanceof View
                && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View findModel(View root, int id, int modelId) {
        if (root.getId() == id && root.getTag() instanceof Primitive && ((Primitive) root.getTag()).getId() == modelId) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findModel(((ViewGroup) root).getChildAt(i), id, modelId);
                if (found != null) return found;
            }
        }
        return null;
    }

    static EditText firstEditText(View root) {
        if (root instanceof EditText) return (EditText) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
