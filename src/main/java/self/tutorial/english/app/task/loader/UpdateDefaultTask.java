/*
 * Downloads update records from the configured server and stores them locally, showing progress in
 * a loader row. Before the download, when multiTask is set, it checks internet access and then
 * probes the server's hello URL. The response body is read as one JSON object per line and saved
 * in batches, all tagged with the date the server sends in a header. onPostExecute turns the row's
 * icon to the success or error colour. On success it saves that date and moves the loader on; on
 * failure it offers a retry or a skip. The fields title, size, progress, date, key and
 * errorDetails are set during the download and read afterwards.
 */
package self.tutorial.english.app.task.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import self.tutorial.english.ApplicationLoader;
import self.tutorial.english.R;
import self.tutorial.english.app.dialog.OperationCompletedDialog;
import self.tutorial.english.app.interfaces.IOperationCompletedDialogCallback;
import self.tutorial.english.app.materialdesign.views.ProgressBarDeterminate;
import self.tutorial.english.app.model.transaction.Transaction;
import self.tutorial.english.app.service.AccountService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.DatabaseService;
import self.tutorial.english.app.service.NetworkService;
import self.tutorial.english.app.service.PreferenceService;
import self.tutorial.english.app.util.HttpUtils;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;

public class UpdateDefaultTask extends ApplicationLoaderTask {
	private static final String TAG = "UpdateDefaultTask";
	/**
	 * Number of parsed records gathered before each write to the database.
	 */
	private static final int TRANSACTIONS_LIST_SIZE = 100;
	private ProgressBarDeterminate	progressBar		= null;
	/**
	 * Last percentage published, so the same or a lower value is never sent twice.
	 */
	private int				progress				= 0;
	/**
	 * Line count announced by the server in a response header; it stays 0 when the header is
	 * missing, and then no percentage is shown.
	 */
	private int				size					= 0;
	/**
	 * Date from the server's response header, stored with every batch and saved as the last update
	 * time on success.
	 */
	private long            date                    = 0;
    /**
     * Key from the server's response header, sent back with the final result.
     */
    private String          key                     = null;
	private String			errorDetails			= "";
	/**
	 * When true, internet access and the server are checked before the download starts.
	 */
	private boolean			multiTask				= false;
	
	public UpdateDefaultTask (boolean multiTask) {
		super();
		this.multiTask = multiTask;
		
		this.title = ContextService.get().getResources().getString(R.string.app_loading_update_default_search);
		// Delay in milliseconds that onPostExecute waits before reporting success to the loader.
		this.postDelay = 200;
		this.visual = true;
		this.viewResourceId = R.layout.application_loader_item_update_default;
	}
	
	public void addView() {
		super.addView();
		// The progress bar is only looked up here, so this must run before onProgressUpdate
		// receives a positive percentage.
		this.progressBar = (ProgressBarDeterminate) 	view.findViewById(R.id.loader_progressbar);
	}
	
	private void addResultView () {
		// Replaces the task's row view with the result layout and tags it with this task.
		this.view = LayoutInflater.from(ContextService.get().getActivity()).inflate(R.layout.application_loader_update_default_result, container, false);
		this.view.setTag(this);
		
		((TintImageButton) 		this.view.findViewById(R.id.loader_done)).			setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		this.container.addView(this.view);
	}
	

	
	protected Boolean doInBackground(Object... args) {
		try {

			Resources 	resources 	= ContextService.get().getResources();

			if (this.multiTask) {
				this.title = resources.getString(R.string.app_loading_check_internet);
				// Passing -1 as the percentage refreshes only the title text and leaves the
				// progress bar hidden.
				this.publishProgress(-1,-1);
				if (!NetworkService.get().checkConnection(null)) {
					this.errorDetails = null;
					return false;
				}
					
				try {
					this.title = ContextService.get().getResources().getString(R.string.app_loading_check_server);
					this.publishProgress(-1,-1);
					String 	urlString 	= resources.getString(R.string.server_protocol) + "://" 
							+ resources.getString(R.string.server_address) + ":" + resources.getString(R.string.server_port) 
							+ "/" + resources.getString(R.string.server_url_helo);
					URL 	url 		= new URL(urlString);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestProperty("Connection", "close");
					// The probe allows 10 seconds to connect and 60 seconds to read.
					urlConnection.setConnectTimeout(10000);
					urlConnection.setReadTimeout(60000);
					urlConnection.connect();
					
					if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						this.errorDetails = "Невозможно подключиться к серверу";
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					this.errorDetails = "Невозможно подключиться к серверу";
					return false;
				}
			}
	    	
			this.title 			= ContextService.get().getResources().getString(R.string.app_loading_update_default_resolve);
			this.publishProgress(-1,-1);
			
	    	String 		postEncoding		= resources.getString(R.string.server_encoding);
	    	PackageInfo pInfo 	= ContextService.get().getActivity().getPackageManager().getPackageInfo(ContextService.get().getActivity().getPackageName(), 0);
	    	Map<String, String> params 	= new HashMap<String, String>();
	    	params.put(resources.getString(R.string.server_url_update_param_psk), 		resources.getString(R.string.app_key));
	    	params.put(resources.getString(R.string.server_url_update_param_version), 	pInfo.versionName);
	    	params.put(resources.getString(R.string.server_url_update_param_date), 
	    			String.valueOf(PreferenceService.get().getLong(R.string.OPTION_LAST_UPDATE_GENERAL)));
	    	params.put(resources.getString(R.string.server_url_update_param_priority), 	"0");
	    	params.put(resources.getString(R.string.server_url_update_param_format), 	"json");
	    	// Only the hash code of the account name is sent, a signed int that may be negative.
	    	params.put(resources.getString(R.string.server_url_update_param_account),	String.valueOf(AccountService.get().getAccountName().hashCode()));
			
		    String 		urlString 		= resources.getString(R.string.server_protocol) + "://" + resources.getString(R.string.server_address) + ":" + resources.getString(R.string.server_port) + "/" + resources.getString(R.string.server_url_update) + "?" + HttpUtils.getGetDataString(params, postEncoding);
	    	URL 		url 			= new URL(urlString);
		    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		    // Read timeout is 18,000,000 ms (5 hours) and connect timeout is 180,000 ms (3
		    // minutes), so large downloads are not cut off.
		    urlConnection.setReadTimeout			(18000000);
		    urlConnection.setConnectTimeout			(180000);
		    urlConnection.setRequestMethod			("GET");
		    urlConnection.setRequestProperty		("Content-Type", "application/x-www-form-urlencoded");
		    urlConnection.setRequestProperty		("Accept", "application/json");
		    urlConnection.setRequestProperty		("charset", postEncoding);
		    urlConnection.setDoInput                (true);

	    	// Reading a header makes HttpURLConnection connect and fetch the response headers. A
	    	// header value that is not a number throws, and the outer catch turns that into a
	    	// failed update.
	    	String sizeHeader = urlConnection.getHeaderField(resources.getString(R.string.server_url_update_header_size));
	    	if (sizeHeader != null) this.size = Integer.parseInt(sizeHeader);

	    	String dateHeader = urlConnection.getHeaderField(resources.getString(R.string.server_url_update_header_date));
	    	if (dateHeader != null) this.date = Long.parseLong(dateHeader);

	    	String keyHeader = urlConnection.getHeaderField(resources.getString(R.string.server_url_update_header_key));
	    	if (keyHeader != null) this.key = keyHeader;
		    
		    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				this.errorDetails = "Невозможно загрузить обновления";
		    	return false;
		    }

			ObjectMapper 	mapper 			= new ObjectMapper();
			// Ignores JSON properties that Transaction does not declare instead of rejecting the
			// line.
			mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			InputStream 	is 				= urlConnection.getInputStream();
			BufferedReader 	reader 			= new BufferedReader(new InputStreamReader(is));
			String 			rawLine;
			// Counts every line read, blank or unparseable ones included, so the percentage
			// follows the server's line count.
			int 			i				= 1;
		    String 			json;
		    
			this.title 						= resources.getString(R.string.app_loading_update_default_download);
			List<Transaction> transactions 	= new ArrayList<Transaction>();
		    while ((rawLine = reader.readLine()) != null) {
		    	// strip byte order marks
		    	json = rawLine.replaceAll("\uFEFF", "");
		    	
		    	if (this.size > 0) {
		    		int newProgress = (int) Math.round(((double) i / this.size) * 100);
		    		if (newProgress > this.progress) {
			    		this.progress = newProgress;
			    		this.publishProgress(this.size, this.progress);
			    	}
		    	}

        		if (!json.isEmpty()) {
					try {
						// A line that fails to parse is logged and skipped; it does not fail the
						// update.
						transactions.add(mapper.readValue(json, Transaction.class));
        		    } catch (Exception e) {
        		    	Log.d(TAG, json);
        		    	e.printStackTrace();
        		    }
					// Flushes every 100 parsed transactions, all tagged with the header date.
					// The remainder is flushed after the loop. A failed batch fails the update.
					if (transactions.size() == TRANSACTIONS_LIST_SIZE) {
						DatabaseService.get().callInTransaction(transactions, this.date);
						transactions.clear();
					}
        		}
        		i++;
		    }

		    reader.close();
		    // Writes what is left after the last full batch; this call also happens when the list
		    // is empty, for example after exactly 200 parsed records.
		    DatabaseService.get().callInTransaction(transactions, this.date);
		    transactions.clear();
		    urlConnection.disconnect();
	    } catch (Exception e) {
	    	e.printStackTrace();
			this.errorDetails = "Невозможно загрузить обновления";
	    	return false;
	    }
		return true;
	}
	
	
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Runs for every published value: it always refreshes the title, and shows the bar only
		// when the percentage is positive.
		final TextView tv = (TextView) 	view.findViewById(R.id.loader_title);
		tv.setText(this.title);
		if (values[1] > 0) {
			this.progressBar.setVisibility(View.VISIBLE);
			this.progressBar.setProgress(values[1]);
		}
    }
	
	
	protected void onPostExecute(final Boolean result) {
		
		Context 		context = ContextService.get().getActivity();
		
		// Hides the spinner and sets the icon colour only when a row view exists.
		if (this.view != null) {
			view.findViewById(R.id.loader_progress)		.setVisibility(View.INVISIBLE);
			if (result) {
				((TintImageButton) view.findViewById(R.id.loader_completed)).changeColorFilter(context.getResources().getColor(R.color.progress_color_accent_success));
			}
			else {
				((TintImageButton) view.findViewById(R.id.loader_completed)).changeColorFilter(context.getResources().getColor(R.color.progress_color_accent_error));
			}
		}
		
		if (result) {


			// Saves the update date and sends "success" before the loader is told after postDelay
			// milliseconds.
			this.complete(true);
			
			Handler handler = new Handler();
		    handler.postDelayed(new Runnable() { 
		         public void run() { 
		        	 ApplicationLoader.get().success(UpdateDefaultTask.this, result);
		         }
		    }, this.postDelay);
		}
		else {
			// offer to retry or skip the update
	        try{ 
	        	final OperationCompletedDialog dialog = new OperationCompletedDialog(
	        			context,
	        			"Обновление",
	        			this.errorDetails,
	    				new IOperationCompletedDialogCallback() {
	    					public void operationAccept() {
	    						// Retry restarts the loader instead of rerunning only this task.
	    						ApplicationLoader.get().restart();
	    					}
	    					public void operationCancel() {
	    						// Skip sends "error" without saving the date, yet reports true so
	    						// that loading goes on.
	    						complete(false);
	    						ApplicationLoader.get().success(UpdateDefaultTask.this, true);
	    					}
	    				});
	        	// Back navigation does not close the dialog, so the user has to choose retry or
	        	// skip.
	        	dialog.setDismissOnBackViewClick(false);
	        	dialog.addCancelButton		("Пропустить");
	    		dialog.addAcceptButton		("Повторить");
	    		dialog.show();
	        } catch (Exception e) {
	        	// Without the dialog the failure is skipped, as its skip button does.
	        	complete(false);
	        	ApplicationLoader.get().success(UpdateDefaultTask.this, true);
	        }
		}
	}

    /**
     * Clears the main activity, creates user data, and saves the update date only when result is
     * true. Either way it then sends the result ("success" or "error") together with the server
     * key.
     */
    private void complete(boolean result) {
        ContextService.get().getMainActivity().clear();
        DatabaseService.get().createUserData();
        // On failure the last update date stays as it was, so the next request asks again from the
        // same point.
        if (result) PreferenceService.get().save(R.string.OPTION_LAST_UPDATE_GENERAL, this.date);

        // The result request is started from a runnable posted to the looper of the thread that
        // called complete, so it begins after the current callback returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                new UpdateSentResult().execute(result ? "success" : "error", UpdateDefaultTask.this.key);
            }
        });
    }
}
