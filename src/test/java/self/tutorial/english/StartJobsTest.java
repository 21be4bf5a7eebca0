package self.tutorial.english;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.DownloadService;
import self.tutorial.english.app.service.FileSystemService;
import self.tutorial.english.app.service.PreferenceService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start (J1), first open of a subject (J3) and the manual update from the options (J7), with the
 * loader's error paths: the server down at start and a later start asking only for newer rows.
 */
public class StartJobsTest extends AppTest {

    /** The main menu the seed's catalog gives. */
    private static final List<String> CATALOG = Arrays.asList("Грамматика", "Лексика", "Мой словарь", "Мои субтитры", "Мои тексты");

    /** J1: a first start loads the catalog into the main menu, the subjects' images, the advert and the dictionary. */
    @Test
    public void startShowsMainMenuAdvertAndDictionary() {
        MainActivity activity = startMain();

        assertEquals(CATALOG, texts(activity.findViewById(R.id.main_menu_holder), R.id.main_menu_item_name));
        ImageView advert = (ImageView) activity.findViewById(R.id.advert_image);
        assertEquals(View.VISIBLE, advert.getVisibility());
        assertNotNull(advert.getDrawable());
        assertTrue(new File(FileSystemService.get().getImageStorage(), "s1_logo_v1.png").exists());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DownloadService.isDictionaryDownloaded();
            }
        }, 30000);
    }

    /** J3: tapping a subject not loaded yet downloads its content, marks it loaded and opens it. */
    @Test
    public void tapOnNotLoadedSubjectLoadsAndOpensIt() {
        final MainActivity activity = startMain();
        assertTrue(!ContentService.get().getSubject(1).isLoaded());

        rowOf(activity.findViewById(R.id.main_menu_holder), 1).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }, 20000);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("id", -1));
        assertTrue(ContentService.get().getSubject(1).isLoaded());
        assertEquals("Шаблоны предложений", ContentService.get().getSubject(11).getContent().getName());
    }

    /** J7: Options → "update" runs the update activity's tasks in order and goes back to the main menu. */
    @Test
    public void updateFromOptionsReturnsToMainMenu() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitForMainMenu(main.get());
        rename(2, "Лексика (старое)");
        server.markModified("subj", 2);
        main.pause().stop();
        int before = server.getRequests().size();

        UpdateActivity update = runUpdate();
        assertEquals(Arrays.asList("helo", "update priority=*", "update priority=0", "payments"),
                calls(server.getRequests().subList(before, server.getRequests().size())));
        Intent toMain = shadowOf(update).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        main.newIntent(toMain).restart().resume();
        waitForMainMenu(main.get());
        assertEquals(CATALOG, texts(main.get().findViewById(R.id.main_menu_holder), R.id.main_menu_item_name));
    }

    /** Server down at start: each update step offers retry/skip; skipping reaches an empty main menu. */
    @Test
    public void serverDownAtStartSkipsToEmptyMainMenu() throws Exception {
        server.stop();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            skip(waitForDialog("Невозможно загрузить обновления"));
            skip(waitForDialog("Невозможно загрузить платежи"));
            waitForMainMenu(activity);

            assertTrue(texts(activity.findViewById(R.id.main_menu_holder), R.id.main_menu_item_name).isEmpty());
            assertEquals(0L, PreferenceService.get().getLong(R.string.OPTION_LAST_UPDATE_GENERAL).longValue());
        } finally {
            server.start();
        }
    }

    /** A later start (a day on) asks for the rows changed since the saved date and takes them in. */
    @Test
    public void laterStartAsksOnlyForNewerRows() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        waitForMainMenu(first.get());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DownloadService.isDictionaryDownloaded();
            }
        }, 30000);
        rename(2, "Лексика (старое)");
        server.markModified("subj", 2);
        long saved = PreferenceService.get().getLong(R.string.OPTION_LAST_UPDATE_GENERAL) - 86400;
        PreferenceService.get().save(R.string.OPTION_LAST_UPDATE_GENERAL, saved);
        first.pause().stop().destroy();

        resetApp();
        MainActivity second = startMain();

        String lastUpdate = null;
        for (String r : server.getRequests()) if (r.startsWith("update?")) lastUpdate = r;
        assertTrue(lastUpdate, lastUpdate.contains("date=" + saved + "&"));
        assertEquals(CATALOG, texts(second.findViewById(R.id.main_menu_holder), R.id.main_menu_item_name));
    }

    private static void rename(int subjectId, String name) {
        Subject subject = ContentService.get().getSubject(subjectId);
        subject.setName(name);
        subject.save();
    }

    /** helo, update (with its priority) and payments calls, in order; other calls are left out. */
    private static List<String> calls(List<String> requests) {
        List<String> result = new ArrayList<>();
        for (String r : requests) {
            String endpoint = r.contains("?") ? r.substring(0, r.indexOf('?')) : r;
            if (endpoint.equals("update")) result.add("update priority=" + r.replaceAll(".*[?&]priority=([^&]*).*", "$1"));
            else if (endpoint.equals("helo") || endpoint.equals("payments")) result.add(endpoint);
        }
        return result;
    }

    private static void waitForMainMenu(final MainActivity activity) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.content_holder).getVisibility() == View.VISIBLE;
            }
        }, 60000);
    }

    /** Waits for a shown dialog with the given message. */
    private static Dialog waitForDialog(final String message) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing()
                        && message.equals(((TextView) d.findViewById(R.id.message)).getText().toString());
            }
        }, 30000);
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the dialog's "skip" button. */
    private static void skip(Dialog dialog) {
        TextView cancel = (TextView) dialog.findViewById(R.id.button_cancel);
        assertEquals("Пропустить", cancel.getText().toString());
        cancel.performClick();
    }

    /** The row of the main menu that shows the given subject. */
    private static View rowOf(View view, int subjectId) {
        if (view.getTag() instanceof Subject && ((Subject) view.getTag()).getId() == subjectId) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = rowOf(((ViewGroup) view).getChildAt(i), subjectId);
                if (row != null) return row;
            }
        }
        return null;
    }
}
