/*
 * Full-screen dialog that runs a ConstructorController over a list of items and records per-item
 * results. show(entity) subscribes to orientation changes, stops media, shows the window and
 * starts the controller at the given item. dismiss stops audio and unsubscribes. Outcomes from the
 * controller come back through the IConstructorCallback methods: next and error go to the outer
 * callback. incorrect and success instead update and save the statistics of the item's source.
 */
package self.tutorial.english.app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IConfigurationObserver;
import self.tutorial.english.app.interfaces.IConstructorCallback;
import self.tutorial.english.app.interfaces.IConstructorItem;
import self.tutorial.english.app.materialdesign.widgets.Dialog;
import self.tutorial.english.app.service.AudioService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.MediaService;
import self.tutorial.english.app.util.constructor.ConstructorController;
import self.tutorial.english.app.util.constructor.ConstructorItem;

public class ConstructorDialog extends Dialog implements IConstructorCallback, IConfigurationObserver {

  private List<IConstructorItem> items;
  private ConstructorController controller;
  /**
   * These flags are returned unchanged by isTranslateForceVisible and isPartsVisible.
   */
  private boolean translateForceVisible;
  private boolean partsVisible;
  /**
   * Outer listener that receives only next and error.
   */
  private IConstructorCallback callback;

  public ConstructorDialog(Context context, boolean translateForceVisible, boolean partsVisible, IConstructorCallback callback, IConstructorItem... items) {
    this(context, translateForceVisible, partsVisible, callback, Arrays.asList(items));
  }

  public ConstructorDialog(Context context, boolean translateForceVisible, boolean partsVisible, IConstructorCallback callback, List<IConstructorItem> items) {
    super(context, "Конструктор");
    this.items = items;
    this.translateForceVisible = translateForceVisible;
    this.partsVisible = partsVisible;
    this.callback = callback;
  }

  /**
   * The plain show only displays the window; it neither registers the orientation observer nor
   * creates the controller, so show(entity) is the call that starts a session.
   */
  @Deprecated
  @Override
  public void show() {
    super.show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The window fills the screen and keeps the soft keyboard hidden.
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }

  @Override
  protected void prepareView() {
    setContentView(R.layout.dialog_constructor);
    view = (ViewGroup) findViewById(R.id.contentDialog);
    backView = findViewById(R.id.dialog_rootView);
    // a touch outside the content area closes the dialog
    backView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // A touch outside the content bounds closes the dialog; returning false leaves the event
        // unconsumed.
        if (event.getX() < view.getLeft() || event.getX() > view.getRight() || event.getY() > view.getBottom() || event.getY() < view.getTop()) {
          dismiss();
        }
        return false;
      }
    });
  }

  /**
   * The controller is created after super.show and exists only once this method has run;
   * changeOrientation depends on it.
   */
  public void show(IConstructorItem entity) {
    ContextService.get().getActivity().addOrientationObserver(this);
    MediaService.get().stop(true);
    super.show();
    controller = new ConstructorController(this, view, false, true, items);
    controller.start(entity);
  }

  @Override
  public void dismiss() {
    // Audio stops and the observer is removed, so orientation changes no longer reach a closed
    // dialog.
    AudioService.get().stop(true, false, true);
    ContextService.get().getActivity().removeOrientationObserver(this);
    super.dismiss();
  }

  @Override
  public void next(ConstructorItem item) {
    callback.next(item);
  }

  @Override
  public void error(ConstructorItem item) {
    callback.error(item);
  }

  @Override
  public void incorrect(ConstructorItem item) {
    // A wrong answer raises the source's error count and is saved at once; success does the same
    // with the success count.
    item.getSource().incConstructorError();
    item.getSource().saveConstructorStatistic();
  }

  @Override
  public void success(ConstructorItem item) {
    item.getSource().incConstructorSuccess();
    item.getSource().saveConstructorStatistic();
  }

  @Override
  public void changeOrientation(int orientation) {
    // Forwards the new orientation to the item the controller is showing.
    controller.getCurrentItem().changeOrientation(orientation);
  }

  @Override
  public boolean isTranslateForceVisible() {
    return translateForceVisible;
  }

  @Override
  public boolean isPartsVisible() {
    return partsVisible;
  }
}
