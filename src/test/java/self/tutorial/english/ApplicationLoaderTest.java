/*
 * Runs ApplicationLoader with stand-alone steps whose doInBackground writes its name to a shared
 * log and whose result chooses success or failure, while the loader callback logs end, error or
 * restart. Each test waits for the final entry, then compares the whole log with the exact
 * sequence expected.
 */
package self.tutorial.english;

import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import self.tutorial.english.app.interfaces.IApplicationLoaderCallback;
import self.tutorial.english.app.task.loader.ApplicationLoaderTask;

import static org.junit.Assert.assertEquals;

/**
 * ApplicationLoader, the queue under every start and update: its steps run one after another to
 * the end, and the first failing step stops the queue and is reported.
 */
public class ApplicationLoaderTest extends AppTest {

    /**
     * Synchronized because steps append from their background threads while the callback appends
     * on the main looper.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    @Test
    public void runsEveryStepInOrderThenEnds() {
        start(new Step("services", true), new Step("database", true), new Step("update", true));

        waitUntil(logHas("end"), 10000);
        // Keeps the looper going after "end" so a late step or a second callback would land in the
        // log and fail the exact comparison.
        runFor(500);
        assertEquals(Arrays.asList("services", "database", "update", "end"), log);
    }

    @Test
    public void firstFailureStopsTheQueueAndIsReported() {
        start(new Step("services", true), new Step("database", false), new Step("update", true));

        waitUntil(logHas("error: database failed"), 10000);
        runFor(500);
        // "update" is absent: after "database" returns false, no later step runs and "end" is
        // never called.
        assertEquals(Arrays.asList("services", "database", "error: database failed"), log);
    }

    private void start(ApplicationLoaderTask... steps) {
        ApplicationLoader.get().create(new IApplicationLoaderCallback() {
            @Override
            public void error(String error) {
                log.add("error: " + error);
            }

            @Override
            public void end() {
                log.add("end");
            }

            @Override
            public void restart() {
                log.add("restart");
            }
        }, new FrameLayout(RuntimeEnvironment.getApplication())).addTasks(steps).start();
    }

    private Callable<Boolean> logHas(final String entry) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return log.contains(entry);
            }
        };
    }

    /** A hidden loader step that notes its run and succeeds or fails with "<name> failed". */
    private class Step extends ApplicationLoaderTask {
        private final String name;
        private final boolean ok;

        Step(String name, boolean ok) {
            this.name = name;
            this.ok = ok;
            visual = false;
            // The loader reports this text, so the failing "database" step produces "error:
            // database failed".
            error = name + " failed";
        }

        @Override
        protected Boolean doInBackground(Object... args) {
            log.add(name);
            return ok;
        }
    }
}
