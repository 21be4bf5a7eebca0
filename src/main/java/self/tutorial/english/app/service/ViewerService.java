/*
 * A singleton that drives the content screen for a subject: it builds a row of first-level tabs
 * and a pager whose pages are fragment slides, then keeps the selected tab, the pager page and the
 * active fragment in step, and shows or hides the control, player and full-screen panels.
 * showContent is the entry point; it either starts ContentActivity or runs the init steps in
 * order, then waits for one FRAGMENT_LOADED event before choosing and activating a slide. Tab
 * clicks, second-level tab clicks and page swipes all end in selectTab, selectSlide and
 * activateCurrentSlide. activateCurrentSlide also saves the selected subject id so that
 * restoreLastState and getLastSubject can find it again. setContentMenu and setDrawerMenu must be
 * called before showContent runs inside ContentActivity.
 */
package self.tutorial.english.app.service;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import self.tutorial.english.ContentActivity;
import self.tutorial.english.MainActivity;
import self.tutorial.english.R;
import self.tutorial.english.app.adapter.ContentPagerAdapter;
import self.tutorial.english.app.enums.EEvent;
import self.tutorial.english.app.enums.EMediaMode;
import self.tutorial.english.app.enums.ESecondLevelMode;
import self.tutorial.english.app.enums.ESubjectType;
import self.tutorial.english.app.interfaces.IEventListener;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.util.transformer.ReaderViewPagerTransformer;
import self.tutorial.english.app.viewmodel.EHViewPager;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;
import self.tutorial.english.app.viewmodel.fragment.FragmentOwner;
import self.tutorial.english.app.viewmodel.menu.ContentMenu;
import self.tutorial.english.app.viewmodel.menu.DrawerMenu;
import self.tutorial.english.app.viewmodel.menu.drawer.DrawerMenuItem;

public class ViewerService extends ServiceOwner implements ViewPager.OnPageChangeListener, IEventListener {

	/**
	 * Calling get() here creates the singleton while the class initializes. The key is the simple
	 * class name plus a fixed suffix, and it stores the id of the last selected subject in
	 * preferences.
	 */
	public static final String STATE_LAST_SUBJECT = get().getClass().getSimpleName() + "_STATE_LAST_SUBJECT";

	/**
	 * get() creates this lazily and has no locking, so it yields a single instance only when every
	 * call comes from one thread.
	 */
	private static ViewerService instance;

	/**
	 * Points at either the top or the bottom panel, chosen by the tabs-position preference in
	 * initTabs. The full-screen code animates and toggles only this one.
	 */
	private View controlPanel;
	private View controlPanelTop;
	private View controlPanelBottom;
	private View controlPanelShadow;

	private ViewGroup playerPanel;
	private View playerPanelShadow;

	private View fullScreenPanel;
	private View fullScreenCancelButton;

	private LinearLayout firstLevelHolder;
	private LinearLayout secondLevelHolder;
	private HorizontalScrollView firstLevelScroll;
	private EHViewPager pager;
	private ViewGroup container;

	/**
	 * Parallel lists: entry i of each gives the fragment class and the owning subject for pager
	 * page i. onPageSelected uses subjects.get(position) to find which tab a page belongs to.
	 */
	private List<Class<? extends FragmentOwner>> classes = new ArrayList<>();
	private List<Subject> subjects = new ArrayList<>();

	/**
	 * The subject whose tabs are shown; for a FRONTEND subject with a non-folder parent, initTabs
	 * replaces it with that parent. selected is the subject of the highlighted tab.
	 */
	private Subject subject;
	private Subject selected;
	private FragmentOwner currentFragment;

	private List<TextView> firstLevels = new ArrayList<>();

	/**
	 * addRefreshTask sets this and refreshIfNeeded reads it; each showContent clears it.
	 */
	private boolean needRefresh = false;
	private boolean fullScreen = false;

	private DrawerMenu drawerMenu;
	private ContentMenu contentMenu;


	public static ViewerService get() {
		if (instance == null) {
			instance = new ViewerService();
		}

		return instance;
	}

	public Subject getSubject() {
		return subject;
	}

	public Subject getSelected() {
		return selected;
	}

	public void showContent(Content content) {
		showContent(content.getSubject());
	}

	/**
	 * Outside ContentActivity, this only starts that activity with the subject id in the "id"
	 * extra and returns; all setup below runs only once the current activity is ContentActivity.
	 */
	public void showContent(Subject subject) {
		if (!(ContextService.get().getActivity() instanceof ContentActivity)) {
			Intent intent = new Intent(ContextService.get().getActivity(), ContentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("id", subject.getId());
			ContextService.get().getActivity().startActivity(intent);
			return;
		}

		// prepareCurrentSlide unsubscribes after handling one event, so only the first
		// FRAGMENT_LOADED after each showContent picks the starting slide.
		EventService.get().subscribe(this, EEvent.FRAGMENT_LOADED);

		needRefresh = false;
		fullScreen = false;
		this.subject = subject;

		contentMenu.closeDrawer();

		// The order matters: initTabs sets subject, selected and controlPanel; initSlides builds
		// the adapter from the possibly replaced subject; initPlayer hides the player panel that
		// fullScreenComplete toggles later.
		initGeneral();
		initTabs();
		initSlides();
		initPlayer();

		// At this point currentFragment still refers to the previous subject's fragment, so this
		// deactivates it.
		deactivateCurrentSlide();

		AnalyticsService.openSubject(subject);
	}

	@Override
	public void event(EEvent event, Object object) {
		switch (event) {
			case FRAGMENT_LOADED:
				prepareCurrentSlide();
				break;
		}
	}

	/**
	 * Posted to a Handler on the calling thread's looper, so it runs after the event dispatch
	 * returns. If any step throws, the stack trace is printed and the unsubscribe below is
	 * skipped.
	 */
	private void prepareCurrentSlide() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				try {

					if (selected.getType() == ESubjectType.FRONTEND) {
						selectTab(selected);

						// If the pager is already on the target index, no page-selected callback
						// follows, so the slide is activated directly.
						if (!selectSlide(getSubjectSlideIndex(selected, ESecondLevelMode.NONE))) {
							activateCurrentSlide();
						}

					} else {

						prepareSecondLevelTabs(null);
						activateCurrentSlide();
					}

					EventService.get().unsubscribe(ViewerService.this, EEvent.FRAGMENT_LOADED);

					setFullScreen(false, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Calls getContent on each direct child and discards the result; does nothing when the subject
	 * has no children.
	 */
	public void prepare(Subject subject) {
		if (subject.getChilds() != null) {
			for (Subject child : subject.getChilds()) {
				child.getContent();
			}
		}
	}

	public void refresh() {

		// Rebuilds the view around selected, which is the highlighted tab's subject, not the
		// subject originally passed to showContent.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				showContent(selected);
				contentMenu.refresh();
			}
		});
	}

	public void refreshIfNeeded() {

		if (needRefresh) {
			refresh();
		}
	}

	public void addRefreshTask() {
		this.needRefresh = true;
	}


	private void initGeneral() {

		TintImageButton drawerButton = (TintImageButton) getActivity().findViewById(R.id.menu_button_drawer);
		TintImageButton drawerBottomButton = (TintImageButton) getActivity().findViewById(R.id.menu_button_drawer_bottom);

		// The content menu is disabled only for a FRONTEND top subject that is the single child of
		// its parent. Both drawer buttons open the drawer menu.
		if (subject.getType() == ESubjectType.FRONTEND && subject.isTopSubject() && subject.isOneChildInParent()) {
			contentMenu.disable();
		} else {
			contentMenu.enable();
		}

		drawerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerMenu.openDrawer();
			}
		});

		drawerBottomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerMenu.openDrawer();
			}
		});
	}


	private void initTabs() {
		firstLevels.clear();

		container = (ViewGroup) getActivity().findViewById(R.id.content_container);

		controlPanelTop = getActivity().findViewById(R.id.content_control_panel_top);
		controlPanelBottom = getActivity().findViewById(R.id.content_control_panel_bottom);

		controlPanelShadow = getActivity().findViewById(R.id.control_panel_shadow);
		playerPanelShadow = getActivity().findViewById(R.id.player_shadow);

		fullScreenPanel = getActivity().findViewById(R.id.fullscreen_panel);
		fullScreenCancelButton = getActivity().findViewById(R.id.fullscreen_cancel);

		// The cancel button gets its listener only when the layout contains a full-screen panel.
		if (fullScreenPanel != null) {
			fullScreenCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setFullScreen(false, true);
				}
			});
		}

		// A tabs-position value of 0 puts the tabs in the top panel; any other value uses the
		// bottom panel.
		if (PreferenceService.get().getInteger(R.string.OPTION_TABS_POSITION) == 0) {
			controlPanelBottom.setVisibility(View.GONE);
			controlPanelTop.setVisibility(View.VISIBLE);

			controlPanel = controlPanelTop;

		} else {
			controlPanelBottom.setVisibility(View.VISIBLE);
			controlPanelTop.setVisibility(View.GONE);

			controlPanel = controlPanelBottom;
		}

		// A missing preference leaves the tabs visible; only an explicit false hides both panels.
		// controlPanel still refers to one of them and is searched for its holders below.
		if (PreferenceService.get().getBoolean(R.string.OPTION_TABS_VISIBLE) != null &&
				!PreferenceService.get().getBoolean(R.string.OPTION_TABS_VISIBLE)) {

			controlPanelTop.setVisibility(View.GONE);
			controlPanelBottom.setVisibility(View.GONE);
		}



		firstLevelScroll = (HorizontalScrollView) controlPanel.findViewById(R.id.content_first_level_scroll);
		firstLevelHolder = (LinearLayout) controlPanel.findViewById(R.id.content_first_level_holder);

		secondLevelHolder = (LinearLayout) controlPanel.findViewById(R.id.content_second_level_holder);
		secondLevelHolder.setVisibility(View.GONE);

		firstLevelHolder.removeAllViews();

		// Example: a FRONTEND subject B whose container parent A has children [A1, B, C] ends with
		// subject = A and selected = B, giving three tabs with small titles and B's tab selected.
		// A FOLDER gets one tab for itself. A CONTAINER gets one tab per child with the first
		// child selected, or itself when it has no children.
		switch (this.subject.getType()) {
			case ESubjectType.FOLDER:
				this.selected = this.subject;
				this.firstLevels.add(instantiateTab(this.subject, this.firstLevelHolder, true, 1));
				break;
			case ESubjectType.CONTAINER:
				this.selected = this.subject.getChilds().size() > 0 ? this.subject.getChilds().get(0) : this.subject;

				for (Subject child : this.subject.getChilds()) {
					// The count passed in chooses the tab text: the full name when there is a
					// single tab, the small title otherwise.
					this.firstLevels.add(instantiateTab(child, this.firstLevelHolder, child.getId() == this.selected.getId(), this.subject.getChilds().size()));
				}
				break;

			case ESubjectType.FRONTEND:

				if (this.subject.getParent() == null || this.subject.getParent().getType() == ESubjectType.FOLDER) {
					this.selected = this.subject;

					this.firstLevels.add(instantiateTab(this.subject, this.firstLevelHolder, true, 1));

				} else {
					this.selected = this.subject.getParent().getChild(this.subject.getId());
					this.subject = this.subject.getParent();

					for (Subject child : this.subject.getChilds()) {
						this.firstLevels.add(instantiateTab(child, this.firstLevelHolder, child.getId() == this.selected.getId(), this.subject.getChilds().size()));
					}
				}

				break;
		}


		// Tabs are attached here because instantiateTab inflates them without attaching them to
		// the holder.
		for (TextView view : this.firstLevels) {
			firstLevelHolder.addView(view);
		}
	}


	private void initSlides() {
		this.pager = (EHViewPager) getActivity().findViewById(R.id.content_pager);
		this.subjects.clear();
		this.classes.clear();

		this.pager.setCanSwipe(true);

		// Because initTabs may already have replaced a FRONTEND child with its container parent,
		// that case arrives here as CONTAINER. Child pages are concatenated in child order.
		// Example: children with 2 and 3 fragment classes give pages 0–1 and 2–4.
		switch (this.subject.getType()) {
			case ESubjectType.FOLDER:
				instantiateSlideClasses(this.subject);
				break;
			case ESubjectType.CONTAINER:

				for (Subject child : this.subject.getChilds()) {
					instantiateSlideClasses(child);
				}

				break;
			case ESubjectType.FRONTEND:
				instantiateSlideClasses(this.subject);
				break;
		}

		// Each showContent installs a new adapter and registers this object as the page-change
		// listener.
		pager.setAdapter(new ContentPagerAdapter(classes, subjects, getActivity().getSupportFragmentManager()));
		pager.setPageTransformer(true, new ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType.FLOW));
		pager.setOnPageChangeListener(this);
	}


	/**
	 * activateCurrentSlide turns swiping back on every time it runs.
	 */
	public void disableSwipeSlides() {
		pager.setCanSwipe(false);
	}


	public void enableSwipeSlides() {
		pager.setCanSwipe(true);
	}


	private void initPlayer() {
		playerPanel = (ViewGroup) getActivity().findViewById(R.id.player_holder);
		playerPanel.setVisibility(View.GONE);

		// The player panel starts hidden; fullScreenComplete shows it through MediaService when
		// the current fragment needs it.
		MediaService.get().init();
	}


	private TextView instantiateTab(Subject subject, ViewGroup holder, boolean selected, int count) {
		TextView tab = (TextView) getActivity().getLayoutInflater().inflate(R.layout.tab_item, holder, false);

		// The subject is kept in the tag for the click listener, and the tab is stored on the
		// subject's content so that selectTab can find it later.
		tab.setText(count == 1 ? subject.getContent().getName() : subject.getContent().getSmallTitle());
		tab.setSelected(selected);
		tab.setTag(subject);
		tab.setOnClickListener(onFirstLevelTabClickListener);

		subject.getContent().setFirstLevelTabView(tab);
		return tab;
	}


	/**
	 * Adds the subject once per fragment class, so subjects and classes always grow together and
	 * stay the same length.
	 */
	private void instantiateSlideClasses(Subject subject) {
		for (Class clz : subject.getContent().getFrontend().getFragmentClasses()) {
			subjects.add(subject);
			classes.add(clz);
		}
	}


	private View.OnClickListener onFirstLevelTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A click on the tab that is already selected does nothing.
			if (ViewerService.this.selected.equals(view.getTag())) {
				return;
			}

			Subject subject = (Subject) view.getTag();

			selectTab(subject);

			// selected has just been set to the clicked subject by selectTab, so this jumps to
			// that subject's slide in NONE mode.
			if (!selectSlide(getSubjectSlideIndex(ViewerService.this.selected, ESecondLevelMode.NONE))) {
				activateCurrentSlide();
			}
		}
	};


	private View.OnClickListener onSecondLevelTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The tag of a second-level tab holds its mode; the page is resolved within the
			// currently selected subject.
			ESecondLevelMode mode = (ESecondLevelMode) v.getTag();

			if (!selectSlide(getSubjectSlideIndex(ViewerService.this.selected, mode))) {
				activateCurrentSlide();
			}
		}
	};

	/**
	 * Requires selected to be non-null and to have a tab view. It clears the old highlight, sets
	 * the new one, scrolls the strip to the new tab's left edge and marks the subject in the
	 * content menu.
	 */
	private void selectTab(Subject subject) {
		selected.getContent().getFirstLevelTabView().setSelected(false);

		selected = subject;

		selected.getContent().getFirstLevelTabView().setSelected(true);
		firstLevelScroll.smoothScrollTo(selected.getContent().getFirstLevelTabView().getLeft(), 0);

		contentMenu.activate(selected, false);
	}


	/**
	 * Returns true when the page changed, in which case the pager's onPageSelected activates the
	 * slide; on false the caller must activate it itself.
	 */
	private boolean selectSlide(int index) {
		int currentIndex = pager.getCurrentItem();
		pager.setCurrentItem(index);

		return currentIndex != index;
	}


	public void activateCurrentSlide() {
		// The adapter may have no fragment yet for the current page, giving null; the second-level
		// tabs then come from the selected subject's content.
		FragmentOwner fragment = ((ContentPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());

		enableSwipeSlides();

		// The old fragment is deactivated only when both fragments exist and differ, so activating
		// the same fragment again skips the deactivate call.
		if (currentFragment != null && fragment !=null && !currentFragment.equals(fragment)) {
			currentFragment.deactivate();
		}

		currentFragment = fragment;

		if (fragment != null) {
			currentFragment.activate();
			prepareSecondLevelTabs(currentFragment.getContent());
		} else {
			prepareSecondLevelTabs(selected.getContent());
		}

		// fullScreenComplete rereads the fragment and applies panel visibility; the selected id is
		// saved afterwards.
		fullScreenComplete();
		saveCurrentState();
	}


	public void deactivateCurrentSlide() {
		if (currentFragment != null) {
			currentFragment.deactivate();
		}
	}

	/**
	 * Sets the subject's content to null, points the content menu at this subject and rebuilds the
	 * whole view with showContent.
	 */
	public void updateSubject(Content content) {

		Subject subject = content.getSubject();
		subject.setContent(null);

		contentMenu.hideAll();
		contentMenu.activate(subject, false);
		showContent(subject);
	}

	/**
	 * Takes the adapter's index for the subject and lets the subject's frontend map it, with the
	 * given mode, to a pager page.
	 */
	private int getSubjectSlideIndex(Subject subject, ESecondLevelMode mode) {

		ContentPagerAdapter adapter = (ContentPagerAdapter) pager.getAdapter();

		int index  = adapter.getFragmentIndex(subject);

		return subject.getContent().getFrontend().resolveSecondLevelTabIndex(index, mode);
	}


	/**
	 * A null content hides the second-level row. Otherwise the frontend fills it, with the current
	 * fragment passed in, or hides it when second-level tabs are off.
	 */
	public void prepareSecondLevelTabs(Content content) {

		if (content == null) {
			secondLevelHolder.setVisibility(View.GONE);
		} else {
			if (content.getFrontend().isSecondLevelVisible()) {
				content.getFrontend().initSecondLevelTabs(currentFragment, secondLevelHolder);
			} else {
				secondLevelHolder.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * The saved subject is cleared before leaving, so restoreLastState will not reopen it. The
	 * intent carries the update flag to MainActivity.
	 */
	public void returnToMainMenu(boolean update) {
		get().clearCurrentState();

		ContextService.get().getActivity().finish();

		Intent intent = new Intent(ContextService.get().getActivity(), MainActivity.class);
		intent.putExtra("update", update);

		ContextService.get().getActivity().startActivity(intent);
	}


	private AppCompatActivity getActivity() {
		return ContextService.get().getActivity();
	}


	public void setContentMenu(ContentMenu menu) {
		this.contentMenu = menu;
	}

	public ContentMenu getContentMenu() {
		return contentMenu;
	}


	public void setDrawerMenu(DrawerMenu drawerMenu) {
		this.drawerMenu = drawerMenu;
	}

	public DrawerMenu getDrawerMenu() {
		return drawerMenu;
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Called on swipes and on setCurrentItem calls that change the page. Media is stopped before
	 * the page's subject becomes the selected tab.
	 */
	@Override
	public void onPageSelected(int position) {

		MediaService.get().stop(true);

		selectTab(subjects.get(position));

		activateCurrentSlide();
	}

	public View.OnClickListener getSecondLevelTabClickListener() {
		return onSecondLevelTabClickListener;
	}


	/**
	 * After this, saveCurrentState writes nothing until a subject is selected again.
	 */
	@Override
	public void clearCurrentState() {
		PreferenceService.get().remove(STATE_LAST_SUBJECT);

		selected = null;
		subject = null;
	}

	@Override
	public void saveCurrentState() {
		if (selected != null) {
			PreferenceService.get().save(STATE_LAST_SUBJECT, selected.getId());
		}
	}

	@Override
	public void restoreLastState() {
		// Nothing happens if no id is saved or if ContentService finds no subject for it.
		Integer lastSelectedSubjectId = PreferenceService.get().getInteger(STATE_LAST_SUBJECT);

		if (lastSelectedSubjectId != null) {
			Subject subject = ContentService.get().getSubject(lastSelectedSubjectId);

			if (subject != null) {
				showContent(subject);
			}
		}
	}

	/**
	 * Same lookup as restoreLastState, returning the subject without showing it; returns null in
	 * either missing case.
	 */
	public Subject getLastSubject() {
		Integer lastSelectedSubjectId = PreferenceService.get().getInteger(STATE_LAST_SUBJECT);

		if (lastSelectedSubjectId != null) {
			Subject subject = ContentService.get().getSubject(lastSelectedSubjectId);

			if (subject != null) {
				return subject;
			}
		}

		return null;
	}


	public void changeFullScreen() {
		setFullScreen(!isFullScreen(), true);
	}


	/**
	 * When the requested state equals the current one, fullScreenComplete runs first and the
	 * method then goes on through the branch for that state.
	 */
	public void setFullScreen(boolean fullScreen, boolean animation) {

		if (this.fullScreen == fullScreen) {
			fullScreenComplete();
		}

		boolean isUp = false;

		// With the tabs on top the control panel slides; with the tabs at the bottom it fades.
		if (PreferenceService.get().getInteger(R.string.OPTION_TABS_POSITION) == 0) {
			isUp = true;
		}

		this.fullScreen = fullScreen;

		if (fullScreen) {

			if (animation) {

				Animation animControlPanel = AnimationUtils.loadAnimation(getActivity(), isUp ? R.anim.slide_up_hide : R.anim.alpha_hide);
				Animation animPlayerPanel = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_hide);
				Animation animCancelButton = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_show);

				// The start offsets are in milliseconds and stagger the hide: control panel at 50,
				// cancel button at 200, player at 300.
				animControlPanel.setStartOffset(50);
				animPlayerPanel.setStartOffset(300);
				animCancelButton.setStartOffset(200);

				animControlPanel.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						controlPanelShadow.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// GONE is set only at the end, so the panel stays visible while its
						// animation plays.
						controlPanel.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				animPlayerPanel.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						playerPanelShadow.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						playerPanel.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				animCancelButton.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						fullScreenPanel.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});

				controlPanel.startAnimation(animControlPanel);
				playerPanel.startAnimation(animPlayerPanel);
				fullScreenPanel.startAnimation(animCancelButton);

			} else {
				// Without animation, fullScreenComplete applies the final visibility at once.
				fullScreenComplete();
			}
		} else {
			if (animation) {

				Animation animControlPanel = AnimationUtils.loadAnimation(getActivity(), isUp ? R.anim.slide_down_show : R.anim.alpha_show);
				Animation animPlayerPanel = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_show);
				Animation animCancelButton = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_hide);

				animControlPanel.setStartOffset(100);
				animPlayerPanel.setStartOffset(isUp ? 300 : 10);
				animCancelButton.setStartOffset(10);

				animControlPanel.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						controlPanel.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// currentFragment is read when the animation ends, not when it starts, and
						// must be non-null by then.
						if (currentFragment.needControlPanelShadow()) {
							controlPanelShadow.setVisibility(View.VISIBLE);
						} else {
							controlPanelShadow.setVisibility(View.GONE);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				controlPanel.startAnimation(animControlPanel);


				// The player panel comes back only when the selected subject's content shows a
				// player; otherwise it stays hidden.
				if (selected.getContent().isPlayerVisible()) {
					animPlayerPanel.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							playerPanel.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							playerPanelShadow.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					playerPanel.startAnimation(animPlayerPanel);
				}

				animCancelButton.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						fullScreenPanel.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				fullScreenPanel.startAnimation(animCancelButton);

			} else {
				fullScreenComplete();
			}
		}

		// The drawer item may be absent; when present, its title and icon follow the new state.
		DrawerMenuItem fullScreenMenuItem = drawerMenu.getItemById(R.id.action_app_fullscreen);

		if (fullScreenMenuItem != null){
			if (fullScreenMenuItem != null) {
				fullScreenMenuItem.setTitle(isFullScreen() ? R.string.menu_app_fullscreen_cancel : R.string.menu_app_fullscreen);
				fullScreenMenuItem.setIcon(isFullScreen() ? R.drawable.ic_fullscreen_exit_black_36dp : R.drawable.ic_fullscreen_36dp);
			}
		}
	}


	public FragmentOwner getCurrentFragment() {
		return currentFragment;
	}


	private void fullScreenComplete() {

		// Always rereads the fragment for the current pager page, replacing currentFragment.
		currentFragment = ((ContentPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());

		if (isFullScreen() && currentFragment != null) {
			// Example: in full screen on a fragment that cannot go full screen,
			// setFullScreen(false, true) starts the animated exit and sets fullScreen to false, so
			// the code below takes the not-full-screen branch.
			if (!currentFragment.canFullScreen()) {
				setFullScreen(false, true);
			}
		}

		if (isFullScreen()) {
			controlPanel.setVisibility(View.GONE);
			playerPanel.setVisibility(View.GONE);

			fullScreenPanel.setVisibility(View.VISIBLE);

		} else {
			controlPanel.setVisibility(View.VISIBLE);
			fullScreenPanel.setVisibility(View.GONE);
		}

		// This re-applies the hidden-tabs preference and overrides the VISIBLE set just above.
		if (PreferenceService.get().getBoolean(R.string.OPTION_TABS_VISIBLE) != null &&
				!PreferenceService.get().getBoolean(R.string.OPTION_TABS_VISIBLE)) {

			controlPanelTop.setVisibility(View.GONE);
			controlPanelBottom.setVisibility(View.GONE);
		}



		if (currentFragment != null) {
			// The player is shown only outside full screen, but the full-screen play/pause button
			// appears in both states. The sync button also needs a downloaded video and the media
			// mode VIDEO.
			if (currentFragment.needPlayer() && currentFragment.getContent().isPlayerVisible()) {

				if (!isFullScreen()) {
					MediaService.get().show();
				}

				getActivity().findViewById(R.id.fullscreen_play_pause).setVisibility(View.VISIBLE);

				if (currentFragment.getContent().isVideoDownloaded() && MediaService.get().getMode() == EMediaMode.VIDEO) {
					getActivity().findViewById(R.id.fullscreen_sync).setVisibility(View.VISIBLE);
				} else {
					getActivity().findViewById(R.id.fullscreen_sync).setVisibility(View.GONE);
				}
			} else {
				MediaService.get().hide();

				getActivity().findViewById(R.id.fullscreen_play_pause).setVisibility(View.GONE);
				getActivity().findViewById(R.id.fullscreen_sync).setVisibility(View.GONE);
			}

			// A fragment that needs no control panel hides it whatever the full-screen state.
			if (!currentFragment.needControlPanel()) {
				controlPanel.setVisibility(View.GONE);
			}
		}

		// In full screen with a fragment that wants a shadow, the shadow's visibility is left
		// unchanged; in every other case it is set here.
		if (currentFragment != null && currentFragment.needControlPanelShadow()) {
			if (!isFullScreen()) {
				controlPanelShadow.setVisibility(View.VISIBLE);
			}
		} else {
			controlPanelShadow.setVisibility(View.GONE);
		}
	}


	public boolean isFullScreen() {
		return fullScreen;
	}
}
