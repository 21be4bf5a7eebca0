/*
 * Base class for the startup steps, each run as an AsyncTask whose subclass supplies
 * doInBackground and may set title, postDelay, visual or viewResourceId in its constructor. When
 * visual is true, addView inflates a status row into the container passed to setContainer, so
 * setContainer must come first. The row shows the title, a running progress bar and an icon in the
 * inactive colour. onPostExecute hides the progress bar and tints the icon for success or error.
 * After postDelay milliseconds it passes the task and its result to ApplicationLoader.success.
 */
package self.tutorial.english.app.task.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import self.tutorial.english.ApplicationLoader;
import self.tutorial.english.R;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;

public abstract class ApplicationLoaderTask extends AsyncTask<Object, Integer, Boolean>
{
    protected String title;
    protected String error;
    protected ViewGroup container;
    protected View view;

    /**
     * When false, addView adds nothing and view stays null, so onPostExecute skips the row and
     * only reports.
     */
    protected boolean visual = true;
    /**
     * Milliseconds between finishing and reporting to ApplicationLoader; subclasses set values
     * from 10 to 500.
     */
    protected int postDelay = 200;
    protected int viewResourceId = R.layout.application_loader_item_default;

    public void setContainer(ViewGroup container)
    {
        this.container = container;
    }

    public void addView()
    {
        if(visual)
        {
            Context activity = ContextService.get().getActivity();

            view = LayoutInflater.from(activity).inflate(viewResourceId, container, false);
            // The row carries its owning task as its tag, so code holding the view can get back to
            // the task.
            view.setTag(this);

            ((TextView)view.findViewById(R.id.loader_title)).setText(title);
            ((ProgressBar)view.findViewById(R.id.loader_progress)).setVisibility(View.VISIBLE);
            ((TintImageButton)view.findViewById(R.id.loader_completed)).changeColorFilter(activity.getResources().getColor(R.color.text_color_accent_inactive));

            // A null container throws here, so a visual task needs setContainer before addView.
            container.addView(view);
        }
    }

    public boolean isVisual()
    {
        return visual;
    }

    public String getError()
    {
        return error;
    }

    @Override
    protected void onPostExecute(final Boolean completed)
    {
        super.onPostExecute(completed);

        // The view is null for non-visual tasks and for tasks whose addView never ran; these still
        // report below.
        if(view != null)
        {
            Context activity = ContextService.get().getActivity();

            view.findViewById(R.id.loader_progress).setVisibility(View.INVISIBLE);

            if(completed)
                ((TintImageButton)view.findViewById(R.id.loader_completed)).changeColorFilter(activity.getResources().getColor(R.color.progress_color_accent_success));
            else
                ((TintImageButton)view.findViewById(R.id.loader_completed)).changeColorFilter(activity.getResources().getColor(R.color.progress_color_accent_error));
        }

        // onPostExecute runs on the main thread, so this Handler posts there too; with the default
        // 200 the report follows the final tint by 200 ms.
        new Handler().postDelayed(
            new Runnable()
            {
                @Override
                public void run()
                {
                    ApplicationLoader.get().success(ApplicationLoaderTask.this, completed);
                }
            },
        postDelay);
    }

}
