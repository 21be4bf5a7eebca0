/*
 * Asks the user to confirm or cancel a finished operation and passes each button press to an
 * IOperationCompletedDialogCallback; show stops MediaService playback first, and the back key is
 * ignored.
 */
package self.tutorial.english.app.dialog;

import android.content.Context;
import android.view.View;

import self.tutorial.english.app.interfaces.IOperationCompletedDialogCallback;
import self.tutorial.english.app.materialdesign.widgets.Dialog;
import self.tutorial.english.app.service.MediaService;

/**
 * Диалог завершения выполнения операции
 */
public class OperationCompletedDialog extends Dialog {

    private IOperationCompletedDialogCallback callback;

    /**
     * Конструктор, создающий диалог
     * @param context   контекст окружения
     * @param header    заголовок окна диалога
     * @param message   сообщение диалога
     * @param callback  метод, вызываемый при завершении диалога
     */
    public OperationCompletedDialog(Context context, String header, String message, IOperationCompletedDialogCallback callback) {

        super(context, header, message);
        this.callback = callback;
        // Added in the constructor, ahead of prepareButtons, which then makes buttonCancel
        // visible.
        addCancelButton("Отмена");

    }

    @Override
    protected void prepareView() {

        super.prepareView();
        setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is used without a null check, so the caller must always pass one.
                callback.operationAccept();

            }
        });
        setOnCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.operationCancel();
            }
        });
    }

    @Override
    protected void prepareButtons() {

        super.prepareButtons();
        buttonCancel.setVisibility(View.VISIBLE);

    }

    @Override
    public void show() {

        MediaService.get().stop(true);
        super.show();

    }

    /**
     * Left empty so the back key does not close the dialog; the user has to answer with one of the
     * buttons.
     */
    @Override
    public void onBackPressed() {
    }

}
