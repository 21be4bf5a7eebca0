/*
 * Runs a chain of loader tasks one after another for the startup screen and reports the outcome to
 * a callback. create cancels any previous run and clears the container, addTasks binds tasks to
 * that container, and start shows the visual tasks and launches the first. Each task is expected
 * to call success, which either launches the next task after a 300 ms delay or ends the chain. A
 * single shared instance holds the task list, the current task and whether the last step
 * succeeded.
 */
package self.tutorial.english;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import self.tutorial.english.app.interfaces.IApplicationLoaderCallback;
import self.tutorial.english.app.task.loader.ApplicationLoaderTask;
import self.tutorial.english.app.task.loader.UpdateAdvertTask;

public class ApplicationLoader {

    private static ApplicationLoader instance;

    private ApplicationLoader() {}

    public static ApplicationLoader get() {
        if (instance == null) {
            instance = new ApplicationLoader();
        }
        return instance;
    }

    private IApplicationLoaderCallback callback;

    private ViewGroup container;

    private List<ApplicationLoaderTask> tasks = new ArrayList<>();
    private ApplicationLoaderTask currentTask;
    private boolean lastSuccess = true;

    /**
     * Returns the shared instance so calls can be chained: create(...).addTasks(...).start().
     */
    public ApplicationLoader create(IApplicationLoaderCallback callback, ViewGroup container) {
        reset();
        this.callback = callback;
        this.container = container;
        container.removeAllViews();
        this.tasks.clear();
        this.lastSuccess = true;
        this.currentTask = null;
        return instance;
    }

    public ApplicationLoader addTasks(ApplicationLoaderTask ... tasks) {
        for (ApplicationLoaderTask task : tasks) {
            task.setContainer(this.container);
            this.tasks.add(task);
        }
        return instance;
    }

    public void reset() {
        for (ApplicationLoaderTask task : this.tasks) {
            // cancel(false) lets a running task finish its background work without interrupting
            // it; failures while cancelling are ignored.
            try {task.cancel(false);} catch (Exception ignored) {}
        }
        if (container != null) {
            container.removeAllViews();
        }
        this.tasks.clear();
    }

    public void start() {
        // Fired separately from the chain, so its result does not reach the callback.
        new UpdateAdvertTask().execute();
        for (ApplicationLoaderTask task : this.tasks) {
            if (task.isVisual()) {
                task.addView();
            }
        }
        next();
    }

    private void next() {
        if (this.lastSuccess) {
            // Example with two tasks: no current task gives -1, which becomes 0 and runs the
            // first; once it succeeds, index 0 is not the last (1), so the second runs; after
            // that, index 1 equals size-1 and end() reports completion. An empty list gives -1 ==
            // -1 and ends at once.
            int i = this.currentTask == null ? -1 : this.tasks.indexOf(this.currentTask);
            if (i == this.tasks.size() - 1) {
                end();
            }
            else {
                i++;
                currentTask = this.tasks.get(i);
                // Handler() binds to the calling thread's looper, so next() must run on a thread
                // that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }, 300);
            }
        }
    }

    public void success(ApplicationLoaderTask task, boolean next) {
        // Passing false stops the chain: end() then reports the current task's error to the
        // callback.
        this.lastSuccess = next;
        if (!next || this.tasks.indexOf(task) == this.tasks.size()){
            end();
        }
        else {
            next();
        }
    }

    public void restart() {
        this.callback.restart();
    }

    private void end() {
        if (!lastSuccess) {
            this.callback.error(this.currentTask.getError());
        }
        else {
            this.container.removeAllViews();
            this.callback.end();
        }
    }

    public void finish() {
        // Ends as a success without checking lastSuccess.
        this.container.removeAllViews();
        this.callback.end();
    }

    public void cancel() {
        for (ApplicationLoaderTask task : this.tasks) {
            task.cancel(false);
        }
        this.tasks.clear();
    }

    public boolean isWorking() {
        for (ApplicationLoaderTask task : this.tasks) {
            if (task.isVisual() && task.getStatus() == AsyncTask.Status.RUNNING) return true;
        }
        return false;
    }

}
