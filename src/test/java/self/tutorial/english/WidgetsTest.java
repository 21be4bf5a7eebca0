package self.tutorial.english;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import self.tutorial.english.app.adapter.SubtitleAdapter;
import self.tutorial.english.app.dialog.FileSelectorCustomNameDialog;
import self.tutorial.english.app.dialog.OperationCompletedDialog;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.model.general.primitive.SubtitleDetail;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.util.imp.SubjectImportProcessor;
import self.tutorial.english.app.viewmodel.fragment.FragmentSubtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Parts the jobs rest on: the app's dialogs, drag sorting of a custom section and subtitle
 * timecodes.
 */
public class WidgetsTest extends AppTest {

    /**
     * Deleting an own subtitle from the custom section asks first: cancel closes the question and
     * keeps it, accept closes it and deletes it.
     */
    @Test
    public void deleteQuestionCancelKeepsAcceptDeletes() throws IOException {
        ContentActivity content = openMySubtitles("Первый", "Второй");
        ViewGroup menu = (ViewGroup) content.findViewById(R.id.content_menu_holder);
        int id = ((Subject) rowWithText(menu, "Первый").findViewById(R.id.content_menu_item_container).getTag()).getId();

        OperationCompletedDialog question = askDelete(menu, "Первый");
        question.findViewById(R.id.button_cancel).performClick();
        runFor(300);
        assertFalse(question.isShowing());
        assertNotNull(ContentService.get().getSubject(id));

        question = askDelete(menu, "Первый");
        question.findViewById(R.id.button_accept).performClick();
        runFor(300);
        assertFalse(question.isShowing());
        assertNull(ContentService.get().getSubject(id));
        assertEquals(Arrays.asList("Второй"), texts(content.findViewById(R.id.content_menu_holder), R.id.content_menu_item_name));
    }

    /**
     * The add dialog of the custom section stays open when accept is pressed with a file chosen
     * but a blank name, and nothing is imported.
     */
    @Test
    public void addDialogStaysOpenWithoutName() throws IOException {
        ContentActivity content = openMySubtitles("Первый");
        File srt = subtitleFile(content.getExternalFilesDir(null).getParentFile(), "lesson");
        content.findViewById(R.id.button_add).performClick();
        final FileSelectorCustomNameDialog dialog = latest(FileSelectorCustomNameDialog.class);
        final ListView files = (ListView) dialog.findViewById(R.id.content_holder);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < files.getCount(); i++) if ("lesson.srt".equals(files.getItemAtPosition(i))) return true;
                return false;
            }
        }, 5000);
        for (int i = 0; i < files.getCount(); i++) {
            if (srt.getName().equals(files.getItemAtPosition(i))) files.performItemClick(null, i, i);
        }
        EditText name = (EditText) dialog.findViewById(R.id.filename);
        assertEquals("lesson", name.getText().toString());

        name.setText("  ");
        dialog.findViewById(R.id.button_accept).performClick();
        runFor(300);

        assertTrue(dialog.isShowing());
        assertEquals(1, ContentService.get().getSubjectChilds(ContentService.get().getSubject(5)).size());
    }

    /**
     * In sort mode a row dragged from the top to below the last row is saved with the new order
     * (ContentMenu.sorting), and the section lists its rows in that order.
     */
    @Test
    public void dragReorderIsSaved() throws IOException {
        ContentActivity content = openMySubtitles("Первый", "Второй", "Третий");
        View decor = content.getWindow().getDecorView();
        content.findViewById(R.id.button_sort).performClick();
        runFor(300);
        ViewGroup drag = (ViewGroup) content.findViewById(R.id.content_menu_holder_draggable);
        assertEquals(3, drag.getChildCount());

        View first = drag.getChildAt(0);
        int[] at = new int[2];
        first.getLocationInWindow(at);
        float x = at[0] + first.getWidth() / 2f;
        float y = at[1] + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(decor, down, MotionEvent.ACTION_DOWN, x, y);
        runFor(1000); // held: the long press picks the row up
        for (int step = 1; step <= 4; step++) {
            touch(decor, down, MotionEvent.ACTION_MOVE, x, y + step * 0.6f * first.getHeight());
        }
        touch(decor, down, MotionEvent.ACTION_UP, x, y + 2.4f * first.getHeight());
        content.findViewById(R.id.button_sort).performClick();
        runFor(300);

        List<String> order = Arrays.asList("Второй", "Третий", "Первый");
        assertEquals(order, texts(content.findViewById(R.id.content_menu_holder), R.id.content_menu_item_name));
        List<Subject> saved = ContentService.get().getSubjectChilds(ContentService.get().getSubject(5));
        for (Subject child : saved) {
            assertEquals(child.getName(), order.indexOf(child.getName()), ContentService.get().getSubject(child.getId()).getWeight());
        }
    }

    /**
     * The video's position reaches the subtitle list, which selects the line whose timecode range
     * holds it: 4.5 s lies in the third line (00:00:04,000 --> 00:00:06,000).
     */
    @Test
    public void videoPositionSelectsSubtitleByTimecode() {
        ContentActivity content = openLesson("Лексика", "Фильм: видеофайл");
        FragmentSubtitle fragment = (FragmentSubtitle) ViewerService.get().getCurrentFragment();
        ListView list = (ListView) fragment.getView().findViewById(R.id.list);
        SubtitleAdapter adapter = (SubtitleAdapter) unwrap(list);

        fragment.videoProgress(4500);
        assertEquals("No, I want coffee.", ((SubtitleDetail) adapter.getSelected()).getName());
        fragment.videoProgress(1999);
        assertEquals("Good morning!", ((SubtitleDetail) adapter.getSelected()).getName());
    }

    /** Starts the app, opens the subject from the main menu and selects the lesson's tab. */
    private static ContentActivity openLesson(String subject, String lesson) {
        ContentActivity content = openFromMainMenu(startMain(), subject);
        rowWithText((ViewGroup) content.findViewById(R.id.content_first_level_holder), lesson).performClick();
        runFor(1000);
        return content;
    }

    /**
     * Starts the app, imports the given subtitles into the custom section "Мои субтитры" as its
     * add button does, and opens the section from the main menu.
     */
    private static ContentActivity openMySubtitles(String... names) throws IOException {
        MainActivity main = startMain();
        Subject mine = ContentService.get().getSubject(5);
        for (String name : names) {
            SubjectImportProcessor.create(mine, subtitleFile(main.getFilesDir(), name), name);
        }
        mine.updateChilds();
        return openFromMainMenu(main, "Мои субтитры");
    }

    private static ContentActivity openFromMainMenu(MainActivity main, String subject) {
        rowWithText((ViewGroup) main.findViewById(R.id.main_menu_holder), subject).performClick();
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, nextStarted(main, 30000)).setup().get();
        runFor(1500);
        return content;
    }

    private static File subtitleFile(File dir, String name) throws IOException {
        File file = new File(dir, name + ".srt");
        FileWriter writer = new FileWriter(file);
        writer.write("1\n00:00:01,000 --> 00:00:02,000\nHello, " + name + "!\nПривет!\n\n");
        writer.close();
        return file;
    }

    /** Long-presses the row and picks "delete" in its popup menu; returns the question shown. */
    private static OperationCompletedDialog askDelete(ViewGroup menu, String name) {
        rowWithText(menu, name).findViewById(R.id.content_menu_item_container).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_context_local_delete));
        OperationCompletedDialog question = latest(OperationCompletedDialog.class);
        assertTrue(question.isShowing());
        return question;
    }

    private static void touch(View decor, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        decor.dispatchTouchEvent(event);
        event.recycle();
        runFor(50);
    }

    /** The last shown dialog of this type. */
    private static <T extends Dialog> T latest(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) return type.cast(shown.get(i));
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static Object unwrap(ListView list) {
        Object adapter = list.getAdapter();
        if (adapter instanceof android.widget.WrapperListAdapter) return ((android.widget.WrapperListAdapter) adapter).getWrappedAdapter();
        return adapter;
    }

    /** The direct child of holder holding a TextView with this text. */
    private static View rowWithText(ViewGroup holder, String text) {
        for (int i = 0; i < holder.getChildCount(); i++) {
            if (hasText(holder.getChildAt(i), text)) return holder.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
