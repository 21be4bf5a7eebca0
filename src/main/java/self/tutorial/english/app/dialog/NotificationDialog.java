/*
 * Shows a message with a status icon, a close button and an optional action button, all reporting
 * to an optional callback. prepareView makes touches outside close the dialog and tints or hides
 * the icon by type. prepareButtons wires close to cancel and shows the action button only when the
 * callback supplies action text.
 */
package self.tutorial.english.app.dialog;

import android.content.Context;
import android.view.View;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.interfaces.INotificationDialogCallback;
import self.tutorial.english.app.materialdesign.views.ButtonFlat;
import self.tutorial.english.app.materialdesign.widgets.Dialog;
import self.tutorial.english.app.service.MediaService;
import self.tutorial.english.app.viewmodel.custom.TintImageView;

public class NotificationDialog extends Dialog {
	private INotificationDialogCallback callback;
	private ENDialogType type;

	public NotificationDialog(Context context, ENDialogType type, String text, INotificationDialogCallback callback){
		super(context, "", text);
		layoutResourceId = R.layout.dialog_notification;
		this.callback = callback;
		this.type = type;
	}
	
	@Override
	protected void prepareView() {
		super.prepareView();
		
		setDismissOnBackViewClick(true);
        setCanceledOnTouchOutside(true);
        
        TintImageView imageView = (TintImageView) findViewById(R.id.image);        
        // A layout without the icon view is skipped. INFO, WARNING and ERROR each tint the icon
        // with their own accent colour, and NONE hides it.
        if (imageView != null) {
	        switch (type) {
				case INFO:{
					imageView.changeColorFilter(context.getResources().getColor(R.color.text_color_accent_success));
				}; break;
	
				case WARNING: {
					imageView.changeColorFilter(context.getResources().getColor(R.color.text_color_accent_warning));
				}; break;
	
				case ERROR: {
					imageView.changeColorFilter(context.getResources().getColor(R.color.text_color_accent_error));
				}; break;
	
				case NONE: {
					imageView.setVisibility(View.GONE);        				
				}; break;
			}
        }
	}
	
	@Override
	protected void prepareButtons() {
		
		ButtonFlat closeButton = (ButtonFlat)findViewById(R.id.button_close);
		closeButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// For both buttons, the dialog is dismissed before the callback runs.
				dismiss();
				if (callback != null) {
					callback.cancel();
				}
			}
		});
		
		// With no callback, the action button is left as the layout defines it. With one, the
		// button shows only for non-null, non-empty action text and is hidden otherwise.
		if (callback != null) {
			ButtonFlat actionButton = (ButtonFlat)findViewById(R.id.button_action);
			if (callback.getActionText() != null && !callback.getActionText().isEmpty()) {
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setText(callback.getActionText());				
				actionButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismiss();
						if (callback != null) {
							callback.action();
						}						
					}
				});
			}else{
				actionButton.setVisibility(View.GONE);				
			}
		}
	}
	
	@Override
	public void show() {
	    // Media playback is stopped before the dialog appears.
	    MediaService.get().stop(true);
	    super.show();
	}
	
}
