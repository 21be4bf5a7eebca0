package self.tutorial.english.app.viewmodel.option;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.service.AlertService;
import self.tutorial.english.app.service.PreferenceService;
import self.tutorial.english.app.service.ViewerService;

/**
 * Base for preference-bound rows. The row view is inflated and added while the constructor is
 * still running, through parseAttributes.
 */
public abstract class Option extends LinearLayout
{
    /**
     * Reference to layout resource id according to the option
     */
    protected int resource;

    /**
     * Preference key
     */
    protected String key;

    /**
     * Name of the option
     */
    protected String name = "";

    /**
     * Description of the option
     */
    protected String description = "";

    /**
     *  True if viewer must perform update event
     */
    protected boolean viewerUpdater;


    /**
     * The default constructor for the view
     */
    public Option(Context context, AttributeSet attributes)
    {
        super(context, attributes);
        // This runs inside the constructor, before subclass field initializers. A subclass field
        // read in tuneView must have no initializer, or its value is reset afterwards.
        parseAttributes(context, attributes);
    }

    /**
     * The constructor with defined style
     */
    public Option(Context context, AttributeSet attributes, int style)
    {
        super(context, attributes);
        parseAttributes(context, attributes);
    }

    /**
     * Parse all related attributes
     * @param context     {@link Context}
     * @param attributes  {@link AttributeSet}
     */
    protected void parseAttributes(Context context, AttributeSet attributes)
    {
        TypedArray a = context.obtainStyledAttributes(attributes, R.styleable.Option, 0, 0);
        // Each index is a position in R.styleable.Option and must follow that array's order. A
        // missing layout gives -1, and inflating -1 fails.
        resource = a.getResourceId(R.styleable.Option_optLayout, -1);
        // getString returns null for an absent attribute, which replaces the "" default. In
        // tuneView, null hides the name and help views.
        name = a.getString(R.styleable.Option_optName);
        description = a.getString(R.styleable.Option_optDescription);
        key = a.getString(R.styleable.Option_optKey);
        viewerUpdater = a.getBoolean(R.styleable.Option_optViewerUpdate, false);
        a.recycle();
        // Inflation happens last, because tuneView reads every field set above.
        instantiateView(context);
    }

    /**
     * Creates new {@link View} and add it to current layout
     * @param context {@link Context}
     */
    protected void instantiateView(Context context)
    {
        // The view is inflated without attaching it, so tuneView can set it up before addView puts
        // it in the layout.
        View view = LayoutInflater.from(context).inflate(resource, this, false);
        tuneView(view); 
        addView(view);
    }

    /**
     * Set up view
     * @param view        {@link View}
     */
    protected void tuneView(View view)
    {
        view.findViewById(R.id.name).setVisibility(name == null ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.help).setVisibility(description == null ? View.GONE : View.VISIBLE);
        ((TextView)view.findViewById(R.id.name)).setText(name);
        // A help listener is added only when a description exists. Without one, the help view
        // stays hidden and inert.
        if(description != null)
        {
            view.findViewById(R.id.help).setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View sender)
                {
                    AlertService.showNotificationDialog(ENDialogType.INFO, description);
                }
                
            });            
        }
    }
    
    /**
     * Apply value in preference manager by key and call refreshment of viewer
     * if needed 
     * @param value {@link Object}
     */
    protected void save(Object value)
    {
        PreferenceService.get().save(key, value);
        if(viewerUpdater)
        {
            // The viewer refresh is only queued, after the value is stored, so the refresh reads
            // the new value.
            ViewerService.get().addRefreshTask();
        }
    }
    
    /**
     * Updates all views according to current preferences
     * @param view {@link View}
     */
    protected abstract void update(View view);

}
