/*
 * Shows the words to inspect for one int mode and lets each be swiped off the list. The touch
 * listener calls swipeStart to stop playback, then swipeSuccess or swipeCancel. A success slides
 * the row content away and, through dismissPrepare, marks the model pending, which shows a result
 * strip with cancel and ok buttons. Ok commits through dismissSuccess, which saves the model and
 * drops it from the list; cancel slides the content back through swipeReturn. A pending swipe is
 * also committed when another swipe completes, when the list scrolls and when the ready observer
 * is unregistered. Every list change keeps the speaker's source in step.
 */
package self.tutorial.english.app.adapter;

import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IListObserver;
import self.tutorial.english.app.interfaces.ISwipedItemAdapter;
import self.tutorial.english.app.listener.DefaultTouchListener;
import self.tutorial.english.app.listener.SwipeToDismissInspectionListener;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.general.frontend.Dictionary;
import self.tutorial.english.app.model.general.frontend.DictionaryInspection;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.util.DropDownUtils;

public class DictionaryAdapterInspection extends DictionaryAdapterAll implements ISwipedItemAdapter{
    /**
     * Swiped models awaiting commit. dismissPrepare commits earlier entries before adding, so
     * after it returns at most one model is pending.
     */
    protected List<Primitive> swipedList = new ArrayList<>();
    protected Handler lastHandler = null;
    /**
     * This int hides the inherited mode field. Code in this class, including saveUnchecked, uses
     * the int.
     */
    protected int mode;
    /**
     * Reloaded from the frontend on each prepareModels; it gates the long-click delete menu.
     */
    protected boolean canDeleteModels = false;
    private long successDelayed = 5000;
    private Runnable successRunnable = new Runnable() {
        @Override
        public void run() {
            processLastSwiped();
        }
    };

    public DictionaryAdapterInspection(ListView parent, View loader, DictionaryInspection frontend, IListObserver observer, int mode) {
        super(parent, loader, frontend, observer);
        // The int mode must be set before prepareModels, which loads words for it; the inherited
        // enum mode stays ALL from the parent constructor.
        this.mode = mode;
        lastSelectedIdAddon = lastSelectedIdAddon + mode;
        prepareModels();
        prepareSpeakerSource();
    }

    @Override
    protected void prepareModels() {
        canDeleteModels = ((DictionaryInspection) frontend).canCustomDeleteWords();
        models.clear();
        models.addAll(((DictionaryInspection) frontend).getWords(mode));
        tuneModels();
    }

    @Override
    protected void saveUnchecked() {
        ContentService.get().uncheckAllWords(frontend,mode);
    }

    @Override
    public void update() {
        // Reloads the words for this mode before the base refresh, so the refresh works on current
        // data.
        prepareModels();
        super.update();
    }

    @Override
    protected void prepareView(final View rowView, final Primitive model, int position) {
        super.prepareView(rowView, model, position);
        // A pending row hides its content at alpha 0 and parks it one row width off in the swipe
        // direction. For example, direction -1 on a 600-pixel row puts it at x = -600.
        if(model.isSwiped()){
            View container = rowView.findViewById(R.id.result_container);
            container.setVisibility(View.VISIBLE);
            TextView text = (TextView)container.findViewById(R.id.dragged_text);
            text.setText(SwipeToDismissInspectionListener.resolveSwipeText(model));
            rowView.findViewById(R.id.dragged_background).
                    setBackgroundColor(SwipeToDismissInspectionListener.resolveSwipeColor(model, mode));
            rowView.findViewById(R.id.dragged_container).setAlpha(0);
            rowView.findViewById(R.id.dragged_container).setX
                    (SwipeToDismissInspectionListener.resolveSwipeDirectionIndex(model,mode) * rowView.getWidth());
            container.findViewById(R.id.dragged_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeReturn(rowView, model);
                }
            });
            container.findViewById(R.id.dragged_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSuccess(model);
                }
            });
        }else{
            View container = rowView.findViewById(R.id.result_container);
            container.setVisibility(View.GONE);
            TextView text = (TextView)container.findViewById(R.id.dragged_text);
            text.setText("");
            rowView.findViewById(R.id.dragged_background).setBackgroundColor(SwipeToDismissInspectionListener.defaultColor);
            // The reset of position and alpha is posted to run after this binding pass, restoring
            // content that a recycled pending row left off-screen.
            rowView.post(new Runnable() {
                @Override
                public void run() {
                    rowView.findViewById(R.id.dragged_container).setX(0);
                    rowView.findViewById(R.id.dragged_container).setAlpha(1);
                }
            });
        };

    }

    private PopupMenu showPopupMenu(final Primitive model, View anchorView){
        PopupMenu popupMenu = new PopupMenu(ContextService.get().getActivity(), anchorView);
        popupMenu.inflate(R.menu.menu_context_dict_insp);
        DropDownUtils.setForceShowIcon(popupMenu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Delete commits the row first, saving it and removing it from the list. It then
                // removes the word from the dictionary and rebuilds the second-level tabs. false
                // is returned for every item.
                switch (item.getItemId()) {
                    case R.id.action_context_dict_insp_delete:
                        dismissSuccess(model);
                        ContentService.get().removeFromDictionary((Dictionary) frontend,model);
                        ViewerService.get().prepareSecondLevelTabs(frontend.getParent());
                        break;

                }

                return false;
            }
        });

        popupMenu.show();
        return popupMenu;
    }

    @Override
    public void unregisterReadyObserver() {
        super.unregisterReadyObserver();
        // Unregistering commits any pending swipe, so the model is saved and removed rather than
        // left pending.
        processLastSwiped();
    }

    protected void processLastSwiped(){
        // dismissSuccess clears swipedList, so iterate over a copy
        for (Primitive model : new ArrayList<>(swipedList)){
            dismissSuccess(model);
        }
    }

    @Override
    protected View.OnTouchListener resolveItemTouchListener(Primitive model){
        if (((Dictionary)frontend).isConstructorEnable() && ((Dictionary)frontend).isTrainingMode()) {
            return new DefaultTouchListener(this);
        }
        return new SwipeToDismissInspectionListener(
                (ListView)parent.findViewById(R.id.list), this, model);
    }

    @Override
    public void onClickItem(View rowView) {
        onClick(rowView);
    }

    public void dismissPrepare(Primitive model){
        // Commits whatever swipe is still pending before marking this one.
        processLastSwiped();
        if (!swipedList.contains(model)){
            swipedList.add(model);
        }

        model.setSwiped(true);
        notifyDataSetChanged();
        if (speaker != null && speakerSource.contains(model)){
            // impact is true when the speaker source held every model before the rebuild. Then the
            // whole source is reset, as it also is when nothing is playing; a playing speaker with
            // a partial source just drops this item. Example: 10 models and 10 source items reset
            // the source, while 10 models and 6 items remove one.
            boolean impact = speakerSource.size() == models.size();
            prepareSpeakerSource();
            if (speaker != null) {
                if (speaker.isPlaying() && !impact) {
                    speaker.removeSourceItem(model);
                } else {
                    speaker.setSource(this);
                }
            }
        }
    }

    public void dismissSuccess(Primitive model){
        // Clears all pending entries, not just this model's.
        swipedList.clear();
        model.save();
        models.remove(model);
        ViewerService.get().prepareSecondLevelTabs(frontend.getParent());
        notifyDataSetChanged();
        // Same speaker update as in dismissPrepare, but the model has already left models, so
        // impact compares against the reduced count.
        if (speaker != null && speakerSource.contains(model)){
            boolean impact = speakerSource.size() == models.size();
            prepareSpeakerSource();
            if (speaker != null) {
                if (speaker.isPlaying() && !impact) {
                    speaker.removeSourceItem(model);
                } else {
                    speaker.setSource(this);
                }
            }
        }
    }

    public void dismissCancel(Primitive model){
        model.setSwiped(false);
        model.setSwipeMode(2);
        notifyDataSetChanged();
        // Unlike dismissPrepare, this does not check that the model was in the source. A playing
        // partial source gets the model back at its index in the rebuilt source.
        if (speaker != null){
            boolean impact = speakerSource.size() == models.size();
            prepareSpeakerSource();
            if (speaker != null) {
                if (speaker.isPlaying() && !impact) {
                    speaker.addSourceItem(model, speakerSource.indexOf(model));
                } else {
                    speaker.setSource(this);
                }
            }
        }
    }

    @Override
    public int getSwipedMode() {
        // Returns the int mode; the inherited enum field is not consulted.
        return mode;
    }

    @Override
    public void swipeStart(View rowView, Primitive model) {
        if (speaker != null && speaker.isPlaying()){
            speaker.stop(true,true,true);
        }
    }

    @Override
    public void swipeCancel(final View view, final Primitive model) {
        // TranslateAnimation offsets are relative to the view's current position, so moving by
        // minus the current x lands the content back at 0; content at 150 animates by -150.
        // Because fillAfter is false, the end handler sets x to 0 so the rest position sticks.
        TranslateAnimation animation = new TranslateAnimation(0, -view.findViewById(R.id.dragged_container).getX(), 0, 0);
        animation.setFillAfter(false);
        animation.setFillEnabled(true);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.findViewById(R.id.dragged_container).setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                View container = view.findViewById(R.id.result_container);
                container.setVisibility(View.GONE);
                TextView text = (TextView)container.findViewById(R.id.dragged_text);
                text.setText("");
                view.findViewById(R.id.dragged_background).
                        setBackgroundColor(SwipeToDismissInspectionListener.defaultColor);
                view.findViewById(R.id.dragged_container).setX(0);
                dismissCancel(model);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.findViewById(R.id.dragged_container).startAnimation(animation);
    }

    @Override
    public void swipeReturn(final View view, final Primitive model) {
        // With the content parked at direction × width by prepareView, the animation runs from two
        // widths away back to rest. Direction -1 and width 600 give newX 600, so x moves from
        // -1200 to 0; direction 1 gives -600, and x moves from 1200 to 0.
        float newX = SwipeToDismissInspectionListener.resolveSwipeDirectionIndex(model,mode) < 0?
                view.getWidth() : -view.getWidth();
        TranslateAnimation animation = new TranslateAnimation(-newX, newX, 0, 0);
        animation.setFillAfter(false);
        animation.setFillEnabled(true);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.findViewById(R.id.dragged_container).setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                View container = view.findViewById(R.id.result_container);
                container.setVisibility(View.GONE);
                TextView text = (TextView)container.findViewById(R.id.dragged_text);
                text.setText("");
                view.findViewById(R.id.dragged_container).setX(0);
                dismissCancel(model);
                // Drops the newest pending entry, which after dismissPrepare is the only one.
                if (swipedList.size()>0){
                    swipedList.remove(swipedList.size()-1);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.findViewById(R.id.dragged_container).startAnimation(animation);
    }

    @Override
    public void swipeSuccess(final View view, final Primitive model) {
        // Example: with direction 1, width 600 and the content dragged to 200, newX = 600 - 200 =
        // 400, so the content ends at 600; with direction -1 and the content at -200, newX = -600
        // + 200 = -400, so it ends at -600.
        int opposite = SwipeToDismissInspectionListener.resolveSwipeDirectionIndex(model, mode);
        float newX = view.getWidth() * opposite - view.findViewById(R.id.dragged_container).getX();
        TranslateAnimation animation = new TranslateAnimation(0, newX, 0, 0);
        animation.setFillAfter(false);
        animation.setFillEnabled(true);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The row is marked pending only once the slide-out has ended.
                dismissPrepare(model);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.findViewById(R.id.dragged_container).startAnimation(animation);
    }

    @Override
    public boolean isLongClickDetected(View rowView, Primitive model) {
        // A long press opens the delete menu only when the frontend allowed custom deletion at the
        // last prepareModels.
        return canDeleteModels;
    }

    @Override
    public void callLongClick(View rowView, final Primitive model) {
        showPopupMenu(model, rowView);
    }

    @Override
    public void onScrollList() {
        super.onScrollList();
        // Scrolling commits any pending swipe after the base handling.
        processLastSwiped();
    }
}
