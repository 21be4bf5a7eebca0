/*
 * Shows a preference as a spinner filled from the string array named by the optEntries attribute.
 * It preselects the stored integer position and saves the position chosen later. The array id must
 * be read before the base class builds the view, because Option's constructor runs
 * parseAttributes, which inflates the layout and calls tuneView.
 */
package self.tutorial.english.app.viewmodel.option;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import self.tutorial.english.R;
import self.tutorial.english.app.service.PreferenceService;

public class SelectableOption extends Option
{
    /**
     * Id of related string array  
     */
    protected int entriesId;

    /**
     * The default constructor
     */
    public SelectableOption(Context context, AttributeSet attributes)
    {
        super(context, attributes);
    }

    /**
     * The constructor with explicit style
     */
    public SelectableOption(Context context, AttributeSet attributes, int style)
    {
        super(context, attributes, style);
    }

    /**
     * Parses all required attributes
     * @param context     {@link Context}
     * @param attributes  {@link AttributeSet}
     */
    @Override
    protected void parseAttributes(Context context, AttributeSet attributes)
    {
        // This runs inside Option's constructor, before any field initializer of this class, so
        // entriesId must not get an initializer or it would be reset after the view is built.
        TypedArray a = context.obtainStyledAttributes(attributes, R.styleable.Option, 0, 0);
        entriesId = a.getResourceId(R.styleable.Option_optEntries, 0);
        a.recycle();
        // Called last because it inflates the view, and tuneView below needs entriesId already
        // set.
        super.parseAttributes(context, attributes);
    }

    /**
     * Set up view
     * @param view        {@link View}
     */
    protected void tuneView(View view)
    {
        super.tuneView(view);
        String[] data = getContext().getResources().getStringArray(entriesId);
        for(int i = 0; i < data.length; i++)
        {
            // Each entry is rewritten in place: every "l--" becomes "<--" and every "--r" becomes
            // "-->", so "l--a" shows as "<--a".
            data[i] = data[i].replaceAll("l--", "<--").replaceAll("--r", "-->");
        }
        final Spinner spinner = ((Spinner)view.findViewById(R.id.spinner));
        spinner.setAdapter(new ArrayAdapter<String>(view.getContext(), R.layout.option_spinner_item, data));    
        // The stored position is applied before any selection listener exists.
        update(view);
        // The listener is registered 100 ms later through a handler on this thread, so only
        // selection events dispatched after that point reach save.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {                
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> view, View sender, int position, long id)
                    {
                        // The stored value is the zero-based position, the same number update
                        // reads back with getInteger.
                        SelectableOption.this.save(view.getSelectedItemPosition());                
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {}
                });
            }
        }, 100);        
    }

    /**
     * Updates all views according to current preferences
     * @param view {@link View}
     */
    @Override
    protected void update(View view)
    {
        ((Spinner)view.findViewById(R.id.spinner)).setSelection(PreferenceService.get().getInteger(key));        
    }
}
