package self.tutorial.english.app.materialdesign.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;

import self.tutorial.english.R;

/**
 * Modal dialog with a title and a spinning progress bar tinted with a colour resource. It cannot
 * be cancelled by the user; the caller closes it with dismiss().
 */
public class ProgressDialog extends Dialog {

    private int colorRes;

    /**
     * @param context   контекст окружения
     * @param title     заголовок окна диалога
     * @param colorRes  id ресурса цвета индикатора
     */
    public ProgressDialog(Context context, String title, int colorRes) {
        super(context, title);
        this.colorRes = colorRes;
        layoutResourceId = R.layout.dialog_progress;
        // Neither back nor a tap outside the card closes it.
        setCancelable(false);
        setDismissOnBackViewClick(false);
    }

    @Override
    protected void prepareView() {
        super.prepareView();
        ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
        progress.getIndeterminateDrawable().mutate()
                .setColorFilter(context.getResources().getColor(colorRes), PorterDuff.Mode.SRC_IN);
    }
}
