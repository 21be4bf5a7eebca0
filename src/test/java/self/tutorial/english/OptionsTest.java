package self.tutorial.english;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import self.tutorial.english.app.dialog.StorageSelectorDialog;
import self.tutorial.english.app.materialdesign.widgets.ProgressDialog;
import self.tutorial.english.app.service.FileSystemService;
import self.tutorial.english.app.service.PreferenceService;
import self.tutorial.english.app.viewmodel.option.Option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static self.tutorial.english.ConstructorTest.findText;
import static self.tutorial.english.ConstructorTest.openDrawer;
import static self.tutorial.english.ConstructorTest.row;
import static self.tutorial.english.ConstructorTest.tap;
import static self.tutorial.english.ImportTest.pick;
import static self.tutorial.english.ShopTest.next;

/**
 * J8 options, J9 moving the storage and J27 sharing the app, all reached from the drawer.
 */
public class OptionsTest extends AppTest {

    /**
     * From a lesson, the options screen turns the tabs off (a checkable row) and puts the tabs
     * below (a selectable row); both are saved, the lesson drops its tab panel on return, and the
     * options screen shows the saved choices when opened again.
     */
    @Test
    public void optionsSavedAndViewerFollows() {
        MainActivity main = startMain();
        tap(row(findText(main.findViewById(R.id.main_menu_holder), "Грамматика")));
        Intent intent = nextIntent(main);
        ActivityController<ContentActivity> lesson = Robolectric.buildActivity(ContentActivity.class, intent).setup();
        ContentActivity content = lesson.get();
        runFor(500);
        assertTrue(content.findViewById(R.id.content_control_panel_top).isShown());

        openDrawer(content);
        tap(row(findText(content.findViewById(R.id.navigation_drawer_left), "Настройки приложения")));
        lesson.pause().stop();
        ActivityController<OptionsActivity> screen = Robolectric.buildActivity(OptionsActivity.class, nextIntent(content)).setup();
        OptionsActivity options = screen.get();
        runFor(300);
        CheckBox tabs = (CheckBox) option(options, "Показывать вкладки").findViewById(R.id.check);
        assertTrue(tabs.isChecked());
        tap(tabs);
        Spinner position = (Spinner) option(options, "Положение вкладок").findViewById(R.id.spinner);
        assertEquals(0, position.getSelectedItemPosition());
        position.setSelection(1);
        runFor(300);
        assertFalse(PreferenceService.get().getBoolean(R.string.OPTION_TABS_VISIBLE));
        assertEquals(Integer.valueOf(1), PreferenceService.get().getInteger(R.string.OPTION_TABS_POSITION));

        // back to the lesson
        screen.pause().stop().destroy();
        lesson.restart().start().resume();
        runFor(500);
        assertFalse(content.findViewById(R.id.content_control_panel_top).isShown());
        assertFalse(content.findViewById(R.id.content_control_panel_bottom).isShown());

        OptionsActivity again = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        runFor(300);
        assertFalse(((CheckBox) option(again, "Показывать вкладки").findViewById(R.id.check)).isChecked());
        assertEquals(1, ((Spinner) option(again, "Положение вкладок").findViewById(R.id.spinner)).getSelectedItemPosition());
    }

    /**
     * The storage button: a new folder is made and chosen in the dialog, the downloaded files move
     * there under the progress dialog, the old folder goes, and the app finds its files (images,
     * sounds) in the new place.
     */
    @Test
    public void storageMovedToChosenFolder() throws Exception {
        MainActivity main = startMain();
        File old = new File(FileSystemService.get().getStorage());
        File sound = new File(FileSystemService.get().getSoundStorage(), "lesson.mp3");
        assertTrue(sound.getParentFile().mkdirs() || sound.getParentFile().isDirectory());
        assertTrue(sound.createNewFile());
        String[] images = new File(FileSystemService.get().getImageStorage()).list();
        assertTrue(images.length > 0);

        openDrawer(main);
        tap(row(findText(main.findViewById(R.id.navigation_drawer_left), "Настройки приложения")));
        OptionsActivity options = next(main, OptionsActivity.class);
        tap(options.findViewById(R.id.button_storage));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof StorageSelectorDialog);
        final ListView list = (ListView) dialog.findViewById(R.id.content_holder);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.isEnabled();
            }
        }, 5000);
        tap(dialog.findViewById(R.id.button_create));
        ((EditText) dialog.findViewById(R.id.storagename)).setText("Уроки");
        tap(dialog.findViewById(R.id.button_custom_ok));
        pick(list, "Уроки");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.isEnabled();
            }
        }, 5000);
        tap(dialog.findViewById(R.id.button_accept));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        final File chosen = new File(Environment.getExternalStorageDirectory(), "Уроки");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        }, 10000);
        assertEquals(chosen.getPath() + "/", PreferenceService.get().getString(options.getString(R.string.OPTION_STORAGE)));
        assertFalse(old.exists());
        assertEquals(images.length, new File(FileSystemService.get().getImageStorage()).list().length);
        assertTrue(new File(FileSystemService.get().getSoundStorage(), "lesson.mp3").isFile());
        assertTrue(new File(chosen, "Sound/lesson.mp3").isFile());
    }

    /**
     * A move that fails (the chosen folder already holds a file named like one of the storage's
     * folders) leaves the storage where it was and says so; with no storage left to move, the
     * chosen folder becomes the storage at once.
     */
    @Test
    public void storageChangedOnlyWhenFilesMovedOrNoneLeft() throws Exception {
        MainActivity main = startMain();
        String old = FileSystemService.get().getStorage();
        File chosen = new File(Environment.getExternalStorageDirectory(), "Уроки");
        assertTrue(chosen.mkdirs());
        assertTrue(new File(chosen, "Image").createNewFile());
        openDrawer(main);
        tap(row(findText(main.findViewById(R.id.navigation_drawer_left), "Настройки приложения")));
        OptionsActivity options = next(main, OptionsActivity.class);

        chooseStorage(options, "Уроки");
        assertTrue(ImportTest.dialogMessages().contains("При перемещении файлов произошла ошибка"));
        assertEquals(old, FileSystemService.get().getStorage());

        FileUtils.deleteDirectory(new File(old));
        chooseStorage(options, "Уроки");
        assertEquals(chosen.getPath() + "/", FileSystemService.get().getStorage());
    }

    /** Opens the storage dialog, goes into the folder and accepts it, then lets any move finish. */
    private static void chooseStorage(OptionsActivity options, String folder) {
        tap(options.findViewById(R.id.button_storage));
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick((ListView) dialog.findViewById(R.id.content_holder), folder);
        final ListView list = (ListView) dialog.findViewById(R.id.content_holder);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.isEnabled();
            }
        }, 5000);
        tap(dialog.findViewById(R.id.button_accept));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing();
            }
        }, 10000);
        runFor(300);
    }

    /**
     * "Поделиться" in the drawer opens the system chooser with a text message holding the app's
     * store link.
     */
    @Test
    public void shareSendsAppLink() {
        MainActivity main = startMain();
        openDrawer(main);
        tap(row(findText(main.findViewById(R.id.navigation_drawer_left), "Поделиться")));
        Intent chooser = nextIntent(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Поделиться", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(main.getString(R.string.merket_link), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The option row with the given name.
     */
    static View option(OptionsActivity options, String name) {
        View view = findText(options.findViewById(R.id.main_layout), name);
        assertNotNull(name, view);
        while (!(view instanceof Option)) view = (View) view.getParent();
        return view;
    }

    static Intent nextIntent(android.app.Activity from) {
        return nextStarted(from, 20000);
    }
}
