/*
 * The settings screen. On each start it unlocks the main screen after a one-second delay, opens
 * the update screen from its update button, and lets the user pick a new storage folder. When the
 * old storage has content, its top-level entries are moved there on a background task. The new
 * path is saved only after all of them have moved; otherwise it is saved at once.
 */
package self.tutorial.english;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.io.File;

import org.apache.commons.io.FileUtils;

import self.tutorial.english.app.dialog.StorageSelectorDialog;
import self.tutorial.english.app.interfaces.IFileSelectCallback;
import self.tutorial.english.app.materialdesign.widgets.Dialog;
import self.tutorial.english.app.materialdesign.widgets.ProgressDialog;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.FileSystemService;
import self.tutorial.english.app.service.PreferenceService;

public class OptionsActivity extends ActivityOwner {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);

        title = getResources().getString(R.string.app_options);
    }

    @Override
    protected void onStart() {
        super.onStart();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // getMainActivity() returns the instance MainActivity registered in onCreate and
                // onStart; unlock() shows its content and hides its loader.
                ContextService.get().getMainActivity().unlock();
            }
        }, 1000);

        findViewById(R.id.button_update).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ContextService.get().getActivity(), UpdateActivity.class);

                ContextService.get().getActivity().startActivity(intent);
            }
        });

        findViewById(R.id.button_storage).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new StorageSelectorDialog(OptionsActivity.this, "Выбор хранилища", new IFileSelectCallback() {

                    @Override
                    public void select(final File newStorage) {
                        // The current storage path comes from FileSystemService and is read when
                        // the user picks a folder, not when the dialog opens.
                        final File oldStorage = new File(FileSystemService.get().getStorage());

                        // An existing, non-empty storage is moved first and the new path is
                        // recorded once every entry has moved. Otherwise there is nothing to move
                        // and the new path is recorded at once.
                        if (oldStorage.exists() && oldStorage.list().length > 0) {
                            try {
                                // Receives the top-level entry names of the old storage through
                                // execute(). Each name is resolved against the old path and moved
                                // whole.
                                new AsyncTask<String, String, Boolean>() {
                                    private ProgressDialog progressDialog;

                                    @Override
                                    protected void onPreExecute() {
                                        progressDialog = new ProgressDialog(OptionsActivity.this, "Перемещение...", R.color.progress_color_accent_success);
                                        progressDialog.show();
                                    }

                                    @Override
                                    protected Boolean doInBackground(String... fileList) {
                                        try {
                                            for (String file : fileList) {
                                                // Folders and files need different FileUtils calls.
                                                // Passing true creates newStorage if it does not
                                                // exist yet.
                                                if (new File(oldStorage.getPath() + "/" + file).isDirectory()) {
                                                    FileUtils.moveDirectoryToDirectory(new File(oldStorage.getPath() + "/" + file), newStorage, true);
                                                } else {
                                                    FileUtils.moveFileToDirectory(new File(oldStorage.getPath() + "/" + file), newStorage, true);
                                                }
                                            }

                                            return true;
                                        } catch (Exception e) {
                                            // The first failure stops the loop. Entries already
                                            // moved stay in the new folder, and the saved storage
                                            // path keeps its old value.
                                            return false;
                                        }
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean result) {
                                        progressDialog.dismiss();

                                        if (!result) {
                                            new Dialog(ContextService.get().getActivity(), "Ошибка", "При перемещении файлов произошла ошибка").show();
                                        } else {
                                            // A trailing slash is appended, so "/sdcard/data" is
                                            // saved as "/sdcard/data/". The old folder is deleted
                                            // only after this, and a failed delete is not
                                            // reported.
                                            PreferenceService.get().save(R.string.OPTION_STORAGE, newStorage.getPath() + "/");
                                            try {
                                                FileUtils.forceDelete(oldStorage);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                                        .execute(oldStorage.list());
                            } catch (Exception e) {
                            }
                        } else {
                            PreferenceService.get().save(R.string.OPTION_STORAGE, newStorage.getPath() + "/");
                        }

                    }

                    @Override
                    public void cancel() {

                    }
                }).show();
            }
        });
    }

    @Override
    protected void init() {
        super.init();

        // Unlike MainActivity, this screen passes false when building its drawer menu.
        initDrawerMenu(false);
    }
}
