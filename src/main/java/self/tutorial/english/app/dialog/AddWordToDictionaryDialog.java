/*
 * Dialog that creates a new dictionary word together with its first translation. It uses the same
 * layout and button flow as the translate-variant dialog. Accept first rewrites the word and the
 * given empty variant from the two fields, then calls ContentService.insertNewWord, which signals
 * failure with -1. Success notifies the callback and closes; failure shows an error and keeps the
 * dialog open.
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
import self.tutorial.english.app.model.dictionary.EmptyTranslateVariant;
import self.tutorial.english.app.service.AlertService;
import self.tutorial.english.app.service.ContentService;

public class AddWordToDictionaryDialog extends Dialog {

  /**
   * Variant that becomes the word's only translation; the word itself is taken from it.
   */
  private EmptyTranslateVariant variant;
  private DictWord word;
  private EditText engView;
  private EditText rusView;
  private IOperationCompletedDialogCallback callback;

  public AddWordToDictionaryDialog(Context context, String title, EmptyTranslateVariant variant, IOperationCompletedDialogCallback callback) {
    super(context, title, null);
    this.variant = variant;
    this.callback = callback;
    this.word = variant.getWord();
    dismissOnAccept = false; // addWord closes the dialog only on success
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void prepareView() {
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
    if (engView.getText().toString().trim().isEmpty() || rusView.getText().toString().trim().isEmpty()) {
      AlertService.showNotificationDialog(ENDialogType.WARNING, "Вы должны ввести все значения");
      return;
    }

    // The word and variant are changed before the insert and stay changed if it returns -1. A
    // retry rebuilds them from the fields again. Clearing first leaves this variant as the word's
    // single translation.
    word.setText(engView.getText().toString().trim());
    word.getTranslateVariants().clear();
    word.addTranslateVariant(variant);
    variant.setText(rusView.getText().toString().trim());
    // The variant gets the word's table index before the insert.
    variant.setWordTable(word.getTableIndex());

    if (ContentService.get().insertNewWord(word, variant) == -1) {
      AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось добавить слово в словарь");
    } else {
      AlertService.showNotificationDialog(ENDialogType.INFO, "Слово успешно добавлено в словарь");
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
