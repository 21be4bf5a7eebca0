/*
 * Flattens a list of dictionary words into one row list, with each word followed by its translate
 * variants, and renders every entry as a head, variant or empty-variant row with a speaker button
 * and an optional add-to-dictionary button. The swipe listeners call back into swipeStart,
 * swipeSuccess, swipeCancel and swipeReturn. A finished swipe marks the item swiped and shows a
 * confirm/cancel panel, and confirming through dismissSuccess stores the word in the personal
 * dictionary, and in the selected source's dictionary when one exists, then drops the row. models,
 * swipedList and the playing index are shared by rendering, swipe handling and the speaker
 * callbacks.
 */
package self.tutorial.english.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import self.tutorial.english.app.listener.DefaultTouchListener;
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
import self.tutorial.english.app.viewmodel.custom.TintImageButton;

/**
 * Serves both as the ListView adapter and as the swipe callback target that the row touch
 * listeners report back to.
 */
public class WordCardAdapter extends BaseAdapter implements View.OnClickListener, ISwipedWordCardItemAdapter {

    /**
     * Both colors are read through ContextService when the class is loaded, so ContextService must
     * already hold resources before the first use of this class.
     */
    public static int touchToDictionaryColor = ContextService.get().getResources().getColor(R.color.dragged_dictionary);
    public static int defaultColor = ContextService.get().getResources().getColor(R.color.dragged_default);

    protected List<IDictionaryItem> models; // words followed by their translate variants
    /**
     * The list that models is built from; updateWords replaces it and rebuilds the rows.
     */
    protected List<DictWord> words;

    /**
     * Rewritten on every instantiateView call, so it only reflects the layout of the most recently
     * inflated row.
     */
    protected int itemResourceId;

    protected String[] bases;
    protected ListView list;

    protected Context context;
    /**
     * Items that were swiped away and wait for confirm or cancel; dismissPrepare commits older
     * entries first, so at most the newest item normally stays here.
     */
    protected List<IDictionaryItem> swipedList = new ArrayList<>();
    /**
     * -1 means no selected row; getSelected and getSelectedIndex both treat it that way.
     */
    protected int selected = -1;
    /**
     * Position of the row whose word is being spoken, or -1; prepareView compares it with each row
     * to choose the speaker icon.
     */
    protected int playing = -1;

    public WordCardAdapter(ListView list, List<DictWord> words, String[] bases) {
        this.context = ContextService.get().getContext();
        this.words = words;
        this.list = list;
        this.bases = bases;
        prepareModels();
    }

    /**
     * Example: words A with variants [a1, a2] and B with null variants give models [A, a1, a2, B].
     * Each variant gets a back reference to its word, which onClick and dismissSuccess later use.
     * Every variant must be a TranslateVariant, or the cast throws ClassCastException.
     */
    private void prepareModels() {
        models = new ArrayList<>();
        for (DictWord word : words) {
            models.add(word);
            if (word.getTranslateVariants() != null)
                for (IDictionaryItem iTranslateVariant : word.getTranslateVariants()) {
                    TranslateVariant translateVariant = ((TranslateVariant) iTranslateVariant);
                    translateVariant.setWord(word);
                    models.add(iTranslateVariant);
                }
        }
    }

    public List getModels() {
        return models;
    }

    /**
     * Rebuilds models but does not call notifyDataSetChanged, so the caller has to refresh the
     * list.
     */
    public void updateWords(List<DictWord> words) {
        this.words = words;
        prepareModels();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public long getItemId(int position) {
        // A position past the end yields -1 instead of throwing.
        return position >= models.size() ? -1 : position;
    }

    @Override
    public IDictionaryItem getItem(int position) {
        return position >= models.size() ? null : models.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused. A fresh row is inflated on every call, so a recycled row of
        // another layout or with a leftover drag offset never shows up.
        convertView = instantiateView(getItem(position), parent);
        prepareView(convertView, getItem(position), position);
        return convertView;
    }

    protected View instantiateView(IDictionaryItem model, ViewGroup parent) {
        // Word rows (isHead) use the head layout, EmptyTranslateVariant uses the empty layout, and
        // any other variant uses the variant layout.
        if (model.isHead())
            itemResourceId = R.layout.frontend_dictionary_wordcard_item_head;
        else if (model instanceof EmptyTranslateVariant)
            itemResourceId = R.layout.frontend_dictionary_wordcard_item_variant_empty;
        else {
            itemResourceId = R.layout.frontend_dictionary_wordcard_item_variant;
        }
        return LayoutInflater.from(context).inflate(itemResourceId, parent, false);
    }

    protected void prepareView(final View view, final IDictionaryItem model, final int position) {
        if (model != null) {

            // A swiped row shows the result panel on the dictionary color, while the draggable
            // container is faded out and moved to the row's width.
            if (model.isSwiped()) {
                View result_container = view.findViewById(R.id.result_container);
                result_container.setVisibility(View.VISIBLE);
                TextView dragged_text = (TextView) result_container.findViewById(R.id.dragged_text);
                dragged_text.setText("перемещено в словарь");
                view.findViewById(R.id.dragged_background).setBackgroundColor(touchToDictionaryColor);
                view.findViewById(R.id.dragged_container).setAlpha(0f);
                view.findViewById(R.id.dragged_container).setX(view.getWidth());

                // Cancel slides the content back through swipeReturn, and ok commits the item
                // through dismissSuccess.
                result_container.findViewById(R.id.dragged_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swipeReturn(view, model);
                    }
                });

                result_container.findViewById(R.id.dragged_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissSuccess(model);
                    }
                });

            } else {
                View result_container = view.findViewById(R.id.result_container);
                result_container.setVisibility(View.GONE);
                TextView dragged_text = (TextView) result_container.findViewById(R.id.dragged_text);
                dragged_text.setText("");
                view.findViewById(R.id.dragged_background).setBackgroundColor(defaultColor);

                //restore default position
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.findViewById(R.id.dragged_container).setX(0f);
                        view.findViewById(R.id.dragged_container).setAlpha(1f);
                    }
                });
            }

            TextView item_general_value = (TextView) view.findViewById(R.id.item_general_value);
            TextView item_general_transcription = (TextView) view.findViewById(R.id.item_general_transcription);

            item_general_value.setText(model.getValue());

            if (item_general_transcription != null) {
                item_general_transcription.setText(model.getTranscription());
                // getTranscription must not be null here; an empty transcription hides the field.
                item_general_transcription.setVisibility(model.getTranscription().isEmpty() ? View.GONE : View.VISIBLE);
            }

            // Only layouts that contain the container get the selection highlight.
            if (view.findViewById(R.id.dragged_container) != null)
                view.findViewById(R.id.dragged_container).setSelected((position == selected));


            final TintImageButton speak = (TintImageButton) view.findViewById(R.id.item_speak);
            if (speak != null) {
                // The row that is playing shows the mute icon in the cancel color; every other row
                // shows the volume icon.
                if (position == playing) {
                    speak.setImageDrawable(ContextService.get().getResources().getDrawable(R.drawable.ic_volume_off_black_24dp));
                    speak.changeColorFilter(context.getResources().getColor(R.color.speacker_cancel));
                } else {
                    speak.setImageDrawable(ContextService.get().getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
                    speak.changeColorFilter(context.getResources().getColor(R.color.speacker_default));
                }

                speak.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the playing row forces playback to stop. Otherwise the row
                        // becomes playing and its value is spoken. Both the start and the
                        // end-of-speech callback refresh through list.post, so the icon changes on
                        // the list's UI queue.
                        if (position == playing) {
                            AudioService.get().stopForce();
                        } else {
                            playing = position;
                            list.post(new Runnable() {
                                @Override
                                public void run() {
                                    WordCardAdapter.this.notifyDataSetChanged();
                                }
                            });
                            AudioService.get().playForceSimple(model.getValue(), new ISpeakerCallback() {
                                @Override
                                public void endOfSpeakingItem(Primitive object) {
                                    playing = -1;
                                    list.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            WordCardAdapter.this.notifyDataSetChanged();
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
                speak.setTag(model);
                // INVISIBLE rather than GONE keeps the button's space on variant rows, so their
                // text lines up with the head rows.
                speak.setVisibility(model.isHead() ? View.VISIBLE : View.INVISIBLE);
            }

            View button_add_to_dictionary = view.findViewById(R.id.button_add_to_dictionary);
            if (button_add_to_dictionary != null) {
                // The button exists only in some layouts, and it stays hidden until the dictionary
                // has been downloaded.
                if (!DownloadService.isDictionaryDownloaded())
                    button_add_to_dictionary.setVisibility(View.GONE);
                else {

                    button_add_to_dictionary.setVisibility(View.VISIBLE);

                    button_add_to_dictionary.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cast assumes this button only appears in rows whose model is an
                            // EmptyTranslateVariant; any other model would throw
                            // ClassCastException.
                            new AddWordToDictionaryDialog(ContextService.get().getActivity(), "Добавление в словарь",
                                    (EmptyTranslateVariant) model, new IOperationCompletedDialogCallback() {

                                @Override
                                public void operationAccept() {
                                    // After a word is added, the screen reloads only when the
                                    // adapter's context is a WordCardActivity2.
                                    if (context instanceof WordCardActivity2) {
                                        ((WordCardActivity2) context).update();
                                    }
                                }

                                @Override
                                public void operationCancel() {

                                }
                            }).show();
                        }
                    });
                }
            }

            // onClick reads the tag back to find the item. The touch listener is picked per item,
            // so only eligible rows can be swiped.
            view.setTag(model);
            view.setOnTouchListener(resolveItemTouchListener(model));
        }
    }


    public
    IDictionaryItem getSelected() {
        // Returns null while nothing is selected.
        return selected == -1 ? null : models.get(selected);
    }

    public int getSelectedIndex() {
        // Falls back to 0 when nothing is selected, so callers always receive a non-negative
        // index.
        return selected < 0 ? 0 : selected;
    }

    @Override
    public void onClick(View v) {
        // Head rows are DictWord instances themselves; a variant row resolves to its parent word,
        // which prepareModels set.
        DictWord word = ((IDictionaryItem) v.getTag()).isHead() ? (DictWord) v.getTag() : ((TranslateVariant) v.getTag()).getWord();
        DictionaryIntegrationService.get().showDetailWordCard(bases, word);
    }

    protected View.OnTouchListener resolveItemTouchListener(final IDictionaryItem model) {
        // A row can be swiped only when its item allows it and there is a target to store it in:
        // the personal dictionary or the dictionary of the currently selected source. Any other
        // row gets the default listener, which is given this adapter.
        return
                model.isCanSwiped()
                        &&
                        (ContentService.get().getMyDictionary() != null
                                ||
                                ContentService.get().getDictionaryBySource(ViewerService.get().getSelected()) != null)
                        ?
                        new SwipeToDismissWordCardListener(list, this, model)
                        : new DefaultTouchListener(this);
    }

    /**
     * Commits every pending swiped item. Starting a new swipe or scrolling therefore confirms the
     * previous one without a tap on ok.
     */
    protected void processLastSwiped() {
        // iterate over a copy: dismissSuccess clears swipedList
        for (IDictionaryItem item : new ArrayList<>(swipedList)) {
            item.setSwiped(false);
            dismissSuccess(item);
        }
    }

    /**
     * Commits any earlier pending item first, then records this one. The contains check keeps it
     * from being listed twice. The re-render then shows the confirm panel for it.
     */
    public void dismissPrepare(IDictionaryItem word) {
        processLastSwiped();
        if (!swipedList.contains(word))
            swipedList.add(word);
        word.setSwiped(true);
        notifyDataSetChanged();
    }


    /**
     * A word row is stored with its first variant; for example, word A with [a1, a2] calls
     * addToMyDictionary(A, a1). A variant row is stored with its parent word. It is also added to
     * the selected source's dictionary when that dictionary exists.
     */
    public void dismissSuccess(IDictionaryItem word) {
        word.setSwiped(false);
        swipedList.clear();
        if (word instanceof DictWord) {
            // A word with null or empty variants is not stored anywhere, but its row is still
            // removed below.
            boolean hasVariants = ((DictWord) word).getTranslateVariants() != null && ((DictWord) word).getTranslateVariants().size() > 0;
            if (hasVariants)
                DictionaryIntegrationService.get().addToMyDictionary(word, ((DictWord) word).getTranslateVariants().get(0));
            if (hasVariants && ContentService.get().getDictionaryBySource(ViewerService.get().getSelected()) != null)
                DictionaryIntegrationService.get().addToDictionaryFromSource(word, ((DictWord) word).getTranslateVariants().get(0), ViewerService.get().getSelected());
        } else {
            DictionaryIntegrationService.get().addToMyDictionary(((TranslateVariant) word).getWord(), word);
            if (ContentService.get().getDictionaryBySource(ViewerService.get().getSelected()) != null)
                DictionaryIntegrationService.get().addToDictionaryFromSource(((TranslateVariant) word).getWord(), word, ViewerService.get().getSelected());
        }

        // Only this row leaves models. The words list is unchanged, so a later updateWords builds
        // the row again.
        models.remove(word);

        notifyDataSetChanged();
    }

    /**
     * Clears the swiped flag and re-renders, so prepareView hides the result panel again.
     */
    public void dismissCancel(IDictionaryItem model) {
        model.setSwiped(false);
        notifyDataSetChanged();
    }

    @Override
    public void swipeStart(View listItem, IDictionaryItem model) {
        // Any speech is stopped once a drag begins.
        AudioService.get().stop(true, true, true);

    }

    @Override
    public void swipeCancel(final View view, final IDictionaryItem model) {
        // The container slides from its current offset back to zero; a container at X = 120
        // animates by 0 to -120 over 500 ms.
        Animation anim = new TranslateAnimation(
                0,
                -view.findViewById(R.id.dragged_container).getX(),
                0,
                0);

        // With fillAfter false the animated offset is dropped at the end, and onAnimationEnd's
        // setX(0) fixes the final position.
        anim.setFillAfter(false);
        anim.setFillEnabled(true);
        anim.setDuration(500);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.findViewById(R.id.dragged_container).setAlpha(1f);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                View result_container = view.findViewById(R.id.result_container);
                result_container.setVisibility(View.GONE);
                TextView dragged_text = (TextView) result_container.findViewById(R.id.dragged_text);
                dragged_text.setText("");
                // This uses the default color of SwipeToDismissInspectionListener, not this
                // class's defaultColor.
                view.findViewById(R.id.dragged_background).setBackgroundColor(SwipeToDismissInspectionListener.defaultColor);

                view.findViewById(R.id.dragged_container).setX(0f);

                dismissCancel(model);
            }
        });
        view.findViewById(R.id.dragged_container).startAnimation(anim);
    }

    @Override
    public void swipeReturn(final View view, final IDictionaryItem model) {
        // The container slides in from the right edge back to zero; a row 1080 px wide starts the
        // content 1080 px to the right.
        Animation anim = new TranslateAnimation(
                view.getWidth(),
                0,
                0,
                0);

        anim.setFillAfter(false);
        anim.setFillEnabled(true);
        anim.setDuration(500);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.findViewById(R.id.dragged_container).setAlpha(1f);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                View result_container = view.findViewById(R.id.result_container);
                result_container.setVisibility(View.GONE);
                TextView dragged_text = (TextView) result_container.findViewById(R.id.dragged_text);
                dragged_text.setText("");
                view.findViewById(R.id.dragged_container).setX(0f);

                dismissCancel(model);

                // After the cancel, the newest pending entry is dropped from swipedList; the size
                // check keeps this call from throwing on an empty list.
                if (swipedList.size() > 0)
                    swipedList.remove(swipedList.size() - 1);
            }
        });
        view.findViewById(R.id.dragged_container).startAnimation(anim);

    }

    @Override
    public void swipeSuccess(final View view, final IDictionaryItem model) {
        // The distance left to the right edge: width 1080 with the container at X = 300 gives 1080
        // - 300 = 780, so the content finishes off-screen.
        float diff = view.getWidth() - Math.abs(view.findViewById(R.id.dragged_container).getX());
        Animation anim = new TranslateAnimation(
                0,
                diff,
                0,
                0);

        anim.setFillAfter(false);
        anim.setFillEnabled(true);
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The item is only marked swiped once the slide-out has finished, so the confirm
                // panel appears after the motion ends.
                WordCardAdapter.this.dismissPrepare(model);
            }
        });
        view.findViewById(R.id.dragged_container).startAnimation(anim);

    }

    @Override
    public void onClickItem(View view) {
        // Item clicks from the touch listeners open the detail card through onClick.
        onClick(view);


    }

    @Override
    public void onScrollList() {
        // Scrolling commits any row that is waiting for confirmation.
        processLastSwiped();
    }


    /**
     * Checking an item has no effect in this adapter.
     */
    @Override
    public void onCheckItem(View itemView) {

    }

    @Override
    public void callLongClick(View selectedItem, Primitive primitive) {
    }

    /**
     * Always returns false, so callLongClick above does nothing here.
     */
    @Override
    public boolean isLongClickDetected(View selectedItem, Primitive object) {
        return false;
    }


}
