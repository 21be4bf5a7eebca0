/*
 * Binds a list of dictionary items to an expandable list: each item is a group card, and its
 * translation variants are the children. getGroupView and getChildView inflate a layout per item
 * kind through instantiateView and fill it through prepareView, which wires the speak button, the
 * add-word dialog and a swipe touch listener. When swipeSuccess is called, it slides the card away
 * and calls dismissPrepare, which records the item in swiped and marks it; the next redraw shows a
 * result bar whose cancel runs swipeReturn and whose confirm runs dismissSuccess. Pending swipes
 * are committed by processLastSwiped when another group expands, the list scrolls, a new swipe
 * completes or the add button is pressed. The playing index and the swiped list are shared state
 * read on every redraw.
 */
package self.tutorial.english.app.adapter;

import android.app.Activity;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeterogeneousExpandableList;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.WordCardActivity2;
import self.tutorial.english.app.dialog.AddWordToDictionaryDialog;
import self.tutorial.english.app.interfaces.IDictionaryItem;
import self.tutorial.english.app.interfaces.IOperationCompletedDialogCallback;
import self.tutorial.english.app.interfaces.ISpeakerCallback;
import self.tutorial.english.app.interfaces.ISwipedWordCardItemAdapter;
import self.tutorial.english.app.listener.SwipeToDismissInspectionListener;
import self.tutorial.english.app.listener.SwipeToDismissWordCardListener;
import self.tutorial.english.app.model.dictionary.DictWord;
import self.tutorial.english.app.model.dictionary.EmptyTranslateVariant;
import self.tutorial.english.app.model.dictionary.TranslateVariant;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.service.AudioService;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.DictionaryIntegrationService;
import self.tutorial.english.app.service.DownloadService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.util.HtmlProcessor;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;
import self.tutorial.english.app.viewmodel.custom.TintImageView;

public class WordCardAdapter2
        extends BaseExpandableListAdapter implements View.OnClickListener, ISwipedWordCardItemAdapter, HeterogeneousExpandableList {

    /**
     * Background colour of a card that has been swiped and is waiting for confirmation; set once
     * by the static initializer below.
     */
    public static int touchToDictionaryColor;
    public static int defaultColor;

    static {
        touchToDictionaryColor = ContextService.get().getResources().getColor(R.color.dragged_dictionary);
        defaultColor = ContextService.get().getResources().getColor(R.color.dragged_default);
    }

    protected static final int INDICATOR_COLLAPSED = R.drawable.ic_navigate_next_black_24dp;
    protected static final int INDICATOR_EXPANDED = R.drawable.ic_expand_more_black_24dp;
    /**
     * Taken from ContextService when the adapter is constructed; it is used for inflating, for
     * colours and to reach WordCardActivity2 after the add-word dialog is accepted.
     */
    private Activity context = ContextService.get().getActivity();
    /**
     * The adapter keeps its own observable, and all four observer methods below are overridden, so
     * registration and every notification go through this instance only.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    protected ExpandableListView list;
    private List<IDictionaryItem> data;
    /**
     * Position of the row whose audio is playing, or -1 when none; prepareView compares it with
     * the position it is given to choose the stop or play icon.
     */
    protected int playing = -1;

    /**
     * Items swiped but not yet committed or returned. dismissPrepare commits older entries first,
     * so it normally holds at most one item.
     */
    protected List<IDictionaryItem> swiped = new ArrayList<>();

    public WordCardAdapter2(List<IDictionaryItem> data, ExpandableListView list) {
        this.data = data;
        this.list = list;
    }

    /**
     * Kept between calls: a model matching none of the three kinds below reuses the layout chosen
     * by the previous call.
     */
    private int itemResourceId;

    /**
     * The EmptyTranslateVariant test comes before the TranslateVariant test, so empty variants get
     * their own layout even when they also match the broader type.
     */
    protected View instantiateView(IDictionaryItem model, ViewGroup parent) {
        if (model instanceof DictWord) {
            itemResourceId = R.layout.frontend_dictionary_wordcard_item_head;
        } else if (model instanceof EmptyTranslateVariant) {
            itemResourceId = R.layout.frontend_dictionary_wordcard_item_variant_empty;
        } else if (model instanceof TranslateVariant) {
            itemResourceId = R.layout.frontend_dictionary_wordcard_item_variant;
        }
        return (LayoutInflater.from(context).inflate(itemResourceId, parent, false));
    }

    /**
     * Binds one recycled or new view to a model. The same method serves group heads and child
     * variants, so each optional widget is null-checked because not every layout contains it.
     */
    protected void prepareView(View view, IDictionaryItem model, int position) {
        final View resultContainer = view.findViewById(R.id.result_container);
        final TextView draggedText = (TextView) resultContainer.findViewById(R.id.dragged_text);
        final View draggedBackground = view.findViewById(R.id.dragged_background);
        final View draggedContainer = view.findViewById(R.id.dragged_container);
        final View dragCancel = resultContainer.findViewById(R.id.dragged_cancel);
        final View dragOk = resultContainer.findViewById(R.id.dragged_ok);

        final TextView itemValue = (TextView) view.findViewById(R.id.item_general_value);
        final TextView itemTranscription = (TextView) view.findViewById(R.id.item_general_transcription);
        final View advancedHolder = view.findViewById(R.id.item_advanced_holder);
        final TextView advancedValue = (TextView) view.findViewById(R.id.item_advanced_value);
        final TintImageButton button = (TintImageButton) view.findViewById(R.id.item_speak);
        final View addToDictionaryButton = view.findViewById(R.id.button_add_to_dictionary);

        // A swiped item shows the result bar and hides the card container at the right edge with
        // zero alpha, so the card looks slid away until cancel or confirm is pressed.
        if (model.isSwiped()) {
            resultContainer.setVisibility(View.VISIBLE);
            // The caption text is set here and cleared in the other branch and in both return
            // animations, so a recycled view never keeps a stale caption.
            draggedText.setText("перемещено в словарь");
            draggedBackground.setBackgroundColor(touchToDictionaryColor);
            draggedContainer.setAlpha(0f);
            draggedContainer.setX(view.getWidth());

            dragCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeReturn(view, model);
                }
            });

            dragOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSuccess(model);
                }
            });
        } else {
            resultContainer.setVisibility(View.GONE);
            draggedText.setText("");
            draggedBackground.setBackgroundColor(defaultColor);

            // A recycled view may still carry a swipe offset; the reset is queued with post so it
            // runs on the UI thread after this binding returns.
            view.post(new Runnable() {
                @Override
                public void run() {
                    draggedContainer.setX(0);
                    draggedContainer.setAlpha(1.0f);
                }
            });
        }

        itemValue.setText(HtmlProcessor.removeTags(model.getOriginalValue()));
        if (itemTranscription != null) {
            itemTranscription.setText(model.getTranscription());
            // Transcription is hidden when the model's transcription is empty.
            itemTranscription.setVisibility(model.getTranscription().isEmpty() ? View.GONE : View.VISIBLE);
        }
        if (advancedHolder != null) {
            // Advanced info is hidden when it is null or empty; otherwise its text is shown.
            if (model.getAdvancedInfo() == null || model.getAdvancedInfo().isEmpty()) {
                advancedHolder.setVisibility(View.GONE);
            } else {
                advancedHolder.setVisibility(View.VISIBLE);
                advancedValue.setText(model.getAdvancedInfo());
            }
        }
        if (button != null) {
            // The row at the playing position gets the stop icon and cancel tint; every other row
            // gets the play icon.
            if (position == playing) {
                button.setImageDrawable(ContextService.get().getResources().getDrawable(R.drawable.ic_volume_off_black_24dp));
                button.changeColorFilter(context.getResources().getColor(R.color.speacker_cancel));
            } else {
                button.setImageDrawable(ContextService.get().getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
                button.changeColorFilter(context.getResources().getColor(R.color.speacker_default));
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the playing row stops audio. Tapping another row stores its
                    // position, redraws so the icon flips, and starts speech; the end callback
                    // sets playing back to -1 and redraws again.
                    if (position == playing) {
                        AudioService.get().stopForce();
                    } else {
                        playing = position;
                        // The redraw is posted to the list, so notifyDataSetChanged runs from the
                        // list's UI thread queue rather than inside the click handler.
                        list.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                        AudioService.get().playForceSimple(model.getValue(), new ISpeakerCallback() {

                            @Override
                            public void endOfSpeakingItem(Primitive item) {
                                playing = -1;
                                list.post(new Runnable() {
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                    }
                }
            });

            button.setTag(model);
            // Only head items show the speak button. INVISIBLE keeps the button's space in the
            // layout.
            button.setVisibility(model.isHead() ? View.VISIBLE : View.INVISIBLE);
        }
        if (addToDictionaryButton != null) {
            if (model instanceof EmptyTranslateVariant) {
                addToDictionaryButton.setVisibility(View.VISIBLE);

                // The button is shown only for empty variants, and only once DownloadService
                // reports that the dictionary is downloaded.
                if (!DownloadService.isDictionaryDownloaded()) {
                    addToDictionaryButton.setVisibility(View.GONE);
                }

                addToDictionaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any pending swipe is committed before the dialog opens, so the dialog
                        // never coexists with an unconfirmed swiped card.
                        processLastSwiped();

                        AddWordToDictionaryDialog d = new AddWordToDictionaryDialog(
                                ContextService.get().getActivity(),
                                "Добавление в словарь",
                                (EmptyTranslateVariant) model
                                , new IOperationCompletedDialogCallback() {
                            @Override
                            public void operationAccept() {
                                // After a successful add, the hosting activity reloads only when
                                // it is a WordCardActivity2; other hosts get no refresh.
                                if (context instanceof WordCardActivity2) {
                                    ((WordCardActivity2) context).update();
                                }
                            }

                            @Override
                            public void operationCancel() {

                            }
                        });

                        d.show();
                    }
                });
            } else {
                addToDictionaryButton.setVisibility(View.GONE);
            }
        }

        // The model is stored as the view's tag.
        view.setTag(model);

        // The touch listener is attached only when one is returned; with null, this method sets no
        // touch listener.
        View.OnTouchListener listener = resolveItemTouchListener(model);

        if (listener != null) {
            view.setOnTouchListener(listener);
        }
    }

    /**
     * Swiping is allowed only for items that report they can be swiped, and only when there is a
     * target: the personal dictionary or a dictionary for the currently selected source.
     */
    protected View.OnTouchListener resolveItemTouchListener(IDictionaryItem model) {
        if (model.isCanSwiped() && (ContentService.get().getMyDictionary() != null || ContentService.get().getDictionaryBySource(ViewerService.get().getSelected()) != null)) {
            return new SwipeToDismissWordCardListener(list, this, model);
        } else {
            return null;
        }
    }

    /**
     * Besides answering the base question, each call expands the first group whenever the list has
     * any groups.
     */
    @Override
    public boolean areAllItemsEnabled() {
        if (getGroupCount() > 0) {
            list.expandGroup(0);
        }
        return super.areAllItemsEnabled();
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Positions past the end of data return 0 instead of throwing, so a stale position yields
        // no children.
        if (data.size() <= groupPosition) {
            return 0;
        }
        return data.get(groupPosition).getTranslateVariants().size();
    }

    @Override
    public IDictionaryItem getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public TranslateVariant getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getTranslateVariants().get(childPosition);
    }

    /**
     * Ids are plain positions and hasStableIds is false, so ids change whenever data is reordered.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = instantiateView(getGroup(groupPosition), parent);
        }

        // prepareView receives groupPosition here; that is the value compared with playing.
        prepareView(convertView, getGroup(groupPosition), groupPosition);
        View indicatorView = convertView.findViewById(R.id.group_indicator);

        if (indicatorView != null) {
            // The expand indicator is hidden for groups without translation variants but keeps its
            // space.
            if (getChildrenCount(groupPosition) == 0) {
                indicatorView.setVisibility(View.INVISIBLE);
            } else {
                indicatorView.setVisibility(View.VISIBLE);
            }

            // Expanded state selects the card container and shows the expanded arrow; collapsed
            // state reverses both.
            if (isExpanded) {
                convertView.findViewById(R.id.dragged_container).setSelected(true);
                ((TintImageView) indicatorView).setImageResource(INDICATOR_EXPANDED);
            } else {
                convertView.findViewById(R.id.dragged_container).setSelected(false);
                ((TintImageView) indicatorView).setImageResource(INDICATOR_COLLAPSED);
            }

            if (convertView.findViewById(R.id.item_speak) != null) {
                // The speak button is deselected on each group bind, so it never inherits the
                // container's selected look.
                convertView.findViewById(R.id.item_speak).setSelected(false);
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TranslateVariant model = getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = instantiateView(model,
                    parent);
        }
        // Children pass their childPosition to prepareView, so playing is compared against the
        // index within the group.
        prepareView(convertView, model, childPosition);
        final TextView itemValue = (TextView) convertView.findViewById(R.id.item_general_value);
        // Variant text is coloured as already added when the personal dictionary holds this word
        // with the tag-stripped value; an empty or null value keeps the layout's colour.
        if (itemValue != null && model.getValue() != null && !model.getValue().isEmpty()) {
            if (DictionaryIntegrationService.get().isAddedToMyDictionary(model.getWord().getValue(), HtmlProcessor.removeTags(model.getValue()))) {
                itemValue.setTextColor(ContextService.get().getResources().getColor(R.color.text_color_dict_word_added));
            } else {
                itemValue.setTextColor(ContextService.get().getResources().getColor(R.color.text_color_accent_primary));
            }
        }
        return convertView;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Expanding another card commits any pending swipe before the other groups are collapsed.
        processLastSwiped();

        // Collapse all but the recently expanded group
        for (int i = 0; i < getGroupCount(); i++) {
            if (list.isGroupExpanded(i) && i != groupPosition) {
                list.collapseGroup(i);
            }
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public int getGroupType(int groupPosition) {
        return 0;
    }

    @Override
    public int getGroupTypeCount() {
        return 1;
    }

    /**
     * Empty and normal translation variants inflate different layouts, so the list recycles each
     * kind only for its own kind.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition) instanceof EmptyTranslateVariant ? 1 : 0;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    /**
     * Returns the first expanded group. onGroupExpanded keeps at most one expanded, so this is the
     * open card, or null when all are collapsed.
     */
    public IDictionaryItem getSelectedItem() {
        for (int i = 0; i < getGroupCount(); i++) {
            if (list.isGroupExpanded(i)) {
                return getGroup(i);
            }
        }
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    @Override
    public void notifyDataSetInvalidated() {
        mDataSetObservable.notifyInvalidated();
    }

    @Override
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    @Override
    public boolean isEmpty() {
        return getGroupCount() == 0;
    }

    @Override
    public void callLongClick(View v, Primitive model) {
    }

    /**
     * Commits every pending swipe as if confirmed: each item is unmarked and passed to
     * dismissSuccess.
     */
    public void processLastSwiped() {
        if (swiped == null || swiped.size() == 0) {
            return;
        }
        // dismissSuccess clears the list, so iterate over a copy
        for (IDictionaryItem item : new ArrayList<>(swiped)) {
            item.setSwiped(false);
            dismissSuccess(item);
        }
    }

    /**
     * Committing earlier swipes first and skipping duplicates keeps swiped to this one item.
     * Marking it and redrawing makes prepareView show the result bar.
     */
    public void dismissPrepare(IDictionaryItem item) {
        processLastSwiped();
        if (!swiped.contains(item)) {
            swiped.add(item);
        }
        item.setSwiped(true);
        notifyDataSetChanged();
    }

    /**
     * Clears the whole pending list, adds the item to the personal dictionary and, when the
     * selected source has its own dictionary, to that one too, then redraws so the colours update.
     */
    public void dismissSuccess(IDictionaryItem item) {
        item.setSwiped(false);
        swiped.clear();
        DictionaryIntegrationService.get().addToMyDictionary(item.getBase(), item);
        if (ContentService.get().getDictionaryBySource(ViewerService.get().getSelected()) != null) {
            DictionaryIntegrationService.get().addToDictionaryFromSource(item.getBase(), item, ViewerService.get().getSelected());
        }
        notifyDataSetChanged();
    }

    /**
     * Unmarks the item but leaves swiped untouched; swipeReturn removes the entry itself.
     */
    public void dismissCancel(IDictionaryItem item) {
        item.setSwiped(false);
        notifyDataSetChanged();
    }

    /**
     * Any playing audio is stopped as soon as a swipe begins.
     */
    @Override
    public void swipeStart(View containerView, IDictionaryItem model) {
        AudioService.get().stopForceIfPlaying();
    }

    /**
     * Animates the container from its dragged offset back to zero. Example: with the container at
     * X=120, it moves by -120 over 500 ms, then X is set to 0 so the position holds once the
     * animation's transform is dropped.
     */
    @Override
    public void swipeCancel(final View view, final IDictionaryItem model) {
        TranslateAnimation translateAnimation =
                new TranslateAnimation(
                        0,
                        -view.findViewById(R.id.dragged_container).getX(),
                        0,
                        0);

        // FillAfter is false, so the translation is discarded at the end; the explicit setX(0) in
        // onAnimationEnd supplies the final position.
        translateAnimation.setFillAfter(false);
        translateAnimation.setFillEnabled(true);

        translateAnimation.setDuration(500L);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.findViewById(R.id.dragged_container).setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                View resultContainer = view.findViewById(R.id.result_container);
                resultContainer.setVisibility(View.GONE);
                TextView draggedText = (TextView) resultContainer.findViewById(R.id.dragged_text);
                draggedText.setText("");
                View draggedBackground = view.findViewById(R.id.dragged_background);
                draggedBackground.setBackgroundColor(SwipeToDismissInspectionListener.defaultColor);
                view.findViewById(R.id.dragged_container).setX(0);
                dismissCancel(model);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.findViewById(R.id.dragged_container).startAnimation(translateAnimation);

    }

    /**
     * Undoes a swiped card from its result bar. prepareView parked the container at X equal to the
     * view width, so translating from +width to -width draws it from twice the width back to 0.
     * Example: width 1080 draws from 2160 to 0 in 500 ms.
     */
    @Override
    public void swipeReturn(final View view, final IDictionaryItem model) {
        float width = view.getWidth();

        TranslateAnimation translateAnimationCancel =
                new TranslateAnimation(
                        width,
                        -width,
                        0,
                        0);

        translateAnimationCancel.setFillAfter(false);
        translateAnimationCancel.setFillEnabled(true);

        translateAnimationCancel.setDuration(500L);
        translateAnimationCancel.setInterpolator(new AccelerateDecelerateInterpolator());

        translateAnimationCancel.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Alpha is restored at the start because prepareView set it to zero for swiped
                // cards.
                view.findViewById(R.id.dragged_container).setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                View resultContainer = view.findViewById(R.id.result_container);
                resultContainer.setVisibility(View.GONE);
                TextView draggedText = (TextView) resultContainer.findViewById(R.id.dragged_text);
                draggedText.setText("");
                view.findViewById(R.id.dragged_container).setX(0);
                dismissCancel(model);

                // Drops the newest pending entry, since dismissCancel does not touch swiped.
                if (swiped.size() > 0) {
                    swiped.remove(swiped.size() - 1);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.findViewById(R.id.dragged_container).startAnimation(translateAnimationCancel);


    }

    /**
     * Slides the container the remaining distance to the right edge. Example: width 1080 with the
     * card dragged to X=400 gives x = 680 over 300 ms, after which dismissPrepare marks the item.
     */
    @Override
    public void swipeSuccess(final View view, final IDictionaryItem model) {
        float x = view.getWidth() - Math.abs(view.findViewById(R.id.dragged_container).getX());
        TranslateAnimation translateAnimation =
                new TranslateAnimation(
                        0,
                        x,
                        0,
                        0);


        translateAnimation.setFillAfter(false);
        translateAnimation.setFillEnabled(true);

        translateAnimation.setDuration(300L);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                dismissPrepare(model);
            }
        });
        view.findViewById(R.id.dragged_container).startAnimation(translateAnimation);

    }

    @Override
    public boolean isLongClickDetected(View v, Primitive model) {
        return false;
    }

    @Override
    public void onCheckItem(View v) {

    }

    @Override
    public void onClickItem(View v) {
        onClick(v);
    }

    @Override
    public void onScrollList() {
        processLastSwiped();
    }

    /**
     * Group ids take the upper 32 bits with the top bit clear. Example: group 3 gives
     * 0x0000000300000000.
     */
    @Override
    public long getCombinedGroupId(long groupId) {
        return (groupId & 0x7FFFFFFFL) << 32;
    }

    /**
     * Child ids set the top bit and keep the group in bits 32 to 62 and the child in the low bits.
     * Example: group 3, child 5 gives 0x8000000300000005; the top bit keeps it apart from any
     * group id.
     */
    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0x8000000000000000L | (groupId & 0x7FFFFFFFL) << 32 | childId & ~0L;
    }

    private View.OnClickListener variantOnClickListener;

    /**
     * Forwards to the listener stored by setOnTranslateClickListener, so that setter must be
     * called before any click reaches this method.
     */
    @Override
    public void onClick(View view) {
        variantOnClickListener.onClick(view);
    }

    public void setOnTranslateClickListener(View.OnClickListener onClickListener) {
        this.variantOnClickListener = onClickListener;
    }
}
