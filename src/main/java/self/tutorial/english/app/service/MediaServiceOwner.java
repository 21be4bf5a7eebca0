/*
 * Base for media players that drive the shared player bar. It finds the bar and its shadow in the
 * current activity, binds the play, translate, voice, mode and options buttons, and tracks a
 * playing, paused or stopped state that picks the play-pause icon. prepare or prepareView must run
 * before prepareButtons touches any button, and hide and show call prepare themselves when no view
 * is held yet. Subclasses supply playback through play, stop and getPlayListener, while the
 * translate toggle lives here and is read back through isTranslateVisible.
 */
package self.tutorial.english.app.service;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.EMediaMode;
import self.tutorial.english.app.enums.ESpeakerState;
import self.tutorial.english.app.interfaces.IListMultimediaObserver;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;
import self.tutorial.english.app.viewmodel.fragment.FragmentWithList;

public abstract class MediaServiceOwner extends ServiceOwner {
	/**
	 * Starts as STOPPED, so a fresh owner shows the play icon until setState changes it.
	 */
	protected ESpeakerState state = ESpeakerState.STOPPED;

	protected View view;
	protected View shadow;

	// кнопки плеера
	protected ImageView playPauseButtonDefault;
	protected ImageButton playPauseButtonFullScreen;

	protected TintImageButton translateButton;
	protected TintImageButton syncAutoButton;
	protected TintImageButton syncAutoButtonFullScreen;
	protected TintImageButton voiceToTextButton;
	protected ImageView syncCustomButton;
	protected ImageView modeButton;
	protected ImageView optionsButton;

	protected boolean translateButtonSelected = false;

	private IListMultimediaObserver observer;

	@Override
	public void init() {
		super.init();
		// init only looks up the bar and its shadow; no button is bound until prepare or
		// prepareView runs.
		view = ContextService.get().getActivity().findViewById(R.id.player_holder);
		shadow = ContextService.get().getActivity().findViewById(R.id.player_shadow);
	}

	public void setObserver(IListMultimediaObserver observer) {
		this.observer = observer;
	}

	public IListMultimediaObserver getObserver() {
		return observer;
	}

	/**
	 * Only records the state; the play-pause icons change on the next prepareButtons call.
	 */
	public void setState(ESpeakerState state) {
		this.state = state;
	}

	/**
	 * Called once for each play-pause button in prepareButtons, so the default and full-screen
	 * buttons get whatever the subclass returns on each call.
	 */
	protected abstract View.OnClickListener getPlayListener();

	/**
	 * Re-reads the holder view on every call; when the activity has no player holder, no buttons
	 * are bound and the old button fields keep their values.
	 */
	public void prepare() {
		view = ContextService.get().getActivity().findViewById(R.id.player_holder);

		if (view != null) {
			prepareView(view);
		}
	}

	/**
	 * Apart from the default play-pause and options buttons, controls are looked up in the whole
	 * activity rather than inside the given view, so they may sit outside it, as the full-screen
	 * buttons do.
	 */
	public void prepareView(View view) {
		this.view = view;

		shadow = ContextService.get().getActivity().findViewById(R.id.player_shadow);

		playPauseButtonDefault = (ImageView) view.findViewById(R.id.play_pause_btn);
		playPauseButtonFullScreen = (ImageButton) ContextService.get().getActivity().findViewById(R.id.fullscreen_play_pause);
        translateButton = (TintImageButton) ContextService.get().getActivity().findViewById(R.id.translate_btn);
		syncCustomButton = (ImageButton) ContextService.get().getActivity().findViewById(R.id.sync_custom_btn);
		syncAutoButton = (TintImageButton) ContextService.get().getActivity().findViewById(R.id.sync_auto_btn);
		syncAutoButtonFullScreen = (TintImageButton) ContextService.get().getActivity().findViewById(R.id.fullscreen_sync);
		voiceToTextButton = (TintImageButton) ContextService.get().getActivity().findViewById(R.id.voice_to_text_btn);
		modeButton = (ImageButton) ContextService.get().getActivity().findViewById(R.id.mode_btn);
		optionsButton = (ImageView) view.findViewById(R.id.options_btn);

		// Must come after the lookups above, since it dereferences each button field.
		prepareButtons();
	}

	/**
	 * Empty hook called by the options button; a subclass overrides it to show its menu.
	 */
	protected void showPlayerMenu() {

	}

	protected void prepareButtons() {

		// Translation is offered only when the selected content hides at least one language, the
		// current fragment is a FragmentWithList, and that fragment reports neither its Russian
		// nor English text as empty; with both languages visible the result is false and the later
		// checks are skipped.
		boolean translateButtonVisible = !ViewerService.get().getSelected().getContent().isEngVisible() || !ViewerService.get().getSelected().getContent().isRusVisible();
		translateButtonVisible = translateButtonVisible && ViewerService.get().getCurrentFragment() instanceof FragmentWithList;
		if (translateButtonVisible) {
			translateButtonVisible = !((FragmentWithList) ViewerService.get().getCurrentFragment()).isRusOrEngEmpty();
		}

		translateButton.setEnabled(translateButtonVisible);
		
		// Both lines pick the pause icon while playing and the play icon otherwise; the second
		// only writes the condition negated.
		playPauseButtonDefault.setImageResource(isPlaying() ? R.drawable.ic_pause_black_36dp : R.drawable.ic_play_arrow_black_36dp);
		playPauseButtonFullScreen.setImageResource(!isPlaying() ? R.drawable.ic_play_arrow_black_36dp : R.drawable.ic_pause_black_36dp);
		

		playPauseButtonDefault.setOnClickListener(getPlayListener());
		playPauseButtonFullScreen.setOnClickListener(getPlayListener());

		// A disabled translate button keeps its current tint; an enabled one shows
		// button_filter_default when selected and drawer_menu_item_icon when not.
		if (translateButton.isEnabled()) {
			translateButton.changeColorFilter(translateButtonSelected ? ContextService.get().getResources().getColor(R.color.button_filter_default)
					: ContextService.get().getResources().getColor(R.color.drawer_menu_item_icon));
		}
		translateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After toggling, the list adapter is refreshed so rows are redrawn with the new
				// isTranslateVisible value; the cast relies on the current fragment being a
				// FragmentWithList, as it was when the button was enabled.
				translateButtonSelected = !translateButtonSelected;
				translateButton.changeColorFilter(translateButtonSelected ? ContextService.get().getResources().getColor(R.color.button_filter_default)
						: ContextService.get().getResources().getColor(R.color.drawer_menu_item_icon));
				((FragmentWithList) ViewerService.get().getCurrentFragment()).updateAdapter();

				// The hint toast appears only while the player help option is set, which
				// PreferenceService seeds to true.
				if (PreferenceService.get().getBoolean(R.string.OPTION_PLAYER_HELP_VISIBLE)) {
					Toast.makeText(ContextService.get().getActivity(),
							"Перевод активной строки " + (translateButtonSelected ? "ВКЛЮЧЕН" : "ОТКЛЮЧЕН"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		voiceToTextButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Playback is stopped before speech recognition is started.
				MediaService.get().stop();
				AdvancedIntegrationService.get().startRecognizerActivity();
			}
		});

		modeButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The mode is switched first, so the toast names the new mode.
				MediaService.get().changeMode();

				if (PreferenceService.get().getBoolean(R.string.OPTION_PLAYER_HELP_VISIBLE)) {
					Toast.makeText(ContextService.get().getActivity(),
							"Включен режим " + (MediaService.get().getMode() == EMediaMode.AUDIO ? "АУДИО" : "ВИДЕО"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		optionsButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				showPlayerMenu();
			}
		});
	}

	public abstract void play();

	public abstract void stop();
	
	/**
	 * When no view is held, prepare is tried first; show does the same, and both change the bar
	 * and its shadow together.
	 */
	public void hide() {
		if (view == null) {
			prepare();
		}
		view.setVisibility(View.GONE);
		shadow.setVisibility(View.GONE);
	}

	public void show() {
		if (view == null) {
			prepare();
		}
		view.setVisibility(View.VISIBLE);
		shadow.setVisibility(View.VISIBLE);
	}

	public boolean isStopped() {
		return state == ESpeakerState.STOPPED;
	}

	public boolean isPaused() {
		return state == ESpeakerState.PAUSED;
	}

	public boolean isPlaying() {
		return state == ESpeakerState.PLAYING;
	}

	/**
	 * No state is kept at this level: the three ServiceOwner hooks do nothing unless a subclass
	 * overrides them.
	 */
	@Override
	public void clearCurrentState() {

	}

	@Override
	public void restoreLastState() {

	}

	@Override
	public void saveCurrentState() {

	}

	/**
	 * True only when the button is enabled and toggled on, so a selection left on while the button
	 * is disabled is ignored.
	 */
	public boolean isTranslateVisible() {
		return this.translateButton.isEnabled() && this.translateButtonSelected;
	}
}
