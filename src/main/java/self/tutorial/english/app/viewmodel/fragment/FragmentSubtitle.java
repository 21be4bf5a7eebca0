/*
 * Shows a subtitle content item as a list that is tied to video playback and to the drawer menu.
 * requestContent fetches subtitle details from ContentService only when the Subtitle frontend has
 * no models yet. initContent inflates the layout once, and instantiateAdapter keeps a single
 * adapter. tuneMenu shows or hides drawer items from flags on the Subtitle, and onMenuItemClick
 * changes and saves those flags. Video progress is passed to the adapter to select a line by time,
 * and the sync methods change the Subtitle's custom sync flag, save it, and re-prepare video when
 * the media mode is VIDEO.
 */
package self.tutorial.english.app.viewmodel.fragment;

import android.view.ViewGroup;

import java.io.File;

import self.tutorial.english.R;
import self.tutorial.english.app.adapter.OwnerAdapter;
import self.tutorial.english.app.adapter.SubtitleAdapter;
import self.tutorial.english.app.dialog.FileSelectorDialog;
import self.tutorial.english.app.enums.EMediaMode;
import self.tutorial.english.app.interfaces.IFileSelectCallback;
import self.tutorial.english.app.interfaces.IListMultimediaObserver;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.frontend.Subtitle;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.MediaService;
import self.tutorial.english.app.service.VideoService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.viewmodel.menu.DrawerMenu;
import self.tutorial.english.app.viewmodel.menu.drawer.DrawerMenuItem;

public class FragmentSubtitle extends FragmentWithList implements IListMultimediaObserver {

  public FragmentSubtitle(){
  }

  /**
   * Only this constructor sets needConstructorOptions, which tuneMenu requires before it shows the
   * constructor-repeat item.
   */
  public FragmentSubtitle(Content content){
    super(content);
    needConstructorOptions = true;
  }

  @Override
  protected void requestContent(){
    Subtitle subtitle = (Subtitle) content.getFrontend();
    // The null check means details are requested only once per Subtitle; a non-null model list,
    // even an empty one, is kept and not fetched again.
    if (subtitle.getModels() == null) {
      subtitle.setModels(ContentService.get().getSubtitleDetails(content.getFrontend()));
    }
  }

  @Override
  protected  void initContent(){
    // The layout is inflated only while rootView is null, so a repeated initContent reuses the
    // same view; inflation comes before super.initContent so rootView is already set when the base
    // code runs.
    if (rootView == null) {
      rootView = (ViewGroup) inflater.inflate(R.layout.fragment_subtitle, null, false);
    }
    super.initContent();
  }

  @Override
  protected OwnerAdapter instantiateAdapter(){
    // An existing adapter is returned as is, so repeated calls never build a second
    // SubtitleAdapter.
    if(adapter != null) {
      return adapter;
    }
    return new SubtitleAdapter(list, rootView, (Subtitle) content.getFrontend(), this);
  }

  @Override
  protected void tuneMenu(DrawerMenu menu){
    super.tuneMenu(menu);
    Subtitle subtitle = (Subtitle) content.getFrontend();

    // getItemById returns null before the drawer controller exists or when no top-level item has
    // the id, hence the null checks on every item below.
    DrawerMenuItem item_video_open                = menu.getItemById(R.id.action_video_open               );
    DrawerMenuItem item_video_download_from_google= menu.getItemById(R.id.action_video_download_from_google);
    DrawerMenuItem item_video_sync                = menu.getItemById(R.id.action_video_sync               );

    // The custom-video item follows isCanOpenCustomVideo, while the download and sync items are
    // always hidden on this page.
    if(item_video_open != null) item_video_open.setVisible(subtitle.isCanOpenCustomVideo());
    if(item_video_download_from_google != null) item_video_download_from_google.setVisible(false);
    if(item_video_sync != null) item_video_sync.setVisible(false);

    DrawerMenuItem item_options_visible = menu.getItemById(R.id.action_options_visible);
    if(item_options_visible != null) {
      // The options item appears only when the Subtitle allows it and neither rusEmpty nor
      // engEmpty is set; its checked state mirrors isOptionsVisible.
      item_options_visible.setVisible(subtitle.isOptionsControlMenuVisible() && !rusEmpty && !engEmpty);
      item_options_visible.setChecked(subtitle.isOptionsVisible());
    }

    DrawerMenuItem item_constructor_repeat = menu.getItemById(R.id.action_constructor_repeat);
    // All three conditions must hold, so hiding the options also hides the constructor-repeat
    // item.
    if(item_constructor_repeat != null) item_constructor_repeat.setVisible(
      needConstructorOptions && subtitle.isOptionsVisible() && subtitle.isConstructorButtonVisible()
    );
  }

  @Override
  public boolean onMenuItemClick(DrawerMenuItem item){
    Subtitle subtitle = (Subtitle) content.getFrontend();
    // needUpdate starts true, but every case except action_options_visible clears it, so
    // adapter.update runs only after the options toggle.
    boolean needUpdate = true;
    switch(item.getId()){
      case R.id.action_video_open:
        FileSelectorDialog selectVideoDialog = new FileSelectorDialog(getActivity(), "Выбор видео", new IFileSelectCallback() {
          @Override
          public void select(File file){
            // On selection the path is stored and saved, the current video widget is released if
            // one exists, and the content is shown again with the new video.
            content.setCustomVideo(file.getPath());
            content.save();
            if (FragmentSubtitle.this.videoWidget != null) {
              FragmentSubtitle.this.videoWidget.release();
            }
            ViewerService.get().showContent(content);
          }
          @Override
          public void cancel(){}
        }, "mp4", "3gp", "mkv");
        selectVideoDialog.show();
        needUpdate = false;
      break;
      case R.id.action_video_sync:
        subtitle.changeVideoSyncCustom();
        subtitle.save();
        needUpdate = false;
      break;
      case R.id.action_options_visible:
        subtitle.toggleOptionsVisible();
        subtitle.save();
      break;
      default:
        needUpdate = false;
      break;
    }
    if(needUpdate) adapter.update();
    // The base handler still runs for every item, including those handled above.
    return super.onMenuItemClick(item);
  }

  @Override
  public void videoProgress(int progress) {
    ((SubtitleAdapter) adapter).selectByTime(progress);
  }

  @Override
  public boolean canSeekCallback() {
    Subtitle subtitle = (Subtitle) content.getFrontend();
    // canSeekCallback and isAutoSync use the same rule: both the sync flag and the custom sync
    // flag must be true.
    return subtitle.isVideoSync() && subtitle.isVideoSyncCustom();
  }

  @Override
  protected boolean canAutoSync() {
    Subtitle subtitle = (Subtitle) content.getFrontend();
    // Auto sync is offered only when the video is downloaded and the Subtitle supports sync.
    return isVideoDownloaded() && subtitle.isVideoSync();
  }

  @Override
  protected boolean isAutoSync() {
    Subtitle subtitle = (Subtitle) content.getFrontend();
    return subtitle.isVideoSync() && subtitle.isVideoSyncCustom();
  }

  @Override
  protected void changeAutoSync() {
    Subtitle subtitle = (Subtitle) content.getFrontend();
    // The changed flag is saved before the video is re-prepared, and re-preparing happens only in
    // VIDEO mode.
    subtitle.changeVideoSyncCustom();
    subtitle.save();
    if(MediaService.get().getMode() == EMediaMode.VIDEO) {
      VideoService.get().prepare();
    }
  }
  @Override
  protected void disableAutoSync() {
    Subtitle subtitle = (Subtitle) content.getFrontend();
    // Unlike changeAutoSync, this always ends with the custom flag false, whatever its previous
    // value.
    subtitle.setVideoSyncCustom(false);
    subtitle.save();
    if(MediaService.get().getMode() == EMediaMode.VIDEO) {
      VideoService.get().prepare();
    }
  }

  @Override
  protected void searchItem(){
    videoWidget.search();
  }
}
