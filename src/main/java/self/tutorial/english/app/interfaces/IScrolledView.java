/*
 * Exposes a view's ScrollView holder together with its container View, so callers can reach both
 * for scrolling.
 */
package self.tutorial.english.app.interfaces;

import android.view.View;
import android.widget.ScrollView;

/**
 * Extended by IDrawerMenu.
 */
public interface IScrolledView {

	ScrollView getViewHolder();
	View getContainer();
	
}
