/*
 * Serves as the base RelativeLayout for content widgets: subclasses supply init, which show calls
 * after making the view visible. hide hides the view and removes all its children, so a later show
 * relies on init to rebuild them.
 */
package self.tutorial.english.app.viewmodel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class WidgetOwner extends RelativeLayout  {


    public WidgetOwner(Context context) {
        super(context);
    }

    public WidgetOwner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void init();

    public void show() {
        setVisibility(VISIBLE);
        init();
    }

    public void hide() {
        setVisibility(GONE);
        removeAllViews();
    }

    public void setVisible(boolean isView) {
        if(isView){
            show();
        }else {
            hide();
        }
    }

    /**
     * Visible means VISIBLE and attached to a parent.
     */
    public boolean isVisible() {
        return getVisibility() == VISIBLE && getParent() != null;
    }
}
