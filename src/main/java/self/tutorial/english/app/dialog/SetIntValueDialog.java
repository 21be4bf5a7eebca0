/*
 * Lets the user pick an integer with a NumberPicker whose range and start value come from the
 * callback, then returns the picked value through operationAccept or reports operationCancel. The
 * caller's layout replaces the default one. prepareView configures the picker and forces its text
 * to black, and show stops MediaService playback first.
 */
package self.tutorial.english.app.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IDialogSetIntValueCallback;
import self.tutorial.english.app.materialdesign.widgets.Dialog;
import self.tutorial.english.app.service.MediaService;

/**
 * Диалог ввода целочисленного значения
 */
public class SetIntValueDialog extends Dialog {

    private IDialogSetIntValueCallback callback;
    private NumberPicker picker;

    /**
     * Конструктор, создающий диалог
     * @param context           контекст окружения
     * @param header            заголовок окна диалога
     * @param pickerLayout      лейаут инициализации контрола
     * @param callback          метод, вызываемый при завершении диалога
     */
    public SetIntValueDialog(Context context, String header, int pickerLayout, IDialogSetIntValueCallback callback) {

        super(context, header, "");
        this.callback = callback;
        // The supplied layout must contain a NumberPicker with id value, because prepareView casts
        // it and uses it without a null check.
        this.layoutResourceId = pickerLayout;

    }
    @Override
    protected void prepareView() {

        super.prepareView();
        addCancelButton("Отмена");
        setOnAcceptButtonClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Reads the picker's value at click time, which always lies within the range the
                // callback set.
                callback.operationAccept(picker.getValue());
            }
        });
        setOnCancelButtonClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                callback.operationCancel();
            }
        });

        picker = (NumberPicker) findViewById(R.id.value);
        // Min and max are set before setValue, so the start value is checked against the
        // callback's range.
        picker.setMinValue(callback.getMinValue());
        picker.setMaxValue(callback.getMaxValue());
        // With wrapping off, setValue clamps instead of wrapping; with min 1, max 10 and a start
        // value of 15 the picker shows 10, and scrolling stops at both ends.
        picker.setWrapSelectorWheel(false);
        picker.setValue(callback.getValue());

        hackNumberPickerTextColorToBlack();
    }

    /**
     * Applies black text to every TextView found anywhere under the picker's child views.
     */
    private void hackNumberPickerTextColorToBlack() {
        setTextColorBlack(picker);
    }

    /**
     * Walks the view tree depth first: a ViewGroup child is searched recursively, a TextView child
     * is recoloured to opaque black (ARGB 0xFF000000), and any other view is skipped.
     */
    private static void setTextColorBlack(ViewGroup itemViews) {

        int childCount = itemViews.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View view = itemViews.getChildAt(i);

            if (view instanceof ViewGroup) {
                // Рекурсивно проходим по дочерним элементам
                setTextColorBlack((ViewGroup) view);
            } else if (view instanceof TextView) {
                // Устанавливаем цвет текста дочерних элементов
                ((TextView) view).setTextColor(0xFF000000);
            }
        }
    }

    @Override
    protected void prepareButtons() {

        super.prepareButtons();
        buttonCancel.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {

        MediaService.get().stop(true);  //Остановим воспроизведение
        super.show();
    }
}
