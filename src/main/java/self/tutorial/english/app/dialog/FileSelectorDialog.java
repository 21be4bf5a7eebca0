/*
 * Lets the user walk folders and pick one file, listing each folder on a background task.
 * updateFileList records the new current path and starts a FileSearchTask. That task clears and
 * disables the list, builds a sorted listing, then in onPostExecute swaps it into fileList and
 * calls searchFinish to refresh the adapter. A click either opens a folder or marks a file
 * selected and enables accept. Back steps up a folder until the starting one is reached, and
 * dismissing cancels a running listing.
 */
package self.tutorial.english.app.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IFileSelectCallback;
import self.tutorial.english.app.materialdesign.widgets.Dialog;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.MediaService;

/**
 * Browses storage from an app folder. It lists subdirectories and readable files whose names end
 * with one of extensions. Accept hands the selected file to callback.
 */
public class FileSelectorDialog extends Dialog {
	
    /**
     * Listed at the top of a folder that has a parent and is not the starting folder; choosing it
     * means the parent.
     */
    protected static final String PARENT_DIR = "..";

	protected FileSearchTask updateTask = null; 
	
    protected File selectedFile;
    
	protected String[] extensions; //все используются
    
    protected File currentPath;
    protected File initialPath;

    protected ListView list;
    protected TextView currentPathView;
    protected ProgressBar progressView;
    
    protected IFileSelectCallback callback;
    
    protected List<String> fileList = new ArrayList<String>();

    /**
     * Position of the selected file in fileList, or -1 when none. The adapter highlights this row
     * and accept checks it.
     */
    protected int selectedIndex = -1;

    public FileSelectorDialog(Context context, String title, IFileSelectCallback callback, String... extensions) {
		super(context, title);
		this.callback = callback;
		this.extensions = extensions;
	}
    
	@Override
	protected void prepareView() {
		setContentView(R.layout.dialog_fileselect);
		view = (ViewGroup) findViewById(R.id.contentDialog);
		backView = findViewById(R.id.dialog_rootView);
		currentPathView = (TextView) findViewById(R.id.currentPath);
		progressView = (ProgressBar) findViewById(R.id.progress);
		list = (ListView) findViewById(R.id.content_holder);

		addCancelButton("Отмена");
		setOnAcceptButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Accept closes the dialog and passes the file only when one is selected;
				// otherwise it reports cancel and leaves the dialog open.
				if (selectedIndex > -1) {
					dismiss();
					callback.select(selectedFile);
				}else{
					callback.cancel();
				}
			}
		});

	}
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        list.setAdapter(adapter);
        
        // Starts one level above the app's files folder when that level is readable, else in the
        // folder itself. External storage is preferred over internal, which is used whenever the
        // external folder is missing or not writable.
        File externalFilesDir = ContextService.get().getActivity().getExternalFilesDir(null);
        if(externalFilesDir != null && externalFilesDir.canWrite()){
        	initialPath = externalFilesDir.getParentFile();
        	
        	if (! initialPath.canRead()) { //не может - отрубим полет
        		initialPath = externalFilesDir;
        	}
        }else{
        	initialPath = ContextService.get().getActivity().getFilesDir().getParentFile();
        	
        	if (! initialPath.canRead()) { //не может - отрубим полет
        		initialPath = ContextService.get().getActivity().getFilesDir();
        	}
        }
        
        updateFileList(initialPath);
    }

	@Override
	public void dismiss() {
		try {
			if (updateTask != null) {
				list.setEnabled(true);
				// cancel(false) does not interrupt the background thread; instead the listing's
				// filter checks isCancelled and rejects the remaining names. A failure here is
				// swallowed and the task reference is still cleared, so super.dismiss is reached.
				updateTask.cancel(false);
				updateTask = null;
			}
		}catch (Exception ex) {
			updateTask = null;
		}
		
		super.dismiss();
	}
	
	@Override
	protected void prepareContent() {
		super.prepareContent();
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				// The click position indexes fileList directly. A folder, including the parent
				// entry, is opened and clears the selection.
				String fileChosen = fileList.get(which);
				File chosenFile = getChosenFile(fileChosen);
				
				if (chosenFile.isDirectory()) {
					selectedIndex = -1;
					updateFileList(chosenFile);
				}else{
					
					selectedFile = chosenFile;
					selectedIndex = which;
					
					buttonAccept.setEnabled(true);
					adapter.notifyDataSetChanged();
				}
			}
		});
	
	}
	
	protected File getChosenFile(String fileChosen) {
		if (fileChosen.equals(PARENT_DIR)) {
			// The parent entry maps to currentPath's parent; any other name is resolved inside
			// currentPath.
			return currentPath.getParentFile();
		}else{
			return new File(currentPath, fileChosen);
		}
	}
	
	@Override
    public void onBackPressed() {
		// Paths are compared as strings. Only at the starting folder does back fall through to the
		// dialog's own handling.
		if (currentPath.getPath().equals(initialPath.getPath())) {
			super.onBackPressed();
		}else{
			// Presses are ignored while a listing is still running. Below the starting folder,
			// entry 0 of a finished listing is the parent entry, so this steps up one level.
			if (updateTask == null || updateTask.getStatus() == AsyncTask.Status.FINISHED) { //блокируем спам бека
	        	File newPath = getChosenFile(fileList.get(0));
	        	// The selection belongs to the folder being left.
	        	selectedIndex = -1;
	            updateFileList(newPath);
	        }
		}
    }
	
	protected void updateFileList(File path) {
		// Set here on the UI thread, before the listing starts.
		currentPath = path;
		updateTask = new FileSearchTask();
		updateTask.execute(path);
	}
	
	protected void searchFinish(String result) {
		try {
			list.setEnabled(true);
			progressView.setVisibility(View.GONE);
			// Accept is disabled after every listing because a new folder starts with nothing
			// selected; the path shown is the one the task returned. Errors here are swallowed.
			buttonAccept.setEnabled(false);
			currentPathView.setText(result);
			adapter.notifyDataSetChanged();			
		}catch(Exception ex) {}
	}

	protected boolean searchFile(File dir, String fileName) {
		File sel = new File(dir, fileName);
		// Unreadable entries are hidden. A readable name matches when its lower-cased form ends
		// with an extension as given, so with .srt the name Movie.SRT matches. Readable folders
		// are listed whatever their name.
		if (!sel.canRead()) {
			return false;
		}

		boolean showReadableFilesOrDirectory = false;
		for (String ext : extensions) {
			if (fileName.toLowerCase().endsWith(ext)) {
				showReadableFilesOrDirectory = true;
				break;
			}
		}
		
		return (showReadableFilesOrDirectory || sel.isDirectory());
	}
    
    protected BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public int getCount() {			
			return fileList.size();
		}
		
		@Override
		public String getItem(int position) {
			return fileList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fileselect_item, parent, false);				
			}
			
			// Only the row at selectedIndex gets the selected background. Rows are reused, so
			// every other row has its background reset to the default.
			if (selectedIndex == position) {
				convertView.setSelected(true);
				convertView.setBackgroundResource(R.drawable.selector_default_state_selected);
			}else{
				convertView.setBackgroundResource(R.drawable.selector_default_state_default);
			}
			
			TextView textView = (TextView)convertView.findViewById(R.id.text);
			textView.setText(getItem(position));
			
			return convertView;
		}
	};
	
	@Override
	public void show() {
	    MediaService.get().stop(true);
	    super.show();
	}
    
    protected class FileSearchTask extends AsyncTask<File, String[],  String> {
    	// The listing built off the UI thread; the adapter gets it in onPostExecute.
    	private List<String> found;
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		
            // Runs on the UI thread before the background work. The old listing is cleared and the
            // list disabled, so stale positions can't be clicked while loading.
            fileList.clear();
            adapter.notifyDataSetChanged();
            progressView.setVisibility(View.VISIBLE);
            list.setEnabled(false);
    	}
    	
    	@Override
    	protected String doInBackground(File... files) {
    		
            List<String> dirs = new ArrayList<String>();

           
            //ищем файлы маске
        	if (files[0].exists()) {
        		// Add ".." == "parent directory"
	            if (files[0].getParentFile() != null && ! files[0].getPath().equals(initialPath.getPath())) {
	                dirs.add(PARENT_DIR);
	            }
	
	            FilenameFilter f = new FilenameFilter() {
					@Override
					public boolean accept(File dir, String fileName) {
						if (isCancelled()) {
							return false;
						}
						return searchFile(dir, fileName);
					}
				};
	            
	            // File.list returns null when the path is not a directory or an I/O error occurs,
	            // leaving at most the parent entry. Names sort in String order, so B.srt comes
	            // before a.srt.
	            String[] files1 = files[0].list(f);
	            
	            if (files1 != null) {
		            Arrays.sort(files1);
		            
		            // Add each item in the current folder to the list of files
		            for (String file : files1) {
		                dirs.add(file);
		            }
	            }
        	}

            // The whole list is replaced in onPostExecute, where the adapter is notified.
            found = dirs;
            
            return files[0].getPath();
    	}
    	
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		// A cancelled listing never reaches onPostExecute, so the list is re-enabled here.
    		list.setEnabled(true);
    	}

		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
    		list.setEnabled(true);
		}
		
    	@Override
    	protected void onPostExecute(String result) {
    		super.onPostExecute(result);
    		// fileList is swapped for the built list here on the UI thread, not filled from the
    		// background thread.
    		fileList = found;
    		searchFinish(result);
    	}    	
    }

	
}
