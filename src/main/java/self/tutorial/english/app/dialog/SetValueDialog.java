package self.tutorial.english.app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IDialogSetValueCallback;
import self.tutorial.english.app.materialdesign.widgets.Dialog;
import self.tutorial.english.app.service.MediaService;

/**
 * Диалог ввода пользовательского значения
 */
public class SetValueDialog extends Dialog {

    private IDialogSetValueCallback callback;
    private EditText inputView;

    /**
     * Конструктор, создающий диалог
     * @param context           контекст окружения
     * @param header            заголовок окна диалога
     * @param inputLayout       лейаут инициализации контрола
     * @param callback          метод, вызываемый при завершении диалога
     */
    public SetValueDialog (Context context, String header, int inputLayout, IDialogSetValueCallback callback) {

        super (context, header,"");
        this.callback = callback;
        // inputLayout must contain an EditText with id value, because prepareView casts it without a null
        // check.
        this.layoutResourceId = inputLayout;
    }

    @Override
    protected void prepareView() {

        super.prepareView();
        addCancelButton("Отмена");
        setOnAcceptButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a truly empty field falls back to the default value. Whitespace such as "
                // " is passed through as typed.
                callback.operationAccept(SetValueDialog.this.inputView.getText().toString().isEmpty() ?
                        callback.getDefaultValue() : SetValueDialog.this.inputView.getText().toString());
            }
        });

        setOnCancelButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.operationCancel();
            }
        });

        this.inputView = (EditText) SetValueDialog.this.findViewById(R.id.value);
        // The field is prefilled with the default, so accepting unchanged input and accepting an
        // empty field give the same result.
        this.inputView.setText(callback.getDefaultValue());
    }

    @Override
    protected void prepareButtons() {

        super.prepareButtons();
        // The cancel button is shown explicitly after the base button setup.
        buttonCancel.setVisibility(View.VISIBLE);

    }

    @Override
    public void show() {

        MediaService.get().stop(true);  //Остановим воспроизведение
        super.show();

    }

}
