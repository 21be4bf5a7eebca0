package self.tutorial.english;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import self.tutorial.english.app.dialog.FileSelectorCustomNameDialog;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.model.general.frontend.EngRus;
import self.tutorial.english.app.service.DatabaseService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static self.tutorial.english.ConstructorTest.findText;
import static self.tutorial.english.ConstructorTest.row;
import static self.tutorial.english.ConstructorTest.tap;

/**
 * J23: the user's own files imported into the custom sections ("Мои субтитры": subtitle files,
 * "Мои тексты": XLS sheets) through the section's add button and the file dialog.
 */
public class ImportTest extends AppTest {

    /**
     * A subtitle file (number, timecode, English and Russian lines) becomes a new lesson named as
     * typed, whose rows are the file's entries.
     */
    @Test
    public void subtitleFileBecomesLesson() throws Exception {
        ContentActivity content = openSection("Мои субтитры");
        File file = write(content, "lesson.srt", "1\n00:00:01,000 --> 00:00:03,000\nHello, my friend.\nПривет, мой друг.\n\n"
                + "2\n00:00:04,000 --> 00:00:06,000\nHow are you?\nКак дела?\n");
        importFile(content, file, "Мой фильм");

        assertTrue(dialogMessages().contains("Субтитры успешно созданы."));
        View lesson = row(findText(content.findViewById(R.id.content_pager), "Мой фильм"));
        tap(lesson);
        waitUntil(shows(content, "How are you?"), 5000);
        List<String> eng = texts(content.findViewById(R.id.content_pager), R.id.item_general_value);
        assertTrue(eng.toString(), eng.contains("Hello, my friend."));
        assertNotNull(findText(content.findViewById(R.id.content_pager), "Как дела?"));
    }

    /**
     * An XLS sheet (English in column 0, Russian in column 1) becomes a new lesson of parallel
     * text with one row per sheet row.
     */
    @Test
    public void xlsSheetBecomesLesson() throws Exception {
        ContentActivity content = openSection("Мои тексты");
        File file = new File(content.getExternalFilesDir(null), "text.xls");
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet("text", 0);
        sheet.addCell(new Label(0, 0, "The cat sleeps."));
        sheet.addCell(new Label(1, 0, "Кошка спит."));
        sheet.addCell(new Label(0, 1, "The dog runs."));
        sheet.addCell(new Label(1, 1, "Собака бежит."));
        workbook.write();
        workbook.close();
        importFile(content, file, "Мой текст");

        assertTrue(dialogMessages().contains("Текст успешно импортирован."));
        tap(row(findText(content.findViewById(R.id.content_pager), "Мой текст")));
        waitUntil(shows(content, "The dog runs."), 5000);
        assertNotNull(findText(content.findViewById(R.id.content_pager), "The cat sleeps."));
        assertNotNull(findText(content.findViewById(R.id.content_pager), "Собака бежит."));
    }

    /**
     * A file that is not a workbook cannot be read: the app says so and neither a lesson nor its
     * content is left behind.
     */
    @Test
    public void unreadableFileLeavesNothing() throws Exception {
        ContentActivity content = openSection("Мои тексты");
        File file = write(content, "broken.xls", "not a workbook\n");
        importFile(content, file, "Сломанный");

        assertTrue(dialogMessages().contains("Произошла ошибка при обработке файла."));
        assertNull(findText(content.findViewById(R.id.content_pager), "Сломанный"));
        assertEquals(0, DatabaseService.get().resolveDao(Subject.class).queryForEq("nm", "Сломанный").size());
        assertEquals(0, DatabaseService.get().resolveDao(Content.class).queryForEq("nm", "Сломанный").size());
        assertEquals(0, DatabaseService.get().resolveDao(EngRus.class).queryForEq("nm", "Сломанный").size());
    }

    // --- helpers ---

    /**
     * Opens a custom section from the main menu.
     */
    static ContentActivity openSection(String name) {
        MainActivity main = startMain();
        tap(row(findText(main.findViewById(R.id.main_menu_holder), name)));
        ContentActivity content = ShopTest.next(main, ContentActivity.class);
        runFor(200);
        return content;
    }

    static File write(ContentActivity activity, String name, String text) throws Exception {
        File file = new File(activity.getExternalFilesDir(null), name);
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        writer.write(text);
        writer.close();
        return file;
    }

    /**
     * Presses the section's add button, walks the file dialog into the file's folder, picks the
     * file, types the name and accepts.
     */
    static void importFile(ContentActivity content, File file, String name) {
        tap(content.findViewById(R.id.content_pager).findViewById(R.id.button_add));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FileSelectorCustomNameDialog);
        View root = dialog.getWindow().getDecorView();
        pick((ListView) root.findViewById(R.id.content_holder), file.getParentFile().getName());
        pick((ListView) root.findViewById(R.id.content_holder), file.getName());
        EditText filename = (EditText) root.findViewById(R.id.filename);
        assertEquals(file.getName().substring(0, file.getName().lastIndexOf('.')), filename.getText().toString());
        filename.setText(name);
        tap(root.findViewById(R.id.button_accept));
        runFor(500);
    }

    /**
     * Waits until the file list shows the entry and taps it.
     */
    static void pick(final ListView list, final String entry) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.isEnabled() && position(list, entry) >= 0;
            }
        }, 5000);
        int position = position(list, entry);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        runFor(200);
    }

    static int position(ListView list, String entry) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i))) return i;
        }
        return -1;
    }

    /**
     * Messages of the dialogs showing now.
     */
    static List<String> dialogMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(R.id.message);
            if (dialog.isShowing() && message != null) messages.add(message.getText().toString());
        }
        return messages;
    }

    static Callable<Boolean> shows(final ContentActivity content, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                View view = findText(content.findViewById(R.id.content_pager), text);
                return view != null && view.isShown();
            }
        };
    }
}
