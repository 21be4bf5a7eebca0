/*
 * Dialog that adds a new translation to an existing dictionary word. The English field starts with
 * the word's text. Accept checks both fields and asks ContentService to insert the pair for the
 * word. On success it notifies the callback and closes; on failure it shows an error and the
 * dialog stays open. Cancel closes first and then calls operationCancel.
 */
package self.tutorial.english.app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.interfaces.IOperationCompletedDialogCallback;
import self.tutorial.english.app.materialdesign.widgets.Dialog;
import self.tutorial.english.app.model.dictionary.DictWord;
import self.tutorial.english.app.service.AlertService;
import self.tutorial.english.app.service.ContentService;

public class AddTranslateVariantToDictionaryDialog extends Dialog {

  /**
   * Word the translation is attached to; its text fills the English field.
   */
  private DictWord word;
  private EditText engView;
  private EditText rusView;
  private IOperationCompletedDialogCallback callback;

  public AddTranslateVariantToDictionaryDialog(Context context, String title, DictWord word, IOperationCompletedDialogCallback callback) {
    super(context, title, null);
    this.word = word;
    this.callback = callback;
    dismissOnAccept = false; // addWord closes the dialog only on success
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void prepareView() {
    // Fills the base class's backView and view fields from this layout.
    setContentView(R.layout.dialog_add_to_dictionary);
    backView = findViewById(R.id.dialog_rootView);
    view = (ViewGroup) findViewById(R.id.contentDialog);
    engView = (EditText) findViewById(R.id.eng);
    rusView = (EditText) findViewById(R.id.rus);
  }

  @Override
  protected void prepareContent() {
    super.prepareContent();
    engView.setText(word.getText());
  }

  private void addWord() {
    // Both fields must be non-blank after trimming; otherwise a warning is shown and the dialog
    // stays open.
    if (engView.getText().toString().trim().isEmpty() || rusView.getText().toString().trim().isEmpty()) {
      AlertService.showNotificationDialog(ENDialogType.WARNING, "Вы должны ввести все значения");
      return;
    }

    // Trimmed values are stored, and on success the callback fires before the dialog is dismissed.
    if (!ContentService.get().insertNewTranslateVariant(word, engView.getText().toString().trim(), rusView.getText().toString().trim())) {
      AlertService.showNotificationDialog(ENDialogType.ERROR,
                      "Не удалось добавить перевод слова в словарь");
    } else {

      AlertService.showNotificationDialog(ENDialogType.INFO, "Перевод слова успешно добавлен в словарь");
      callback.operationAccept();
      dismiss();
    }
  }

  @Override
  protected void prepareButtons() {
    addCancelButton("Отмена");
    setOnCancelButtonClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog is closed before the callback hears of the cancel.
        dismiss();
        callback.operationCancel();
      }
    });
    setOnAcceptButtonClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        addWord();
      }
    });
    super.prepareButtons();
  }
}
