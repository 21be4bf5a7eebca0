/*
 * Shows one phrase pair with an optional comment, a translate switcher and one row per context
 * item, inside a dialog that closes on touches outside its content. prepareView binds the layout
 * views and wires outside-touch dismissal and a speaker toggle. prepareContent then fills the
 * texts, sets up the switcher and adds the item rows. Tapping a row opens a word card for the
 * phrase's English text. Showing and dismissing both stop media playback first.
 */
package self.tutorial.english.app.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.ISpeakerCallback;
import self.tutorial.english.app.listener.DefaultTouchListener;
import self.tutorial.english.app.materialdesign.widgets.Dialog;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.general.frontend.FrontEndText;
import self.tutorial.english.app.model.general.primitive.TextDetail;
import self.tutorial.english.app.service.AudioService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.DictionaryIntegrationService;
import self.tutorial.english.app.service.MediaService;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;

public class ContextDictionaryDialog extends Dialog {

	private FrontEndText frontend;
	private TextDetail source;
	private ViewGroup contentTable;
	private TextView phrase1;
	private TextView phrase2;
	private TextView comment;
	private View translateButton;
	private TintImageButton speaker;
	private ViewSwitcher translateSwitcher;
	
	public ContextDictionaryDialog(Context context, FrontEndText frontend, TextDetail model) {
		super(context, "Контекстный словарь");
		this.frontend = frontend;
		this.source = model;
	}

	@Override
	protected void prepareView() {
		setContentView(R.layout.dialog_context_dictionary);
		view = (ViewGroup) findViewById(R.id.contentDialog);
		backView = findViewById(R.id.dialog_rootView);
		contentTable = (ViewGroup) findViewById(R.id.content_holder);
		phrase1 = (TextView) findViewById(R.id.phrase1);
		phrase2 = (TextView) findViewById(R.id.phrase2);
		comment = (TextView) findViewById(R.id.comment);
		translateButton = findViewById(R.id.button_translate);
		translateSwitcher = (ViewSwitcher) findViewById(R.id.translate_switcher);
		speaker = (TintImageButton) findViewById(R.id.item_speak);

		// An empty context comment hides its view entirely, so it takes no space; the text itself
		// is set later in prepareContent.
		comment.setVisibility(source.getContextComment().isEmpty() ? View.GONE : View.VISIBLE);
		
		backView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a touch beyond the content view's left, right, top or bottom edge
				// dismisses. The listener returns false either way, so the touch is not consumed.
				if (event.getX() < view.getLeft() || event.getX() > view.getRight() || 
					event.getY() > view.getBottom() || event.getY() < view.getTop()) {
					dismiss();
				}
				return false;
			}
		});
		
		speaker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts as a toggle. While simple playback runs, a tap stops it and restores the
				// volume-up icon and default tint. Otherwise the icon switches to volume-off with
				// the cancel tint, and the speaker value starts playing.
				if (AudioService.get().isPlayingSimple()) {
					speaker.setImageDrawable(ContextService.get().getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
					speaker.changeColorFilter(context.getResources().getColor(R.color.speacker_default));
					AudioService.get().stopForceSimple();
				} else {
					speaker.setImageDrawable(ContextService.get().getResources().getDrawable(R.drawable.ic_volume_off_black_24dp));
					speaker.changeColorFilter(context.getResources().getColor(R.color.speacker_cancel));
					AudioService.get().playForceSimple(source.getSpeakerValue(), new ISpeakerCallback() {				
						@Override
						public void endOfSpeakingItem(Primitive item) {
							// The end-of-speech reset is posted to the button, so the icon and
							// tint change on the UI thread whichever thread the callback runs on.
							speaker.post(new Runnable() {								
								@Override
								public void run() {
									speaker.setImageDrawable(ContextService.get().getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
									speaker.changeColorFilter(context.getResources().getColor(R.color.speacker_default));
								}
							});
						}
					  });
				}
			}
		});	
	}
	
	@Override
	protected void prepareContent() {
		super.prepareContent();
		
		// When isCardLanguageRus is true, the getRus text goes first. Otherwise the getEng text
		// goes first, and only in that case is the first phrase tagged and given the touch
		// listener.
		if (frontend.isCardLanguageRus()) {
			phrase1.setText(source.getRus());
			phrase2.setText(source.getEng());
		}else{
			phrase1.setText(source.getEng());
			phrase2.setText(source.getRus());
			
			phrase1.setTag("source");
			phrase1.setOnTouchListener(new DefaultTouchListener());
		}
		
		comment.setText(source.getContextComment());
		
		if (!frontend.isCardTranslateButtonVisible()) {
			// With no translate button wanted, the switcher flips to its next child at once,
			// before any animation is assigned here.
			translateSwitcher.showNext();
		}else{
			// Otherwise the switcher flips only when the button is tapped, fading in over 500 ms
			// and fading out over 300 ms.
			Animation in = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
			in.setDuration(500);
			Animation out = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
			out.setDuration(300);
			
			translateSwitcher.setInAnimation(in);
			translateSwitcher.setOutAnimation(out);
			
			translateButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					translateSwitcher.showNext();
				}
			});
		}
		
		for (TextDetail.ContextItem item : source.getContextItems()) {
			contentTable.addView(prepareItemView(contentTable, item));
		}		
	}
	
	/**
	 * One listener serves every row. It reads the row's context item back from the view tag set in
	 * prepareItemView, then asks for a word card for the phrase's English text with that item's
	 * English word.
	 */
	private View.OnClickListener itemOnClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			TextDetail.ContextItem item = (TextDetail.ContextItem) v.getTag();
			DictionaryIntegrationService.get().showWordCard(source.getEng(), new String[] { item.eng });
		}
	};
	
	private View prepareItemView(ViewGroup parent, TextDetail.ContextItem item) {
		// Inflated against the parent for layout parameters but not attached; the caller adds the
		// row.
		View holder = getLayoutInflater().inflate(R.layout.content_dictionary_item, parent, false);
		holder.setTag(item);
		
		TextView eng = (TextView)holder.findViewById(R.id.eng);
		TextView rus = (TextView)holder.findViewById(R.id.rus);
		eng.setText(item.eng);
		rus.setText(item.rus);
		
		holder.setOnClickListener(itemOnClickListener);
		
		return holder;		
	}
	
	@Override
	public void show() {
		MediaService.get().stop(true);
		super.show();
	}
	
	@Override
	public void dismiss() {
		MediaService.get().stop(true);
		super.dismiss();
	}
	
}
