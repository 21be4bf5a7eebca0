/*
 * Builds and maintains the drawer's item list and acts as the callback for its own items,
 * forwarding clicks and checks to an external IDrawerMenuCallback. The first init fills the
 * page-settings and dictionary groups according to the callback's flags, places the top-level
 * items and groups in order, and adds views for non-group items. After that, init only resets
 * visibility. update recomputes group visibility from the callback flags and from whether any
 * child is visible. defaultClick handles app-wide actions such as settings, shop, favourites and
 * sharing.
 */
package self.tutorial.english.app.viewmodel.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import self.tutorial.english.OptionsActivity;
import self.tutorial.english.R;
import self.tutorial.english.ShopActivity;
import self.tutorial.english.app.interfaces.IDrawerMenuCallback;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.viewmodel.menu.drawer.DrawerMenuItem;
import self.tutorial.english.app.viewmodel.menu.drawer.items.DictionarySettingsGroup;
import self.tutorial.english.app.viewmodel.menu.drawer.items.DrawerMenuAlwaysVisibleItem;
import self.tutorial.english.app.viewmodel.menu.drawer.items.DrawerMenuExecutableGroupItem;
import self.tutorial.english.app.viewmodel.menu.drawer.items.DrawerMenuGroupItem;
import self.tutorial.english.app.viewmodel.menu.drawer.items.PageSettingsGroup;

public class DrawerMenuController implements IDrawerMenuCallback {
  /**
   * Holds the top-level entries only; group children are added to the groups, not to this list.
   */
  protected List<DrawerMenuItem> items = new ArrayList<>();
  protected ViewGroup parent;
  /**
   * Must be set before init or any click, because init, update and the forwarding methods all
   * dereference it.
   */
  protected IDrawerMenuCallback callback;
  protected PageSettingsGroup pageSettingsGroup;
  protected DictionarySettingsGroup dictionarySettingsGroup;

  public DrawerMenuController(ViewGroup parent){
    this.parent = parent;
  }

  public void setCallback(IDrawerMenuCallback callback){
    this.callback = callback;
  }

  public List<DrawerMenuItem> getItems(){
    return items;
  }

  public void addItem(DrawerMenuItem item){
    items.add(item);
  }

  public void init(){
    // Once built, the list is not rebuilt; a later init only hides items again, so a change in the
    // callback's flags after the first build adds no new group.
    if(items.size() > 0){
      hideAllItems();
      return;
    }
    items.clear();
    // Emptied so the holder shows only the views added below.
    parent.removeAllViews();

    // prepare groups
    pageSettingsGroup = new PageSettingsGroup(this);
    if(callback.needSubjectPageMenu()) {
      pageSettingsGroup.addItem(new DrawerMenuExecutableGroupItem   (this, R.id.action_eng_visible,                  R.drawable.ic_eng2_24dp,                    R.string.menu_eng_visible,                  true , true , false));
      pageSettingsGroup.addItem(new DrawerMenuExecutableGroupItem   (this, R.id.action_rus_visible,                  R.drawable.ic_rus2_24dp,                    R.string.menu_rus_visible,                  true , true , false));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_only_checked,                 R.drawable.ic_check_box_black_24dp,         R.string.menu_only_checked,                 true , true         ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_video_open,                   R.drawable.ic_search_black_24dp,            R.string.menu_video_open,                   false, true         ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_video_download_from_google,   R.drawable.ic_video_download_black_24dp,    R.string.menu_video_download_from_google,   false, true         ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_video_timeshift,              R.drawable.ic_timelapse_black_24dp,         R.string.menu_video_timeshift,              false, true         ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_constructor_repeat,           R.drawable.ic_refresh_black_24dp,           R.string.menu_constructor_repeat,           false, true         ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_check_after_search,           R.drawable.ic_playlist_add_check_black_24dp,R.string.menu_check_after_search,          true , true         ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_video_download,               R.drawable.ic_video_download_black_24dp,    R.string.menu_video_download,               false, true         ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_video_delete,                 R.drawable.ic_delete_black_24dp,            R.string.menu_video_delete,                 false, true         ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_intro_visible,                R.drawable.ic_text_fields_black_24dp,       R.string.menu_intro_visible,                true , true         ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_options_visible,              R.drawable.ic_settings_black_24dp,          R.string.menu_options,                      true , true         ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_audio_download,               R.drawable.ic_audio_download_black_24dp,    R.string.menu_audio_download,               false, true         ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_audio_delete,                 R.drawable.ic_delete_black_24dp,            R.string.menu_audio_delete,                 false, true         ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_music_open,                   R.drawable.ic_audiotrack_black_24dp,        R.string.menu_music_open,                   false, true         ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_video_sync,                   R.drawable.ic_schedule_black_24dp,          R.string.menu_video_sync,                   true , true         ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_speak_visible,                R.drawable.ic_volume_up_black_24dp,         R.string.menu_speaker_visible,              true , true         ));
      pageSettingsGroup.addItem(new DrawerMenuExecutableGroupItem   (this, R.id.action_training_mode,                R.drawable.ic_school_black_24dp,            R.string.menu_training_mode,                true , true , true));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_check_visible,                R.drawable.ic_check_circle_black_24dp,      R.string.menu_check_visible,                true , true         ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_dict_mode_change,             R.drawable.ic_swap_horiz_black_24dp,        R.string.menu_dict_mode_engrus,             false, true         ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_dict_insp_clear,              R.drawable.ic_arrow_back_black_36dp,        R.string.menu_dict_insp_clear,              false, true         ));
      pageSettingsGroup.addItem(new DrawerMenuExecutableGroupItem   (this, R.id.action_list_random,                  R.drawable.ic_low_priority_black_24dp,      R.string.menu_list_random,                  false, true , true ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_dict_my_clear,                R.drawable.ic_delete_sweep_black_24dp,      R.string.menu_dict_my_clear,                false, true         ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_advwords_visible,             R.drawable.ic_textsms_black_24dp,           R.string.menu_advwords_visible,             true , true         ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_app_fullscreen,               R.drawable.ic_fullscreen_black_24dp,        R.string.menu_app_fullscreen,               false, true         ));
      pageSettingsGroup.addItem(new DrawerMenuGroupItem             (this, R.id.action_help,                         R.drawable.ic_help_black_24dp,              R.string.menu_help,                         false, true         ));
    }

    dictionarySettingsGroup = new DictionarySettingsGroup(this);
    if(callback.needDictionaryMenu()) {
      dictionarySettingsGroup.addItem(new DrawerMenuExecutableGroupItem(this, R.id.action_dict_method_hard,           R.drawable.ic_search_black_24dp,            R.string.menu_dict_method_hard,             true , true , true));
      dictionarySettingsGroup.addItem(new DrawerMenuExecutableGroupItem(this, R.id.action_dict_card_on,               R.drawable.ic_translate_black_24dp,         R.string.menu_dict_card_on,                 true , true , true));
    }


    items.add(new DrawerMenuAlwaysVisibleItem(this, R.id.action_goto_home,            R.drawable.ic_home_black_24dp,              R.string.menu_goto_home,                    false, true));
    items.add(new DrawerMenuAlwaysVisibleItem(this, R.id.action_goto_shop,            R.drawable.ic_shop_black_24dp,              R.string.menu_goto_shop,                    false, true));
    items.add(new DrawerMenuAlwaysVisibleItem(this, R.id.action_goto_favorites,       R.drawable.ic_star_black_24dp,              R.string.menu_goto_favorites,               false, true));
    items.add(new DrawerMenuAlwaysVisibleItem(this, R.id.action_share,                R.drawable.ic_share_black_24dp,             R.string.menu_share,                        false, true));
    // Groups enter the top-level list only when needed, between share and app settings.
    if(callback.needSubjectPageMenu()) items.add(pageSettingsGroup);
    if(callback.needDictionaryMenu()) items.add(dictionarySettingsGroup);
    items.add(new DrawerMenuAlwaysVisibleItem(this, R.id.action_app_settings,         R.drawable.ic_settings_applications_black_24dp, R.string.menu_app_settings,             false, true));

    for(DrawerMenuItem item : items){
      // Only items that are not DrawerMenuGroupItem instances get a view added to parent here.
      if(!(item instanceof DrawerMenuGroupItem)) {
        parent.addView(item.getView(parent));
      }
    }

    hideAllItems();
  }

  private void hideAllItems(){
    // Every item is hidden, then always-visible items are shown again; update then sets group
    // visibility.
    for(DrawerMenuItem item : items){
      item.setVisible(false);
      if(item instanceof DrawerMenuAlwaysVisibleItem){
        item.setVisible(true);
      }
    }
    update();
  }

  public void update(){
    // First pass: each group's visibility follows its callback flag.
    if(callback.needSubjectPageMenu()){
      pageSettingsGroup.setVisible(true);
    }
    else{
      pageSettingsGroup.setVisible(false);
    }
    if(callback.needDictionaryMenu()){
      dictionarySettingsGroup.setVisible(true);
    }
    else{
      dictionarySettingsGroup.setVisible(false);
    }

    // Second pass: a group stays visible only if at least one child is visible; for example, when
    // the page menu is needed but all its children are hidden, the group is set visible above and
    // hidden here.
    if(pageSettingsGroup.isVisible()) {
      pageSettingsGroup.setVisible(false);
      for (DrawerMenuItem item : pageSettingsGroup.getItems()) {
        if (item.isVisible()) {
          pageSettingsGroup.setVisible(true);
          // the dictionary group is still checked below
          break;
        }
      }
    }

    // The return ends the method as soon as a visible child is found; since this is the last
    // check, it skips nothing; with no visible child the group is hidden.
    if(dictionarySettingsGroup.isVisible()) {
      for (DrawerMenuItem item : dictionarySettingsGroup.getItems()) {
        if (item.isVisible()) {
          dictionarySettingsGroup.setVisible(true);
          return;
        }
      }
      dictionarySettingsGroup.setVisible(false);
    }
  }

  @Override
  public void onClick(DrawerMenuItem item, View view){
    callback.onClick(item, view);
  }
  @Override
  public void onCheck(DrawerMenuItem item, View view, boolean checked){
    callback.onCheck(item, view, checked);
  }
  @Override
  public void prepare(DrawerMenuController controller){

  }
  @Override
  public boolean needSubjectPageMenu(){
    return callback.needSubjectPageMenu();
  }
  @Override
  public boolean needDictionaryMenu(){
    return callback.needDictionaryMenu();
  }

  /**
   * Static, so it can be called without a controller; ids not listed are ignored, and every case
   * uses the activity from ContextService.
   */
  public static void defaultClick(int id){
    switch(id){
      case R.id.action_app_fullscreen:   ViewerService.get().changeFullScreen(); break;
      case R.id.action_app_settings:
        Intent intent = new Intent(ContextService.get().getActivity(), OptionsActivity.class);
        ContextService.get().getActivity().startActivity(intent);
      break;
      case R.id.action_goto_home:        ViewerService.get().returnToMainMenu(false); break;
      // Opens favourites by activating the favourite subject from ContentService.
      case R.id.action_goto_favorites:   ContentService.get().getFavoriteSubject().activate(); break;
      case R.id.action_goto_shop:
        intent = new Intent(ContextService.get().getActivity(), ShopActivity.class);
        ContextService.get().getActivity().startActivity(intent);
      break;
      case R.id.action_share:
        Activity context = ContextService.get().getActivity();
        // Sends the text of the merket_link resource as plain text through a chooser titled with
        // the menu_share string.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.merket_link));
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.menu_share)));
      break;
    }
  }
}
