/*
 * Shows a fragment whose content is a scrolling list of items, with optional intro video, intro
 * audio and intro text shown above or inside it. initContent finds the list, adds the
 * scroll-history listener and footer checkbox, then builds the adapter from the subclass. On each
 * activation, tuneAdvanced places the video and text widgets and picks audio or video media mode.
 * initDownloads reattaches download tasks, and the audio service is prepared against the adapter.
 * The drawer menu shows or hides actions from the content's download and visibility state, and
 * menu handlers change and save that state before refreshing the adapter, menu or widgets. Two
 * download callbacks tie the video and audio download tasks back to this content and refresh the
 * screen when a task ends.
 */
package self.tutorial.english.app.viewmodel.fragment;

import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.List;

import org.apache.commons.io.FilenameUtils;

import self.tutorial.english.R;
import self.tutorial.english.app.adapter.OwnerAdapter;
import self.tutorial.english.app.dialog.OperationCompletedDialog;
import self.tutorial.english.app.dialog.OperationCompletedWithParamDialog;
import self.tutorial.english.app.dialog.SetValueDialog;
import self.tutorial.english.app.enums.EEvent;
import self.tutorial.english.app.enums.EMediaMode;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.interfaces.IDialogSetValueCallback;
import self.tutorial.english.app.interfaces.IDownloadCallback;
import self.tutorial.english.app.interfaces.IListMultimediaObserver;
import self.tutorial.english.app.interfaces.IListObserver;
import self.tutorial.english.app.interfaces.IOperationCompletedDialogCallback;
import self.tutorial.english.app.interfaces.IOperationCompletedDialogWithParamCallback;
import self.tutorial.english.app.interfaces.IXDownloadCallback;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.general.frontend.ListFrontend;
import self.tutorial.english.app.service.AlertService;
import self.tutorial.english.app.service.AudioService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.DownloadTaskService;
import self.tutorial.english.app.service.FileSystemService;
import self.tutorial.english.app.service.MediaService;
import self.tutorial.english.app.service.PreferenceService;
import self.tutorial.english.app.service.VideoService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.task.DownloadTask;
import self.tutorial.english.app.viewmodel.menu.DrawerMenu;
import self.tutorial.english.app.viewmodel.menu.drawer.DrawerMenuItem;
import self.tutorial.english.app.viewmodel.widget.IntroTextWidget;
import self.tutorial.english.app.viewmodel.widget.VideoControllerView;
import self.tutorial.english.app.viewmodel.widget.VideoWidgetOwner;
import self.tutorial.english.app.viewmodel.widget.VideoWidgetYoutube;

public abstract class FragmentWithList extends FragmentOwner implements IListMultimediaObserver, IListObserver {
    /**
     * Subclasses can clear this to stop the footer checkbox from being added in tuneList.
     */
    protected boolean needCheckFooter = true;
    /**
     * When false, tuneAdvanced does nothing and the intro-text menu toggle stays hidden.
     */
    protected boolean advancedVisible = true;
    /**
     * Needed together with the OPTION_LIST_SCROLL_HISTORY preference before the list's scroll
     * position is saved or restored.
     */
    protected boolean needScrollHistory = true;
    /**
     * When false, initDownloads skips reattaching the video and audio download tasks.
     */
    protected boolean needDownloadsControl = true;

    protected ListView list;
    protected OwnerAdapter adapter;

    protected VideoWidgetOwner videoWidget;
    /**
     * Kept so a second tuneAdvanced run doesn't open another "video changed" prompt while one is
     * still showing. Both dialog buttons set it back to null.
     */
    protected OperationCompletedDialog changeVideoDialog;

    /**
     * Created lazily in tuneAdvanced. showHideText sets it to null so that the next show builds a
     * fresh widget.
     */
    protected IntroTextWidget textWidget;


    /**
     * Both start true and are cleared in tuneSubject once any model has text in that language.
     * Nothing here sets them back to true.
     */
    protected boolean rusEmpty = true;
    protected boolean engEmpty = true;
    /**
     * Extra part of the preference key for the saved scroll position. It lets one content keep
     * separate positions. It is null unless a subclass sets it.
     */
    protected String scrollKeyAddon = null;


    public FragmentWithList() {
        super();
    }

    public FragmentWithList(final Content content) {
        super(content);
    }

    @Override
    protected void initContent() {
        Log.d("TEEEEST", getContent().getName() + " - initContent");
        list = (ListView) rootView.findViewById(R.id.list);
        tuneList();
        prepareAdapter();
    }

    protected void setAdapter() {
        list.setAdapter(adapter);
    }

    public boolean isRusEmpty() {
        return rusEmpty;
    }

    public boolean isEngEmpty() {
        return engEmpty;
    }

    public boolean isRusOrEngEmpty() {
        return rusEmpty || engEmpty;
    }

    protected void prepareAdapter() {
        adapter = instantiateAdapter();
        setAdapter();
    }

    protected abstract OwnerAdapter instantiateAdapter();

    @Override
    public void event(final EEvent event, final Object object) {
        super.event(event, object);
        switch (event) {
            case SHOW_TEXT: {
                break;
            }
        }
    }

    /**
     * Reads every model once and leaves a flag true only if no model has text in that language.
     * Example: models A (rus empty, eng set) and B (rus set, eng empty) clear both flags. An empty
     * model list leaves both true, so tuneMenu hides the eng and rus toggles.
     */
    @Override
    protected void tuneSubject() {
        super.tuneSubject();

        List<Primitive> models = getModels();
        for (int i = 0; i < models.size(); i++) {
            if (rusEmpty && !models.get(i).isRusEmpty()) {
                rusEmpty = false;
            }

            if (engEmpty && !models.get(i).isEngEmpty()) {
                engEmpty = false;
            }
        }
    }

    /**
     * Casts the frontend to ListFrontend, so the content must carry a list frontend.
     */
    protected List<Primitive> getModels() {
        return ((ListFrontend) content.getFrontend()).getModels();
    }

    /**
     * Attaches the scroll-history listener when allowed, then adds the footer checkbox once. The
     * listener is set before the footer guard, so running this again replaces the listener but
     * never adds a second footer.
     */
    protected void tuneList() {
        if (needScrollHistory && PreferenceService.get().getBoolean(R.string.OPTION_LIST_SCROLL_HISTORY)) {
            list.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                    // A touch-driven scroll means the user moved the list by hand, so the adapter
                    // is told and onScrollList turns off auto-sync.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && adapter != null) {
                        adapter.onScrollList();
                        onScrollList();
                    }

                    // Saves the first visible row when scrolling stops, keyed by content and
                    // scrollKeyAddon. Nothing is saved while audio is playing. adapterReady reads
                    // this value back.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !AudioService.get().isPlaying()) {
                        PreferenceService.get().saveAsync(content, R.string.OPTION_LIST_SCROLL_HISTORY, scrollKeyAddon, view.getFirstVisiblePosition());
                    }
                }

                @Override
                public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

                }
            });
        }

        // A footer is already present, for example when this runs a second time for the same list,
        // so adding another would duplicate it.
        if (list.getFooterViewsCount() > 0)
            return;

        if (needCheckFooter) {
            // The footer checkbox mirrors the subject's checked flag and saves the subject on
            // every click.
            final CheckBox check = (CheckBox) inflater.inflate(R.layout.list_footer, null, false);
            check.setChecked(content.getSubject().isChecked());
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    content.getSubject().setChecked(check.isChecked());
                    content.getSubject().save();
                }
            });
            list.addFooterView(check);
        }
    }

    /**
     * Builds the area above the list in a fixed order: the change-video prompt, the audio size
     * check, the video widget, the text widget, then the media mode and the video controller
     * listener. It is called from activate, menu handlers and download callbacks, so each step
     * must cope with widgets that already exist.
     */
    protected void tuneAdvanced() {
        if (!isCurrentFragment() || !advancedVisible) {
            return;
        }

        // With the player hidden, the media controls are hidden and no widget or mode is set up.
        if (!content.isPlayerVisible()) {
            MediaService.get().hide();
            return;
        }

        // The control panel shadow is shown by default here and hidden again further down only
        // when a downloaded video is shown.
        ContextService.get().getActivity().findViewById(R.id.control_panel_shadow).setVisibility(View.VISIBLE);

        final ViewGroup advancedHolder = (ViewGroup) rootView.findViewById(R.id.advanced_holder);

        // On accept, the current video is deleted without a second confirmation, then a new
        // download starts through downloadIntroVideo.
        if (content.isChangeVideo()) {
            if (changeVideoDialog == null || !changeVideoDialog.isShowing()) {
                changeVideoDialog = new OperationCompletedDialog(getActivity(), "Изменение видео", "Видео для этого раздела было изменено, скачать его?", new IOperationCompletedDialogCallback() {
                    @Override
                    public void operationAccept() {
                        changeVideoDialog = null;
                        FragmentWithList.this.deleteVideoFromFileSystem(false);
                        FragmentWithList.this.downloadIntroVideo();
                    }

                    @Override
                    public void operationCancel() {
                        changeVideoDialog = null;
                        return;
                    }
                });
                changeVideoDialog.show();
            }
        }

        // The audio counts as changed only when the content records a size that is not zero and
        // that size differs from the file on disk. Example: stored 5000 against a 4800-byte file
        // asks to delete the file, while a stored 0 never does. deleteAudioFromFileSystem still
        // asks the user before removing it.
        if (isAudioDownloaded() && (content.getSoundSize() != FileSystemService.get().getSoundSize(content.getSound()) && content.getSoundSize() != 0)) {
            deleteAudioFromFileSystem();
            AlertService.showNotificationDialog(ENDialogType.INFO, "Озвучка для этого раздела была изменена");
        }

        // The video widget is created once and reused. It is shown only when the video file is
        // downloaded and the fragment is attached to an activity; otherwise it is hidden.
        if (content.isVideoPresent()) {
            if (videoWidget == null) {
                videoWidget = VideoWidgetOwner.newInstance(ContextService.get().getContext(), this);
            }

            if (isVideoDownloaded() && getActivity() != null) {
                ContextService.get().getActivity().findViewById(R.id.control_panel_shadow).setVisibility(View.GONE);

                if (!videoWidget.isVisible()) {
                    videoWidget.show();
                }
            } else {
                videoWidget.hide();
            }
        } else if (videoWidget != null) {
            videoWidget.hide();
        }

        // The text widget is hidden if there is no text or it is switched off.
        if (!content.isTextPresent() || !content.isTextVisible()) {
            if (textWidget != null) {
                textWidget.hide();
            }
        } else {
            if (textWidget == null) {
                // With isFixText the widget sits in the fixed advanced holder; otherwise it goes
                // in the list. The parent is chosen only when the widget is created, so a later
                // change needs textWidget set back to null first.
                textWidget = new IntroTextWidget(ContextService.get().getContext(), !content.isFixText() ? list : advancedHolder, content);
            }

            if (!content.isTextVisible()) {
                textWidget.hide();
            } else {
                if (!textWidget.isVisible()) {
                    textWidget.show();
                }
            }
        }

        // Video mode is chosen unless audio is already playing in audio mode, so starting the
        // screen does not cut off running audio.
        if (isVideoDownloaded()) {
            if (MediaService.get().getMode() != EMediaMode.AUDIO || !AudioService.get().isPlaying()) {
                MediaService.get().setMode(EMediaMode.VIDEO);
            }

            // Links the shared video controller to this fragment. Only start, stop and the
            // auto-sync calls do any work; duration, position and buffer report 0, and every
            // capability reports false.
            VideoService.get().setListener(new VideoControllerView.MediaPlayerControl() {
                @Override
                public void start() {
                    videoWidget.start();
                }

                @Override
                public void pause() {

                }

                @Override
                public int getDuration() {
                    return 0;
                }

                @Override
                public int getCurrentPosition() {
                    return 0;
                }

                @Override
                public void seekTo(final int pos) {

                }

                @Override
                public boolean isPlaying() {
                    return false;
                }

                @Override
                public int getBufferPercentage() {
                    return 0;
                }

                @Override
                public boolean canPause() {
                    return false;
                }

                @Override
                public boolean canSeekBackward() {
                    return false;
                }

                @Override
                public boolean canSeekForward() {
                    return false;
                }

                @Override
                public void stop() {
                    if (videoWidget != null) {
                        videoWidget.stop();
                    }
                }

                @Override
                public void progressUpdate(int progress) {

                }

                @Override
                public boolean canAutoSync() {
                    return FragmentWithList.this.canAutoSync();
                }

                @Override
                public boolean isAutoSync() {
                    return FragmentWithList.this.isAutoSync();
                }

                @Override
                public void changeAutoSync() {
                    FragmentWithList.this.changeAutoSync();
                }

                @Override
                public void disableAutoSync() {
                    FragmentWithList.this.disableAutoSync();
                }

                @Override
                public void searchItem() {
                    FragmentWithList.this.searchItem();
                }
            });
        } else {
            // Without a downloaded video, the media service goes back to audio and the controller
            // loses its link to this fragment.
            MediaService.get().setMode(EMediaMode.AUDIO);
            VideoService.get().setListener(null);
        }
    }

    /**
     * The auto-sync and search hooks do nothing here. Subclasses that sync the list with playback
     * override them, and canAutoSync returning false marks the feature as absent.
     */
    protected void changeAutoSync() {
    }

    protected void disableAutoSync() {
    }

    protected boolean isAutoSync() {
        return false;
    }

    protected boolean canAutoSync() {
        return false;
    }

    protected void searchItem() {
    }

    /**
     * Called on a touch scroll, so moving the list by hand stops any auto-sync.
     */
    protected void onScrollList() {
        disableAutoSync();
    }

    @Override
    protected void initAddonsButton() {
        super.initAddonsButton();

        MediaService.get().init();
    }

    /**
     * For each callback the service reports as existing, create is called again. This links the
     * running download back to this fragment's progress holder and callbacks.
     */
    protected void initDownloads() {
        if (!needDownloadsControl) {
            return;
        }

        if (DownloadTaskService.get().exist(videoDownloadCallback)) {
            DownloadTaskService.get().create(videoDownloadCallback);
        }

        if (DownloadTaskService.get().exist(audioDownloadCallback)) {
            DownloadTaskService.get().create(audioDownloadCallback);
        }
    }

    /**
     * Updates drawer items from the current content state. Each item is looked up by id and
     * skipped if the menu doesn't have it.
     */
    @Override
    protected void tuneMenu(DrawerMenu menu) {
        super.tuneMenu(menu);

        final DrawerMenuItem videoDownload = menu.getItemById(R.id.action_video_download);
        final DrawerMenuItem videoDelete = menu.getItemById(R.id.action_video_delete);
        final DrawerMenuItem introVisible = menu.getItemById(R.id.action_intro_visible);

        final DrawerMenuItem audioDownload = menu.getItemById(R.id.action_audio_download);
        final DrawerMenuItem audioDelete = menu.getItemById(R.id.action_audio_delete);

        final DrawerMenuItem timeShift = menu.getItemById(R.id.action_video_timeshift);

        if (videoDownload != null) {
            videoDownload.setVisible(content.isVideoPresent() && !isVideoDownloaded());
        }

        if (videoDelete != null) {
            // Delete is offered for a downloaded video that is either a non-YouTube video of the
            // section or a custom video the user linked.
            videoDelete.setVisible(content.isVideoDownloaded() && ((content.isVideoPresent() && !content.isVideoFromYoutube()) || content.isVideoCustom()));
        }

        if (introVisible != null) {
            introVisible.setVisible(advancedVisible && content.isTextPresent());
            introVisible.setChecked(content.isTextVisible());
        }

        if (audioDownload != null) {
            audioDownload.setVisible(content.isSoundPresent() && !isAudioDownloaded());
        }

        if (audioDelete != null) {
            audioDelete.setVisible(content.isSoundPresent() && isAudioDownloaded());
        }

        if (timeShift != null) {
            timeShift.setVisible(content.isVideoPresent() && isVideoDownloaded());
            // Puts the current timeshift in the VALUE placeholder of the title. Example: a
            // timeshift of 5 turns "VALUE" into "5".
            timeShift.setTitle(timeShift.getTitle().replace("VALUE", String.valueOf(content.getTimeshift())));
        }

        final DrawerMenuItem checkVisible = menu.getItemById(R.id.action_check_visible);
        final DrawerMenuItem speakVisible = menu.getItemById(R.id.action_speak_visible);
        final DrawerMenuItem engVisible = menu.getItemById(R.id.action_eng_visible);
        final DrawerMenuItem rusVisible = menu.getItemById(R.id.action_rus_visible);
        final DrawerMenuItem showOnlyChecked = menu.getItemById(R.id.action_only_checked);

        if (checkVisible != null) {
            checkVisible.setChecked(content.isCheckVisible());
            // The check and speaker toggles get their checked state but stay hidden.
            checkVisible.setVisible(false);
        }

        if (speakVisible != null) {
            speakVisible.setChecked(content.isSpeakerVisible());
            speakVisible.setVisible(false);
        }

        if (engVisible != null) {
            engVisible.setChecked(content.isEngVisible());
            // The language toggles appear only when both languages have text in at least one
            // model. Hiding one language is pointless if the other is empty.
            engVisible.setVisible(!engEmpty && !rusEmpty);
        }

        if (rusVisible != null) {
            rusVisible.setChecked(content.isRusVisible());
            rusVisible.setVisible(!engEmpty && !rusEmpty);
        }

        if (showOnlyChecked != null) {
            // needPlayer comes from the parent class and controls whether the only-checked filter
            // is offered.
            showOnlyChecked.setVisible(needPlayer);
            showOnlyChecked.setChecked(content.isShowOnlyChecked());
        }

        final DrawerMenuItem constructorRepeat = menu.getItemById(R.id.action_constructor_repeat);
        if (constructorRepeat != null) {
            constructorRepeat.setVisible(needConstructorOptions);
        }

        final DrawerMenuItem checkAfterSearch = menu.getItemById(R.id.action_check_after_search);
        if (checkAfterSearch != null) {
            checkAfterSearch.setVisible(true);
            checkAfterSearch.setChecked(PreferenceService.get().getBoolean(R.string.OPTION_LIST_CHECK_ITEM_AFTER_SEARCH));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onMenuItemClick(final DrawerMenuItem item) {
        // Only the speaker and check toggles set this. The other actions refresh the screen
        // through their own methods.
        boolean needUpdate = false;

        switch (item.getId()) {
            case R.id.action_video_download: {
                downloadIntroVideo();
                break;
            }

            case R.id.action_video_delete: {
                deleteVideoFromFileSystem(true);
                break;
            }

            case R.id.action_intro_visible: {
                showHideText();
                break;
            }

            case R.id.action_audio_download: {
                downloadIntroAudio();
                break;
            }

            case R.id.action_audio_delete: {
                deleteAudioFromFileSystem();
                break;
            }

            case R.id.action_speak_visible: {
                content.changeSpeakerVisible();
                content.save();
                needUpdate = true;
                break;
            }

            case R.id.action_check_visible: {
                content.changeCheckVisible();
                content.save();
                needUpdate = true;
                break;
            }

            case R.id.action_eng_visible: {
                changeEngVisible();
                break;
            }

            case R.id.action_rus_visible: {
                changeRusVisible();
                break;
            }

            case R.id.action_only_checked: {
                changeCheckedVisible();
                break;
            }

            case R.id.action_check_after_search: {
                PreferenceService.get().save(R.string.OPTION_LIST_CHECK_ITEM_AFTER_SEARCH, !PreferenceService.get().getBoolean(R.string.OPTION_LIST_CHECK_ITEM_AFTER_SEARCH));
                break;
            }

            case R.id.action_video_timeshift: {
                // Opens a dialog with the current timeshift filled in. The menu item's title is
                // rebuilt from the string resource with the trimmed input. Example: " 12 " is
                // saved as 12 and shown as 12.
                SetValueDialog dialog = new SetValueDialog(getActivity(), "Сдвиг видео по времени", R.layout.dialog_set_value,
                        new IDialogSetValueCallback() {
                            @Override
                            public String getDefaultValue() {
                                return String.valueOf(content.getTimeshift());
                            }

                            @Override
                            public void operationAccept(Object newValue) {
                                // The input is trimmed before parsing. Text that is not a whole
                                // number is refused with a warning and nothing is saved.
                                try {
                                    content.setTimeshift(Integer.valueOf(newValue.toString().trim()));
                                } catch (NumberFormatException e) {
                                    AlertService.showNotificationDialog(ENDialogType.WARNING, "Введите целое число секунд");
                                    return;
                                }
                                content.save();
                                item.setTitle(getActivity().getResources().getString(R.string.menu_video_timeshift).replace("VALUE", newValue.toString().trim()));
                            }

                            @Override
                            public void operationCancel() {
                            }
                        });
                dialog.show();
                break;
            }
        }

        if (needUpdate) {
            adapter.update();
        }

        // The parent class still handles the item after the cases here, including ids that are not
        // listed.
        return super.onMenuItemClick(item);
    }

    /**
     * Redraws the rows with the existing data, unlike adapter.update or adapter.prepare, which are
     * used where rows must be rebuilt.
     */
    public void updateAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Stops playback and turns off checked-only playback before the filter changes, so the player
     * doesn't keep working over rows that go away. The adapter is then rebuilt for the new filter.
     */
    protected void changeCheckedVisible() {
        MediaService.get().stop(true);
        AudioService.get().setPlayChecked(false);
        content.changeShowOnlyChecked();
        content.save();
        adapter.prepare();
        initAddonsButton();
    }

    /**
     * Keeps at least one language on screen. Example: hiding Russian while English is hidden sets
     * English visible again. changeEngVisible does the same the other way round.
     */
    protected void changeRusVisible() {
        content.changeRusVisible();
        if (!content.isRusVisible()) {
            content.setEngVisible(true);
        }
        content.save();
        updateAdapter();
        initAddonsButton();
    }

    protected void changeEngVisible() {
        content.changeEngVisible();
        if (!content.isEngVisible()) {
            content.setRusVisible(true);
        }
        content.save();
        updateAdapter();
        initAddonsButton();
    }

    /**
     * With alert true the user confirms first; with alert false the files are removed at once. The
     * no-alert path is the one the change-video prompt uses before it downloads again.
     */
    protected void deleteVideoFromFileSystem(boolean alert) {
        if (alert) {
            if (content.isVideoCustom()) {
                // A custom video is unlinked from the section. The dialog's option decides whether
                // the file is deleted as well, which arrives as the accept parameter. The content
                // is then shown again so the screen is rebuilt without the video.
                new OperationCompletedWithParamDialog(getActivity(), "Подтверждение", "Вы действительно хотите отвязать видео от раздела?", "удалить вместе с файлом", new IOperationCompletedDialogWithParamCallback() {
                    @Override
                    public void operationAccept(boolean accept) {
                        if (videoWidget != null) {
                            videoWidget.release();
                        }
                        if (accept) {
                            FileSystemService.get().deleteVideoFile(content.getCustomVideo());
                        }
                        content.setCustomVideo(null);
                        content.save();

                        ViewerService.get().showContent(content);
                    }

                    @Override
                    public void operationCancel() {

                    }
                }).show();
            } else {
                new OperationCompletedDialog(getActivity(), "Подтверждение", "Вы действительно хотите удалить файл видео?", new IOperationCompletedDialogCallback() {
                    @Override
                    public void operationAccept() {
                        // The widget is released before its file is deleted.
                        if (videoWidget != null) {
                            videoWidget.release();
                        }

                        FileSystemService.get().deleteVideoFile(content.getVideo());
                        AlertService.showNotificationDialog(ENDialogType.INFO, "Видео удалено");
                        // The notification id matches getGlobalId of videoDownloadCallback, so the
                        // finished-download notice for this video is removed.
                        DownloadTask.cancelNotification(content.getId() + DownloadTask.TYPE_VIDEO);
                        ViewerService.get().showContent(content);
                    }

                    @Override
                    public void operationCancel() {
                        return;
                    }
                }).show();
            }
        } else {
            if (videoWidget != null) {
                videoWidget.release();
            }
            // Deletes both the current file and the one recorded as oldVideo, then clears
            // oldVideo, falls back to audio mode and rebuilds the area and menu straight away.
            FileSystemService.get().deleteVideoFile(content.getVideo());
            FileSystemService.get().deleteVideoFile(content.getOldVideo());
            content.setOldVideo(null);
            content.save();
            MediaService.get().setMode(EMediaMode.AUDIO);
            VideoService.get().setListener(null);
            tuneAdvanced();
            initMenu();
        }
    }

    /**
     * When text is turned off, the widget is cleared and dropped, so the next time it is turned on
     * tuneAdvanced creates it again with the right parent.
     */
    protected void showHideText() {
        content.changeTextVisible();
        content.save();

        if (!content.isTextVisible() && textWidget != null) {
            textWidget.clear();
            textWidget.hide();
            textWidget = null;
        }

        tuneAdvanced();
    }

    /**
     * Deletes the sound file and then its directory after confirmation. The notification id
     * matches getGlobalId of audioDownloadCallback.
     */
    protected void deleteAudioFromFileSystem() {
        new OperationCompletedDialog(getActivity(), "Подтверждение", "Вы действительно хотите удалить озвучку безвозвратно?", new IOperationCompletedDialogCallback() {
            @Override
            public void operationAccept() {
                FileSystemService.get().deleteSoundFile(content.getSound());
                FileSystemService.get().deleteSoundDir(content.getSound());
                AlertService.showNotificationDialog(ENDialogType.INFO, "Аудио удалено");
                DownloadTask.cancelNotification(content.getId() + DownloadTask.TYPE_AUDIO);
                initMenu();
                updateAdapter();
            }

            @Override
            public void operationCancel() {
                return;
            }
        }).show();
    }

    /**
     * Ties a video download task to this content. Its global id, content id plus TYPE_VIDEO, is
     * also the notification id cancelled when the video is deleted. The file is saved under video
     * storage with the file name taken from the video URL.
     */
    protected IDownloadCallback videoDownloadCallback = new IXDownloadCallback() {

        @Override
        public String getTaskId() {
            return "video_" + content.getId();
        }

        @Override
        public int getGlobalId() {
            return content.getId() + DownloadTask.TYPE_VIDEO;
        }

        @Override
        public int getContentId() {
            return content.getSubject().getId();
        }

        @Override
        public void success(Object... params) {
            // Non-null params mark a finished download. The downloaded path is stored as oldVideo,
            // so a later forced delete also removes it. Null params mean the download failed, and
            // an error is shown.
            if (params != null) {
                content.setOldVideo(content.getVideo());
                content.save();

                tuneAdvanced();
                initMenu();
            } else {
                tuneAdvanced();
                AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось загрузить видео");
            }
        }

        @Override
        public void cancel() {
            FileSystemService.get().deleteVideoFile(content.getVideo());
        }

        @Override
        public void error(String error) {
            tuneAdvanced();
            AlertService.showNotificationDialog(ENDialogType.ERROR, error);
        }

        @Override
        public ViewGroup getProgressHolder() {
            return (ViewGroup) rootView.findViewById(R.id.progress_holder);
        }

        @Override
        public String getDescFilePath() {
            return FileSystemService.get().getVideoStorage();
        }

        @Override
        public String getDescFileName() {
            return FilenameUtils.getName(content.getVideo());
        }

        @Override
        public String getFileURL() {
            return content.getVideo();
        }

        @Override
        public boolean activeNotification() {
            return true;
        }

        @Override
        public boolean asStream() {
            return false;
        }

        @Override
        public String getContentTitle() {
            return "видео";
        }

        @Override
        public boolean withNotification() {
            return true;
        }

        @Override
        public boolean withProgressBar() {
            return true;
        }
    };

    /**
     * Same setup as the video callback but for the sound file and sound storage. Unlike the video
     * callback, activeNotification returns false and success only rebuilds the menu.
     */
    protected IDownloadCallback audioDownloadCallback = new IXDownloadCallback() {

        @Override
        public String getTaskId() {
            return "audio_" + content.getId();
        }

        @Override
        public int getGlobalId() {
            return content.getId() + DownloadTask.TYPE_AUDIO;
        }

        @Override
        public int getContentId() {
            return content.getSubject().getId();
        }

        @Override
        public void success(Object... params) {
            if (params != null) {
                initMenu();
            } else {
                AlertService.showNotificationDialog(ENDialogType.ERROR, "Не удалось загрузить аудио");
            }
        }

        @Override
        public void cancel() {
            FileSystemService.get().deleteSoundFile(content.getSound());
            FileSystemService.get().deleteSoundDir(content.getSound());
        }

        @Override
        public void error(String error) {
            tuneAdvanced();
            AlertService.showNotificationDialog(ENDialogType.ERROR, error);
        }

        @Override
        public ViewGroup getProgressHolder() {
            return (ViewGroup) rootView.findViewById(R.id.progress_holder);
        }

        @Override
        public String getDescFilePath() {
            return FileSystemService.get().getSoundStorage();
        }

        @Override
        public String getDescFileName() {
            return FilenameUtils.getName(content.getSound());
        }

        @Override
        public String getFileURL() {
            return content.getSound();
        }

        @Override
        public boolean activeNotification() {
            return false;
        }

        @Override
        public boolean asStream() {
            return false;
        }

        @Override
        public String getContentTitle() {
            return "аудио";
        }

        @Override
        public boolean withNotification() {
            return true;
        }

        @Override
        public boolean withProgressBar() {
            return true;
        }
    };

    @Override
    public boolean isVideoDownloaded() {
        return content.isVideoDownloaded();
    }

    @Override
    public boolean isVideoExisted() {
        return content.isVideoPresent();
    }

    @Override
    public boolean isAudioDownloaded() {
        return content.isSoundDownloaded();
    }

    @Override
    public boolean isAudioExisted() {
        return content.isSoundPresent();
    }

    @Override
    public void downloadIntroVideo() {
        DownloadTaskService.get().create(videoDownloadCallback);
    }

    @Override
    public void downloadIntroAudio() {
        DownloadTaskService.get().create(audioDownloadCallback);
    }

    @Override
    public void seekVideo(int position) {
        if (videoWidget != null) {
            videoWidget.seekTo(position);
        }
    }

    @Override
    public boolean isVideoPlaying() {
        return videoWidget != null && videoWidget.isPlaying();
    }

    @Override
    public ViewGroup getVideoHolder() {
        return (ViewGroup) rootView.findViewById(R.id.advanced_holder);
    }

    @Override
    public void videoProgress(final int progress) {

    }

    /**
     * tuneAdvanced runs before initDownloads, so the progress holder and widgets are ready when
     * running tasks link back. When playback wasn't saved as running, observer registration and
     * prepare are posted to this thread's handler and run after the current message.
     */
    @Override
    public void activate() {
        super.activate();

        tuneAdvanced();
        initDownloads();

        if (adapter != null) {
            if (!AudioService.get().isSavedPlaying()) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // AudioService is registered as a ready observer before prepare.
                        // deactivate removes the registration.
                        adapter.registerReadyObserver(AudioService.get(), false);
                        AudioService.get().prepare();
                    }
                });
            } else {
                AudioService.get().prepare();
            }
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();

        if (adapter != null) {
            adapter.unregisterReadyObserver();
        }
    }

    @Override
    protected void requestContent() {

    }

    @Override
    public void videoStart() {

    }

    @Override
    public boolean canSeekCallback() {
        return false;
    }

    /**
     * Restores the position saved by the scroll listener, with 0 as the default. Only positions
     * above 0 are applied, so a list without history stays at the top.
     */
    @Override
    public void adapterReady() {
        if (needScrollHistory && PreferenceService.get().getBoolean(R.string.OPTION_LIST_SCROLL_HISTORY)) {
            int scrollPosition = PreferenceService.get().getInteger(content, R.string.OPTION_LIST_SCROLL_HISTORY, scrollKeyAddon, 0);
            if (scrollPosition > 0) {
                list.setSelection(scrollPosition);
            }
        }
    }

    @Override
    public String getScrollAddonKey() {
        return scrollKeyAddon;
    }

    /**
     * Matches tuneAdvanced, which hides the shadow whenever a downloaded video is shown.
     */
    @Override
    public boolean needControlPanelShadow() {
        return !isVideoDownloaded();
    }

    /**
     * Only a YouTube widget is released and dropped. Other widget types are kept for reuse by
     * tuneAdvanced.
     */
    public void destroyVideoPlayer() {
        if (videoWidget != null && videoWidget instanceof VideoWidgetYoutube) {
            videoWidget.release();
            videoWidget = null;
        }
    }
}
