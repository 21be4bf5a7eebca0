/*
 * Runs the application update screen. After a short delay it starts the shared ApplicationLoader
 * with a server test followed by updates of loaded content, defaults, payments and media, and it
 * receives the loader's callbacks. When the loader calls end, the screen closes and MainActivity
 * opens; restart cancels the running chain and queues it again.
 */
package self.tutorial.english;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import self.tutorial.english.app.interfaces.IApplicationLoaderCallback;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.task.loader.ServerTestTask;
import self.tutorial.english.app.task.loader.UpdateDefaultTask;
import self.tutorial.english.app.task.loader.UpdateLoadedTask;
import self.tutorial.english.app.task.loader.UpdateMediaTask;
import self.tutorial.english.app.task.loader.UpdatePaymentsTask;

public class UpdateActivity extends ActivityOwner implements IApplicationLoaderCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        title = getResources().getString(R.string.app_update);

        ContextService.get().setActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is ignored while the loader is busy, so a second chain is not started on
        // top of the first.
        if (isWorking()) return;
        init();
    }

    /**
     * Back presses do nothing, so this screen is left only through end.
     */
    @Override
    public void onBackPressed() {}

    /**
     * Loader errors are not shown on this screen.
     */
    @Override
    public void error(String text) {}

    @Override
    public boolean isWorking() {
        return ApplicationLoader.get().isWorking();
    }

    @Override
    protected void init() {
        super.init();
        if (isWorking()) return;

        // The chain is created 500 ms after init, through a Handler on the thread that called
        // init, with the tasks passed in the listed order.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ApplicationLoader.get().create(UpdateActivity.this, (ViewGroup) findViewById(R.id.loader_holder)).addTasks(
                        new ServerTestTask(),
                        new UpdateLoadedTask(),
                        new UpdateDefaultTask(false),
                        new UpdatePaymentsTask(),
                        new UpdateMediaTask()
                ).start();
            }
        }, 500);
    }

    @Override
    public void end() {
        // The activity finishes first, and MainActivity is then started from whichever activity
        // ContextService currently holds.
        finish();

        // start main activity
        Intent intent = new Intent(ContextService.get().getActivity(), MainActivity.class);
        ContextService.get().getActivity().startActivity(intent);
    }

    @Override
    public void restart() {
        // Cancelling must come before init, because init returns early while the loader still
        // reports that it is working.
        ApplicationLoader.get().cancel(); // cancel current update task and start again
        init();
    }
}
