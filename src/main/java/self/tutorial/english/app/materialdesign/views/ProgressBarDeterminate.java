/*
 * Sets a horizontal ProgressBar to determinate mode once, at inflation from a layout, since it has
 * no other constructor.
 */
package self.tutorial.english.app.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar for percentages (0..100).
 */
public class ProgressBarDeterminate extends ProgressBar {

    public ProgressBarDeterminate(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        // With max 100, setProgress(45) fills 45 percent of the track.
        setMax(100);
    }
}
