/*
 * Binds a preference key to a check box inside the inflated option layout. The box shows the
 * stored Boolean when one exists, and each user click writes the box's new state back through
 * save.
 */
package self.tutorial.english.app.viewmodel.option;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import self.tutorial.english.R;
import self.tutorial.english.app.service.PreferenceService;

public class CheckableOption extends Option
{

    /**
     * The default constructor
     */
    public CheckableOption(Context context, AttributeSet attributes)
    {
        super(context, attributes);
    }

    /**
     * The constructor with explicit style
     */
    public CheckableOption(Context context, AttributeSet attributes, int style)
    {
        super(context, attributes, style);
    }


    /**
     * Set up view
     * @param view        {@link View}
     */
    protected void tuneView(View view)
    {
        super.tuneView(view); 
        // The check box is hidden when no name attribute was given, matching how Option hides the
        // name label.
        view.findViewById(R.id.check).setVisibility(name == null ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.check).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View sender)
            {
                // The sender is the check box itself, and its state after the click is what gets
                // stored.
                boolean isChecked = ((CheckBox)sender).isChecked();
                CheckableOption.this.save(isChecked);
            }
        });
        CheckableOption.this.update(view);
    }
    
    /**
     * Updates all views according to current preferences
     * @param view {@link View}
     */
    protected void update(View view)
    {
        // With no stored value the box keeps its layout default instead of being forced unchecked.
        if(PreferenceService.get().getBoolean(key) != null)
        {
            ((CheckBox)view.findViewById(R.id.check)).setChecked(PreferenceService.get().getBoolean(key));            
        }
    }

}
