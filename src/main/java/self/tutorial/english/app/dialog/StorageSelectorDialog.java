/*
 * Lets the user browse directories starting at the external storage root, create a new folder in
 * the shown directory, and return the shown directory to an IFileSelectCallback. prepareView
 * builds its own layout instead of calling the parent's, and wires accept, the folder-name form
 * and the create button. onCreate makes the window fill the screen and loads the first listing. A
 * ViewSwitcher toggles between the listing and the folder-name form, and each directory change
 * goes through updateFileList, after which searchFinish enables accept.
 */
package self.tutorial.english.app.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.IOException;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.interfaces.IFileSelectCallback;
import self.tutorial.english.app.materialdesign.views.ButtonFlat;
import self.tutorial.english.app.service.AlertService;

/**
 * Диалоговое окно выбора/создания папки (хранилища)
 */
public class StorageSelectorDialog extends FileSelectorDialog {

    /**
     * Opens the folder-name form.
     */
    protected ButtonFlat buttonCreate;
    protected ButtonFlat buttonCustomNameCancel;
    protected ButtonFlat buttonCustomNameOk;
    protected View storageHolderView;
    protected EditText storageNameView;
    /**
     * Holds two screens, the listing and the folder-name form, and each showNext call flips
     * between them; every path that enters the form must leave it with exactly one more call.
     */
    protected ViewSwitcher switcherView;

    /**
     * Конструктор, создающий диалог
     * @param context                                                       контекст окружения
     * @param header                                                        заголовок окна диалога
     * @param callback                                                      метод, вызываемый при завершении диалога
     */
    public StorageSelectorDialog(Context context, String header, IFileSelectCallback callback) {
        // Passes null as the last argument to the parent; the starting path is set later in
        // onCreate.
        super(context, header, callback, null);
    }
    @Override
    protected void prepareView() {

        // Uses its own layout and looks up the parent's view fields by id itself, because the
        // parent's prepareView is not called.
        setContentView(R.layout.dialog_storageselect);

        view = (ViewGroup) findViewById(R.id.contentDialog);
        backView = findViewById(R.id.dialog_rootView);
        currentPathView = (TextView) findViewById(R.id.currentPath);
        progressView = (ProgressBar) findViewById(R.id.progress);
        list = (ListView) findViewById(R.id.content_holder);

        addCancelButton("Отмена");
        setOnAcceptButtonClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Accept closes the dialog and returns currentPath, the directory being shown, not
                // a selected list entry.
                dismiss();
                callback.select(currentPath);
            }
        });

        switcherView = (ViewSwitcher) findViewById(R.id.switcher);
        storageHolderView = findViewById(R.id.storagename_holder);
        storageNameView = (EditText) findViewById(R.id.storagename);

        buttonCustomNameCancel = (ButtonFlat) findViewById(R.id.button_custom_cancel);
        buttonCustomNameOk = (ButtonFlat) findViewById(R.id.button_custom_ok);
        buttonCreate = (ButtonFlat) findViewById(R.id.button_create);

        buttonCustomNameCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Leaves the form without creating anything; the typed name stays in the field.
                switcherView.showNext();
            }
        });

        buttonCustomNameOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                try {

                    // A name made only of spaces is rejected, while a non-blank name is used
                    // exactly as typed, spaces included.
                    if (storageNameView.getText().toString().trim().isEmpty()) {
                        AlertService.showNotificationDialog(ENDialogType.WARNING, "Введите имя директории");
                        return;
                    }
                    // The name is appended to the shown directory; with /sdcard and Words, the new
                    // folder is /sdcard/Words.
                    final File newFile = new File(currentPath.getPath() + "/" + storageNameView.getText().toString());
                    // A folder that could not be made is reported by the error dialog below.
                    if (!newFile.mkdir()) throw new IOException("mkdir failed: " + newFile);
                    // The form closes and the listing reloads only after a successful mkdir, so
                    // the new folder appears; on failure the form stays open with the name for
                    // editing.
                    switcherView.showNext();  //Переключим на основной экран
                    updateFileList(currentPath);

                } catch (Exception ex) {
                    AlertService.showNotificationDialog(ENDialogType.ERROR,"Произошла ошибка при создании директории.\n Проверьте имя файла и расположение.");
                }
            }
        });

        //при нажатии на создание папки
        buttonCreate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                switcherView.showNext();  //Переключим на доп. экран
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stretches the window to fill the screen instead of using the dialog's default size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        list.setAdapter(adapter);
        // The external storage root is both the starting folder and the folder at which
        // onBackPressed closes the dialog.
        initialPath = Environment.getExternalStorageDirectory();
        updateFileList(initialPath);

    }
    @Override
    protected void prepareContent() {

        super.prepareContent();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {

                // The tapped entry is resolved with getChosenFile, and the selection is reset to
                // -1 because the list is about to change.
                String fileChosen = fileList.get(which);
                currentPath = getChosenFile(fileChosen);
                selectedIndex = -1;
                updateFileList(currentPath);

            }
        });

    }
    @Override
    protected void searchFinish(String pathToUpdate) {

        super.searchFinish(pathToUpdate);
        try {
            // Accept is enabled once a listing finishes, and any exception from this call is
            // ignored.
            buttonAccept.setEnabled(true);
        } catch (Exception ignored) {
        }

    }
    @Override
    protected boolean searchFile(File currentPath, String fileChosen) {

        // Builds the entry's path under currentPath and returns true only if it is a directory, so
        // plain files give false.
        final File sel = new File(currentPath.getPath() + "/" + fileChosen);
        return sel.isDirectory();

    }
    @Override
    public void onBackPressed() {

        // Compares the path strings, so a back press at the starting folder closes the dialog.
        if (currentPath.getPath().equals(initialPath.getPath())) {
            // the current directory is same with initial directory, user can not go further
            dismiss();
        } else {
            // A back press while a listing is still loading is ignored; otherwise the first
            // adapter entry is resolved with getChosenFile and loaded.
            if (updateTask == null || updateTask.getStatus() == AsyncTask.Status.FINISHED) {

                // the update task is not running or already done
                updateFileList(getChosenFile(String.valueOf(adapter.getItem(0))));
            }
        }
    }

}
