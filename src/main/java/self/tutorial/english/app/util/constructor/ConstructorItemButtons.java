/*
 * Builds the exercise from tappable word buttons. Subclasses supply parsePhrase(),
 * prepareButtons(), addWord() and replaceWord(), and parseAdvancedWords() adds distractor words
 * and then shuffles all choices. Tapping a choice disables it and either appends it or, when a
 * result slot is selected, replaces that slot. Each view carries its ItemButton as its tag, which
 * lets the click handlers and prepareResults() recover the word behind a view. success() compares
 * the results with the expected words by position, then shows either the whole phrase or the
 * marked mistakes.
 */
package self.tutorial.english.app.util.constructor;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IConstructorCallback;
import self.tutorial.english.app.interfaces.IConstructorItem;
import self.tutorial.english.app.listener.DefaultTouchListener;
import self.tutorial.english.app.model.general.Confusion;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ContextService;

public abstract class ConstructorItemButtons extends ConstructorItem
{
    //region fields
    protected ViewGroup buttonsHolder;

    /**
     * Expected words in order; corrected() and showResults() compare results against them by
     * index.
     */
    protected List<String> rights;
    /**
     * Every choice, distractors included; shuffled at the end of parseAdvancedWords().
     */
    protected List<ItemButton> buttons;
    /**
     * Chosen words in the order their views sit in the results holder, as rebuilt by
     * prepareResults().
     */
    protected List<ItemButton> results;
    /**
     * Upper bound on distractors added automatically when no extra words are given.
     */
    protected int confusionButtonsMaxCount = 3;
    //endregion

    //region constructors
    public ConstructorItemButtons(ConstructorController controller, IConstructorCallback callback, IConstructorItem source)
    {
        super(controller, callback, source);
    }
    //endregion

    //region action
    @Override
    protected void init()
    {
        super.init();
        buttonsHolder = (ViewGroup)view.findViewById(R.id.buttons_holder);
    }

    @Override
    public void reset(boolean resetTries)
    {
        // Buttons are prepared only after the base reset has rebuilt and shuffled the lists.
        super.reset(resetTries);
        prepareButtons();
    }

    @Override
    protected void clearLists()
    {
        // Fresh lists on each reset; empty() also treats a null results list as empty, which
        // covers calls made before the first reset.
        rights = new ArrayList<>();
        buttons = new ArrayList<>();
        results = new ArrayList<>();
    }

    @Override
    protected void parseAdvancedWords()
    {
        // Without extra words, distractors come from each choice's confusion entries. Every word
        // of a confusion name is lowercased and added if no choice and no earlier addition has
        // that preview value, until 3 are added. For example, choices "i" and "go" with a
        // confusion named "went gone" add "went" and "gone".
        if(advanced == null || advanced.isEmpty())
        {
            // New words go to a separate list because buttons is being iterated; adding to it
            // inside the loop would throw ConcurrentModificationException.
            List<ItemButton> adds = new ArrayList<>();

            for(ItemButton button: buttons)
            {
                for(Confusion confusion: ContentService.get().getConfusions(button.getPreviewValue()))
                {
                    for(String word: confusion.getName().toLowerCase().split(" "))
                    {
                        boolean duplicate = false;

                        for(ItemButton b: buttons)
                        {
                            if(b.getPreviewValue().equals(word))
                            {
                                duplicate = true;
                                break;
                            }
                        }

                        if(!duplicate)
                        {
                            for(ItemButton b: adds)
                            {
                                if(b.getPreviewValue().equals(word))
                                {
                                    duplicate = true;
                                    break;
                                }
                            }
                        }

                        if(!duplicate && adds.size() < confusionButtonsMaxCount)
                        {
                            adds.add(new ItemButton(word, word, false));
                        }
                    }
                }
            }

            buttons.addAll(adds);
        }
        else
        {
            // Explicit extra words are trimmed, lowercased and split on spaces, and each becomes a
            // choice with no duplicate check and no count limit.
            for(String word: advanced.trim().toLowerCase().split(" "))
            {
                buttons.add(new ItemButton(word, word, false));
            }
        }

        // Shuffling mixes the distractors among the real words, so button order does not give away
        // the answer.
        Collections.shuffle(buttons);
    }

    @Override
    protected void prepareFirstWord()
    {
        // Capitalizes the first result, e.g. "hello" becomes "Hello"; empty text returns early
        // because substring(0, 1) would throw.
        if(resultsHolder.getChildCount() != 0)
        {
            TextView first = (TextView)resultsHolder.getChildAt(0);
            String item = first.getText().toString();

            if(item.isEmpty())
            {
                return;
            }

            first.setText(item.substring(0, 1).toUpperCase() + item.substring(1, item.length()));
        }
    }

    @Override
    protected boolean filled()
    {
        // Full only when every expected word has a result and at least one exists, so an empty
        // answer never counts as filled.
        return results.size() == rights.size() && results.size() > 0;
    }

    @Override
    protected boolean corrected()
    {
        if(results.size() == 0)
        {
            return false;
        }

        // Each result is compared, ignoring case, with the expected word at the same index; the
        // first mismatch returns false.
        int index = 0;
        for(ItemButton itemButton: results)
        {
            if(itemButton.getPreviewValue().toLowerCase().equals(rights.get(index).toLowerCase()))
            {
                index++;
            }
            else
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Maps a result's position in results to its child index in the results holder.
     */
    protected abstract int resolveResultIndex(int resultIndex, ItemButton select);

    /**
     * Turns result views into plain text by removing background, click handler and tag and
     * resetting the typeface. Words that differ exactly, case included, from the expected word at
     * that index turn red and keep a "source" touch tag.
     */
    protected void showResults()
    {
        int index = 0;
        for(ItemButton itemButton : results)
        {
            int resultIndex = resolveResultIndex(index, itemButton);
            TextView item = (TextView)resultsHolder.getChildAt(resultIndex);
            item.setBackgroundResource(0);
            item.setOnClickListener(null);
            item.setTag(null);
            item.setTypeface(Typeface.DEFAULT);

            if(!itemButton.getPreviewValue().equals(rights.get(index)))
            {
                item.setTextColor(Color.RED);
                item.setTag("source");
                item.setOnTouchListener(new DefaultTouchListener());
            }

            index++;
        }
    }

    @Override
    protected void success()
    {
        // When no try is left, the results are shown with their mistakes marked, whatever the
        // outcome below.
        unselectAll();

        if(!hasAnyTry())
        {
            showResults();

            if(controller.isSpeakerVisible())
            {
                buttonSpeaker.setEnabled(true);
            }
        }

        // A complete, right answer replaces all result views with one view of the phrase without
        // slashes; prepareControls() runs before callback.success, so the controls already reflect
        // success.
        if(this.filled() && this.corrected())
        {
            success = true;
            resultsHolder.removeAllViews();
            TextView source = (TextView)LayoutInflater.from(ContextService.get().getContext()).inflate(R.layout.constructor_button_empty, resultsHolder, false);
            source.setBackgroundResource(0);
            source.setOnClickListener(null);
            source.setText(phrase.replaceAll("/", ""));
            source.setTag("source");
            source.setOnTouchListener(new DefaultTouchListener());
            resultsHolder.addView(source);

            phraseHolder.setTag("source");
            phraseHolder.setOnTouchListener(new DefaultTouchListener());

            prepareControls(false);
            callback.success(this);

            if(controller.isSpeakerVisible())
            {
                buttonSpeaker.setEnabled(true);
            }
        }
        else
        {
            // A wrong answer strips the slot styling from each result view, so each shrinks to its
            // text, and error() then reports it.
            for(int i = 0; i < resultsHolder.getChildCount(); i++)
            {
                TextView child = (TextView)resultsHolder.getChildAt(i);
                child.setBackgroundResource(0);
                child.setTypeface(Typeface.DEFAULT);
                child.setMinWidth(0);
                child.clearFocus();


                if(child.getLayoutParams() != null)
                {
                    child.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }

            error();
        }

        // The parts panel is hidden after either outcome.
        partsHolder.setVisibility(View.GONE);
    }

    @Override
    protected void unselectAll()
    {
        for(int i = 0; i < resultsHolder.getChildCount(); i++)
        {
            resultsHolder.getChildAt(i).setSelected(false);
        }

        selected = -1;
    }

    protected void prepareResults()
    {
        // Rebuilds results from the holder's children in screen order, skipping slots that show
        // WORD_PREVIEW and untagged views; each remaining tag is cast to ItemButton.
        results.clear();
        for(int i = 0; i < resultsHolder.getChildCount(); i++)
        {
            if(((TextView)resultsHolder.getChildAt(i)).getText().toString().equals(WORD_PREVIEW))
            {
                continue;
            }

            if(resultsHolder.getChildAt(i).getTag() == null)
            {
                continue;
            }

            results.add((ItemButton)resultsHolder.getChildAt(i).getTag());
        }
    }

    @Override
    protected boolean empty()
    {
        return results == null || results.size() == 0;
    }

    protected abstract void parsePhrase();

    protected abstract void prepareButtons();

    //endregion

    //region event handlers
    protected View.OnClickListener onItemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            unselectAll();
            // selected becomes the tapped view's position in results, or -1 when its tag is not
            // found there.
            selected = results.indexOf(view.getTag());
            view.setSelected(true);
        }
    };
    //endregion

    //region listeners

    protected View.OnClickListener buttonOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The choice is disabled at once, so it can be placed only once until enable() is
            // called on it; with no slot selected the word is appended, otherwise it replaces the
            // selected slot.
            ItemButton button = (ItemButton)view.getTag();
            button.disable();

            if(selected == -1)
            {
                addWord(button);
            }
            else
            {
                replaceWord(button);
            }
        }
    };
    //endregion

    //region temp action

    protected abstract void addWord(ItemButton button);

    protected abstract void replaceWord(ItemButton button);
    //endregion

    //region temp structure
    protected class ItemButton
    {
        protected TextView view;
        protected String originalValue;
        protected String previewValue;
        private boolean visibleForUser;

        public ItemButton(String value, String previewValue, boolean visibleForUser)
        {
            this.setOriginalValue(value);
            this.setPreviewValue(previewValue);
            this.setVisibleForUser(visibleForUser);
        }

        public String getOriginalValue()
        {
            return originalValue;
        }

        public void setOriginalValue(String originalValue)
        {
            this.originalValue = originalValue;
        }

        public String getPreviewValue()
        {
            return previewValue;
        }

        public void setPreviewValue(String previewValue)
        {
            this.previewValue = previewValue;
        }

        public void setVisibleForUser(boolean visibleForUser)
        {
            this.visibleForUser = visibleForUser;
        }

        public boolean isVisibleForUser()
        {
            return visibleForUser;
        }

        public View getView(ViewGroup root)
        {
            // Inflates a new TextView on every call and keeps it; disable() and enable() use that
            // view, so getView(root) must run before them.
            view = (TextView)LayoutInflater.from(ContextService.get().getActivity()).inflate(R.layout.constructor_button, root, false);
            view.setText(this.getPreviewValue());
            // The tag lets click handlers and prepareResults() recover this ItemButton from its
            // view.
            view.setTag(this);
            view.setOnClickListener(buttonOnClick);
            return view;
        }

        @Deprecated
        public View getView()
        {
            return view;
        }

        public void disable()
        {
            // Marks the view selected, stops clicks and switches it to the inverted accent color;
            // enable() reverses all three.
            view.setSelected(true);
            view.setClickable(false);
            view.setTextColor(view.getContext().getResources().getColor(R.color.text_color_accent_primary_invert));
        }


        public void enable()
        {
            view.setSelected(false);
            view.setClickable(true);
            view.setTextColor(view.getContext().getResources().getColor(R.color.text_color_accent_primary));
        }
    }
    //endregion
}
