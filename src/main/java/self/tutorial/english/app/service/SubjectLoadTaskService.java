/*
 * Keeps one UpdateSubjectTask per callback task id, so a running subject load can be reattached to
 * a new callback instead of being restarted. Only the task most recently requested through create
 * delivers its result, and every other task is muted. Tasks leave the map through remove or
 * cancel.
 */
package self.tutorial.english.app.service;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import self.tutorial.english.app.interfaces.ISubjectLoadCallback;
import self.tutorial.english.app.task.loader.UpdateSubjectTask;

public class SubjectLoadTaskService {
    private static SubjectLoadTaskService instance;
    private HashMap<String, UpdateSubjectTask> tasks;

    private SubjectLoadTaskService() {
        tasks = new HashMap<>();
    }

    public static SubjectLoadTaskService get() {
        if (instance == null)
            instance = new SubjectLoadTaskService();

        return instance;
    }

    public boolean exist(ISubjectLoadCallback callback) {
        return exist(callback.getTaskId());
    }

    public boolean exist(String taskId) {
        return tasks.containsKey(taskId);
    }

    public void create(ISubjectLoadCallback callback) {
        // Every existing task is muted first, so older requests no longer deliver results to their
        // callbacks.
        if (tasks.size() > 0) {
            for (Map.Entry<String, UpdateSubjectTask> task : tasks.entrySet()) {
                task.getValue().setNeedResultToCallback(false);
            }
        }

        // A pending or running task with the same id is reused: it gets the new callback and its
        // result delivery is switched back on. A finished one is replaced by a fresh task.
        if (tasks.containsKey(callback.getTaskId()) && tasks.get(callback.getTaskId()).getStatus() != AsyncTask.Status.FINISHED) {
            UpdateSubjectTask task = tasks.get(callback.getTaskId());
            task.setCallback(callback);
            task.setNeedResultToCallback(true);
        } else {
            UpdateSubjectTask task = new UpdateSubjectTask(callback);
            // The thread pool executor lets several loads run in parallel rather than one after
            // another.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            tasks.put(callback.getTaskId(), task);
        }

    }

    public void remove(UpdateSubjectTask task) {
        if (tasks.containsKey(task.getCallback().getTaskId())) {
            tasks.remove(task.getCallback().getTaskId());
        }
    }

    /**
     * The task stored under the callback's id is the one cancelled, with interruption allowed, and
     * this may differ from the passed object if create has replaced it; its entry is then removed.
     */
    public void cancel(UpdateSubjectTask task) {
        if (tasks.containsKey(task.getCallback().getTaskId())) {
            tasks.get(task.getCallback().getTaskId()).cancel(true);

            remove(task);
        }
    }
}
