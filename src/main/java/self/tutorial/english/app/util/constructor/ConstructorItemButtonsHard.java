/*
 * Builds a fill-in-the-blanks exercise from a phrase whose blank words are wrapped in slashes.
 * parsePhrase splits the phrase into parts, where given words become fixed text and each blank
 * gets a button. prepareButtons lays out one result view per part, so a child's index in the
 * results row equals its index in parts. Tapping a blank selects it, and addWord, replaceWord and
 * remove then fill or clear the selected blank. prepareResults gathers the user-filled blanks in
 * order.
 */
package self.tutorial.english.app.util.constructor;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IConstructorCallback;
import self.tutorial.english.app.interfaces.IConstructorItem;
import self.tutorial.english.app.service.ContextService;

public class ConstructorItemButtonsHard extends ConstructorItemButtons {

    /**
     * Every piece of the phrase in display order: fixed words, and at each blank first the blank's
     * own button, later whichever button replaceWord placed there.
     */
    protected List<ItemButton> parts;

    public ConstructorItemButtonsHard(ConstructorController controller, IConstructorCallback callback, IConstructorItem item) {
        super(controller, callback, item);
    }

    @Override
    protected void clearLists() {
        super.clearLists();
        // parsePhrase adds to parts, so parts needs this fresh list alongside the inherited lists.
        parts = new ArrayList<>();
    }

    @Override
    protected void parsePhrase() {
        // Segment parity follows the position in the split array, empty segments included, e.g. "I
        // /am/ a student" splits into "I ", "am" and " a student", so "am" is a blank while "I",
        // "a" and "student" are fixed words.
        String[] separatedParts = phrase.split("/");

        // Odd segments between '/' are the words the user has to fill in
        for (int i = 0; i < separatedParts.length; i++) {
            String part = separatedParts[i].trim();
            if (part.trim().isEmpty())
                continue;

            if (i % 2 != 0) {
                ItemButton button = new ItemButton(part, part.toLowerCase(), false);
                buttons.add(button);
                rights.add(button.getOriginalValue().toLowerCase());
                parts.add(button);
            } else {
                // Fixed segments are split on spaces so each given word gets its own view.
                if (part.contains(" ")) {
                    String[] words = part.split(" ");
                    for (int k = 0; k < words.length; k++) {
                        String word = words[k].trim();
                        if (word.isEmpty())
                            continue;

                        ItemButton button = new ItemButton(word, word.toLowerCase(), true);
                        parts.add(button);
                    }
                } else {
                    ItemButton button = new ItemButton(part, part.toLowerCase(), true);
                    parts.add(button);
                }
            }
        }
    }

    @Override
    protected void prepareButtons() {
        buttonsHolder.removeAllViews();

        for (ItemButton button: buttons)
            buttonsHolder.addView(button.getView(buttonsHolder));

        for (ItemButton item: parts) {
            TextView word = (TextView) LayoutInflater.from(ContextService.get().getContext()).inflate(R.layout.constructor_button_empty, resultsHolder, false);
            // Fixed words show as plain text with no click handler or background; blanks show
            // WORD_PREVIEW in bold with a null tag until they are filled.
            if (item.isVisibleForUser()) {
                word.setText(item.getOriginalValue());
                word.setOnClickListener(null);
                word.setBackgroundResource(0);
                word.setTag(item);
                resultsHolder.addView(word);
            } else {
                word.setText(WORD_PREVIEW);
                word.setOnClickListener(onItemClickListener);
                word.setTypeface(Typeface.DEFAULT_BOLD);
                word.setTag(null);
                resultsHolder.addView(word);
            }
        }
    }

    @Override
    protected void addWord(ItemButton item) {
        int lastFilled = -1;

        // Picks the first empty blank. When every blank is filled and nothing is selected, it
        // falls back to the last user-filled blank, whose word replaceWord then swaps out.
        for (int j = 0; j < resultsHolder.getChildCount(); j++)
            if (((TextView)resultsHolder.getChildAt(j)).getText().toString().equals(WORD_PREVIEW)) {
                selected = j;
                break;
            } else
            if (!((ItemButton)resultsHolder.getChildAt(j).getTag()).isVisibleForUser())
                lastFilled = j;

        if (selected == - 1)
            selected = lastFilled;

        replaceWord(item);
    }

    @Override
    protected void replaceWord(ItemButton button) {
        if (selected == -1)
            return;

        String text = button.getPreviewValue();
        // A word placed in the first slot starts the sentence, so its first letter is upper-cased.
        if (selected == 0)
            text = text.substring(0, 1).toUpperCase() + text.substring(1, text.length());

        TextView word = (TextView)resultsHolder.getChildAt(selected);
        if (!word.getText().equals(WORD_PREVIEW))
            ((ItemButton) word.getTag()).enable();
        word.setText(text);
        word.setTag(button);
        // Keeps parts aligned with the results row, since both share the same indices.
        parts.set(selected, button);

        unselectAll();
        prepareFirstWord();
        prepareResults();
        simpleCheck();
    }

    @Override
    protected void remove() {
        if (resultsHolder.getChildCount() == 0 || results.size() == rights.size())
            return;

        // With no selection, the loop keeps overwriting selected, so the last user-filled blank is
        // the one cleared.
        if (selected == -1)
            for (int i = 0; i < resultsHolder.getChildCount(); i++)
                if (resultsHolder.getChildAt(i).getTag() != null && !((ItemButton)resultsHolder.getChildAt(i).getTag()).isVisibleForUser())
                    selected = i;

        // Nothing to clear: no blank is filled yet, or the selected blank is empty.
        if (selected == -1 || resultsHolder.getChildAt(selected).getTag() == null)
            return;

        ((ItemButton)resultsHolder.getChildAt(selected).getTag()).enable();
        ((TextView) resultsHolder.getChildAt(selected)).setText(WORD_PREVIEW);
        resultsHolder.getChildAt(selected).setTag(null);

        unselectAll();
        prepareResults();
        prepareControls(false);
    }

    @Override
    protected void prepareResults() {
        results.clear();

        for (int i = 0; i < resultsHolder.getChildCount(); i++) {
            // Only blanks filled by the user count as results; placeholders and fixed words are
            // skipped.
            if (!((TextView)resultsHolder.getChildAt(i)).getText().toString().equals(WORD_PREVIEW) &&
                resultsHolder.getChildAt(i).getTag() != null &&
                !((ItemButton)resultsHolder.getChildAt(i).getTag()).isVisibleForUser())
                results.add((ItemButton) resultsHolder.getChildAt(i).getTag());
        }
    }

    @Override
    protected int resolveResultIndex(int clickedIndex, ItemButton button) {
        // Moves the clicked index forward to the first user-filled blank at or after it, or keeps
        // it when none follows.
        for (int i = 0; i < resultsHolder.getChildCount(); i++)
            if (resultsHolder.getChildAt(i).getTag() != null &&
                resultsHolder.getChildAt(i).getTag() instanceof ItemButton &&
                !((ItemButton)resultsHolder.getChildAt(i).getTag()).isVisibleForUser() &&
                i >= clickedIndex)
                return i;

        return clickedIndex;
    }

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View item) {
            // Selects the tapped blank by finding its position among the row's children.
            unselectAll();
            for (int i = 0; i < resultsHolder.getChildCount(); i++)
                if (resultsHolder.getChildAt(i).equals(item)) {
                    selected = i;
                    item.setSelected(true);
                    break;
                }
        }
    };
}
