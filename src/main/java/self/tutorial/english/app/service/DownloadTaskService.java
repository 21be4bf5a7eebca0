/*
 * Keeps one DownloadTask per callback task id and starts new tasks on the shared thread pool, so
 * several downloads can run at once. A fresh callback for an id whose task is still running takes
 * over that task. An entry leaves the map only through remove or cancel; a finished task stays
 * registered until then, and exist keeps reporting it.
 */
package self.tutorial.english.app.service;

import android.os.AsyncTask;

import java.util.HashMap;

import self.tutorial.english.app.interfaces.IDownloadCallback;
import self.tutorial.english.app.task.DownloadTask;

public class DownloadTaskService {

    private static DownloadTaskService instance;

    private HashMap<String, DownloadTask > tasks = new HashMap<String, DownloadTask >();

    private DownloadTaskService(){
    }

    public static DownloadTaskService get(){
        if( instance== null )
            instance = new DownloadTaskService();

        return instance;
    }

    public boolean exist( IDownloadCallback task ){
        return exist( task.getTaskId() );
    }

    public boolean exist( String key ){
        return tasks.containsKey( key );
    }

    public void create( DownloadTask task ){
        // If a task with this id exists and has not finished, only its callback is swapped for the
        // new one and the passed task is never started. Otherwise the passed task starts and
        // replaces any finished entry under that id.
        if( tasks.containsKey( task.getCallback().getTaskId() ) && tasks.get( task.getCallback().getTaskId() ).getStatus() != AsyncTask.Status.FINISHED )
            tasks.get( task.getCallback().getTaskId() ).setCallback( task.getCallback() );
        else {
            task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            tasks.put(task.getCallback().getTaskId(), task);
        }
    }

    public void create( IDownloadCallback callback ){
        if( tasks.containsKey( callback.getTaskId() ) && tasks.get( callback.getTaskId() ).getStatus() != AsyncTask.Status.FINISHED )
            tasks.get( callback.getTaskId() ).setCallback( callback );
        else {
            DownloadTask task = new DownloadTask( callback );
            task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            tasks.put(callback.getTaskId(), task );
        }
    }

    public void remove( DownloadTask task ){
        if( tasks.containsKey( task.getCallback().getTaskId() ) )
            tasks.remove( task.getCallback().getTaskId() );
    }

    public void cancel( DownloadTask task ){
        if( tasks.containsKey( task.getCallback().getTaskId() ) ){
            // cancel(true) may interrupt the running task, and the entry is then removed from the
            // map.
            tasks.get( task.getCallback().getTaskId() ).cancel( true );
            remove( task );
        }
    }

}
