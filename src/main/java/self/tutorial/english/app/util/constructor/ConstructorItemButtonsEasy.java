/*
 * Builds an easy word-ordering exercise in which every word of the phrase becomes a button, and
 * the user appends the tapped words to a results row, one result view per placement. Each
 * placement, replacement or removal edits the results row's child views. It then refreshes
 * selection, results and controls through inherited steps.
 */
package self.tutorial.english.app.util.constructor;

import android.view.LayoutInflater;
import android.widget.TextView;

import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.app.detector.WordSelectDetector;
import self.tutorial.english.app.interfaces.IConstructorCallback;
import self.tutorial.english.app.interfaces.IConstructorItem;
import self.tutorial.english.app.service.ContextService;

public class ConstructorItemButtonsEasy extends ConstructorItemButtons {

    public ConstructorItemButtonsEasy(ConstructorController controller, IConstructorCallback callback, IConstructorItem item) {
        super(controller, callback, item);
    }

    @Override
    protected void parsePhrase() {
        // Each non-blank word becomes both an expected answer, lowercased, and a button, so rights
        // and buttons keep the same length and order.
        List<String> words = WordSelectDetector.getWords(phrase);
        for (int i = 0; i < words.size(); i++)
            if (!words.get(i).trim().isEmpty()) {
                rights.add(words.get(i).toLowerCase());
                buttons.add(new ItemButton(words.get(i), words.get(i).toLowerCase(), true));
            }
    }

    @Override
    protected void prepareButtons() {
        buttonsHolder.removeAllViews();

        for (ItemButton button: buttons)
            buttonsHolder.addView(button.getView(buttonsHolder));
    }

    @Override
    protected void addWord(ItemButton item) {
        // Appends a new result view at the end of the row; the tag links it back to its button so
        // replaceWord and remove can re-enable that button later.
        TextView word = (TextView) LayoutInflater.from(ContextService.get().getContext()).inflate(R.layout.constructor_button_empty, resultsHolder, false);
        word.setText(item.getPreviewValue());
        word.setOnClickListener(onItemClickListener);
        word.setTag(item);
        resultsHolder.addView(word);

        unselectAll();
        prepareFirstWord();
        prepareResults();
        simpleCheck();
    }

    @Override
    protected void replaceWord(ItemButton button) {
        // Replacing needs a selected result slot; without one the tap is ignored.
        if (selected == -1)
            return;

        TextView word = (TextView)resultsHolder.getChildAt(selected);
        ((ItemButton) word.getTag()).enable();
        word.setText(button.getPreviewValue());
        word.setTag(button);

        unselectAll();
        prepareFirstWord();
        prepareResults();
        simpleCheck();
    }

    @Override
    protected void remove() {
        // Removal is refused when the row is empty or already holds as many results as there are
        // right answers.
        if (resultsHolder.getChildCount() == 0 || results.size() == rights.size())
            return;

        // With no selection, the last result is the one removed.
        if (selected == -1)
            selected = results.size() - 1;

        ((ItemButton)resultsHolder.getChildAt(selected).getTag()).enable();
        resultsHolder.removeViewAt(selected);

        // Removing the first word leaves the new first word as it was, so its first letter is
        // upper-cased here, e.g. "am" becomes "Am".
        if (resultsHolder.getChildCount() != 0) {
            TextView word = (TextView) resultsHolder.getChildAt(0);
            String wordText = word.getText().toString();
            word.setText(wordText.substring(0, 1).toUpperCase() + wordText.substring(1, wordText.length()));
        }

        unselectAll();
        selected = -1;
        prepareResults();
        prepareControls(false);
    }

    @Override
    protected int resolveResultIndex(int clickedIndex, ItemButton button) {
        return clickedIndex;
    }
}
