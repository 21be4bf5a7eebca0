/*
 * Adds a name field to the file browser. Picking a file fills the field with that file's name
 * minus its extension, and accept hands the file and the typed name to a callback. Opening a
 * folder clears both the field and the selection.
 */
package self.tutorial.english.app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IFileSelectWithCustomNameCallback;

public class FileSelectorCustomNameDialog extends FileSelectorDialog {

	private IFileSelectWithCustomNameCallback callback;
	private EditText filenameView;

	public FileSelectorCustomNameDialog(Context context, String title,
			IFileSelectWithCustomNameCallback callback, String... extensions) {
		// The parent receives a null callback while this class keeps its own. Its accept listener
		// replaces the parent's, because this prepareView does not call super.
		super(context, title, null, extensions);
		this.callback = callback;
		this.extensions = extensions;
		dismissOnAccept = false; // accept closes the dialog only with a file and a name
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the window opens, even though the layout holds a
		// text field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	@Override
	protected void prepareView() {
		setContentView(R.layout.dialog_fileselect_subtitle);
		view = (ViewGroup) findViewById(R.id.contentDialog);
		backView = findViewById(R.id.dialog_rootView);
		currentPathView = (TextView) findViewById(R.id.currentPath);
		progressView = (ProgressBar) findViewById(R.id.progress);
		filenameView = (EditText) findViewById(R.id.filename);
		list = (ListView) findViewById(R.id.content_holder);

		addCancelButton("Отмена");
		setOnAcceptButtonClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// If a file is selected, a blank or whitespace-only name leaves the dialog open
				// and calls nothing. If no file is selected, accept calls cancel without closing
				// the dialog here.
				if (selectedIndex > -1) {
					if (! filenameView.getText().toString().trim().isEmpty()) {
						dismiss();
						callback.select(selectedFile, filenameView.getText().toString());	
					}
				}else{
					callback.cancel();
				}
			}
		});

	}

	@Override
	protected void prepareContent() {
		super.prepareContent();
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				String fileChosen = fileList.get(which);
				File chosenFile = getChosenFile(fileChosen);
				
				if (chosenFile.isDirectory()) {
					selectedIndex = -1;
					filenameView.setText("");
					updateFileList(chosenFile);
				}else{
					
					selectedFile = chosenFile;
					selectedIndex = which;
					// The field is prefilled with the base name, so picking lesson.srt puts lesson
					// in it.
					filenameView.setText(FilenameUtils.getBaseName(selectedFile.getName()));

					buttonAccept.setEnabled(true);
					adapter.notifyDataSetChanged();
				}
			}
		});
	
	}

}
