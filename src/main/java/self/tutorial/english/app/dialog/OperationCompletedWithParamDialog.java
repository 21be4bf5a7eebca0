/*
 * Asks the user to confirm an operation and offers one extra option as a checkbox labelled with
 * the parameter name. Accept passes the checkbox state to the callback, and cancel reports
 * operationCancel. prepareView builds the checkbox into paramsHolderView, and show stops
 * MediaService playback before the window appears.
 */
package self.tutorial.english.app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IOperationCompletedDialogWithParamCallback;
import self.tutorial.english.app.materialdesign.widgets.Dialog;
import self.tutorial.english.app.service.MediaService;

/**
 * Диалог для определения необходимости выполнения дополнительного параметра
 */
public class OperationCompletedWithParamDialog extends Dialog {

    private IOperationCompletedDialogWithParamCallback callback;
    /**
     * Label shown next to the checkbox.
     */
    private String paramText;
    /**
     * Created in prepareView after the accept listener is registered; the listener reads it only
     * when clicked, so the checkbox exists by that time.
     */
    private CheckBox result;

    /**
     * Конструктор, создающий диалог
     * @param context   контекст окружения
     * @param header    заголовок окна диалога
     * @param message   сообщение диалога
     * @param param     наименование параметра
     * @param callback  метод, вызываемый при завершении диалога
     */
    public OperationCompletedWithParamDialog(Context context, String header, String message, String param,
                                             IOperationCompletedDialogWithParamCallback callback) {

        super(context, header, message);
        this.callback = callback;
        this.paramText = param;

    }
    @Override
    protected void prepareView() {

        super.prepareView();
        addCancelButton("Отмена");
        setOnAcceptButtonClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Passes true only if the user ticked the box; a dialog accepted without touching
                // the box gives false.
                callback.operationAccept(result.isChecked());

            }
        });
        setOnCancelButtonClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                callback.operationCancel();

            }
        });
        // Inflated against paramsHolderView without attaching, so it gets that holder's layout
        // params, and is then added by addView below.
        result = (CheckBox) getLayoutInflater().inflate(R.layout.checkbox, paramsHolderView, false);
        result.setText(paramText);
        // Starts unchecked each time the view is prepared, so the user has to opt in to the extra
        // option.
        result.setChecked(false);
        paramsHolderView.addView(result);

    }

    @Override
    protected void prepareButtons() {

        super.prepareButtons();
        buttonCancel.setVisibility(View.VISIBLE);

    }

    @Override
    public void show() {

        MediaService.get().stop(true);   //Остановим воспроизведение
        super.show();

    }


}
