package self.tutorial.english;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stub content server runs on the app's port for the whole JVM, every
 * test starts with the app's singletons dropped, and the main looper is driven while the app's
 * background tasks talk to the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static ContentServer server;

    @Before
    public void resetApp() throws Exception {
        if (server == null) {
            server = new ContentServer(8765);
            server.start();
        }
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                    if (EAGER.contains(name)) {
                        // made when the class loads, not in get(): a fresh one takes its place
                        java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        field.set(null, constructor.newInstance());
                    }
                }
            }
        }
    }

    private static final List<String> EAGER = java.util.Arrays.asList(
            "self.tutorial.english.app.service.AdvancedIntegrationService",
            "self.tutorial.english.app.service.DictionaryIntegrationService");

    private static final String[] SINGLETONS = {
            "self.tutorial.english.ApplicationLoader",
            "self.tutorial.english.app.service.AdvancedIntegrationService",
            "self.tutorial.english.app.service.DictionaryIntegrationService",
            "self.tutorial.english.app.service.SubjectLoadTaskService",
            "self.tutorial.english.app.service.ContextService",
            "self.tutorial.english.app.service.IdiomService",
            "self.tutorial.english.app.service.VideoService",
            "self.tutorial.english.app.service.AccountService",
            "self.tutorial.english.app.service.DownloadTaskService",
            "self.tutorial.english.app.service.ContentService",
            "self.tutorial.english.app.service.KeyboardService",
            "self.tutorial.english.app.service.EventService",
            "self.tutorial.english.app.service.NetworkService",
            "self.tutorial.english.app.service.PreferenceService",
            "self.tutorial.english.app.service.DatabaseService",
            "self.tutorial.english.app.service.ViewerService",
            "self.tutorial.english.app.service.MarketService",
            "self.tutorial.english.app.service.FileSystemService",
            "self.tutorial.english.app.service.MediaService",
            "self.tutorial.english.app.service.DownloadService",
            "self.tutorial.english.app.service.AudioService",
            "self.tutorial.english.app.service.DictionaryService",
            // the design library's queue of snackbars: one left showing would hold back the next
            "android.support.design.widget.SnackbarManager",
    };

    /**
     * Runs the main looper (and its clock) until the condition holds, letting background tasks work.
     */
    protected static void waitUntil(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                if (condition.call()) return;
                Thread.sleep(10);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in " + timeoutMs + " ms");
    }

    /**
     * Lets the main looper and the background tasks run for the given time.
     */
    protected static void runFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try { Thread.sleep(10); } catch (InterruptedException ignored) {}
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the launcher activity as the system does and waits until its loader has finished and
     * the main screen shows.
     */
    protected static MainActivity startMain() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.content_holder).getVisibility() == View.VISIBLE;
            }
        }, 60000);
        return activity;
    }

    /**
     * Options → "Обновить": the update screen runs the server update and finishes.
     */
    protected static UpdateActivity runUpdate() {
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        options.findViewById(R.id.button_update).performClick();
        Intent toUpdate = shadowOf(options).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), toUpdate.getComponent().getClassName());
        final UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, toUpdate).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return update.isFinishing();
            }
        }, 30000);
        return update;
    }

    /**
     * Waits for the next activity that from starts and returns its intent.
     */
    protected static Intent nextStarted(final Activity from, long timeoutMs) {
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        }, timeoutMs);
        return started[0];
    }

    /**
     * Texts of the TextViews with the given id under root, in layout order.
     */
    protected static List<String> texts(View root, int id) {
        List<String> result = new ArrayList<>();
        collect(root, id, result);
        return result;
    }

    private static void collect(View view, int id, List<String> result) {
        if (view.getId() == id && view instanceof TextView) result.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, result);
        }
    }
}
