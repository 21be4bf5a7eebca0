/*
 * Lays out a flat model list two per list row, so row r shows models 2r and 2r+1, and maps indexes
 * between rows and models in both directions.
 */
package self.tutorial.english.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IListObserver;
import self.tutorial.english.app.model.general.frontend.Dictionary;

public abstract class DictionaryAdapterTwoColumns extends DictionaryAdapter {
    public DictionaryAdapterTwoColumns(ListView listView, View viewEmpty, Dictionary frontend, IListObserver listObserver) {
        super(listView, viewEmpty, frontend, listObserver);
    }

    public View getView(final int position, View view, final ViewGroup viewGroup) {
        if (view == null) {
            // Only the container is built here; both cells are refilled on every call, including
            // when the row is reused.
            view = instantiateView(getItem(position), viewGroup);
        }
        // Each row shows two models: left column and right column
        prepareView(view.findViewById(R.id.item_left), getItem(position * 2), position * 2);
        prepareView(view.findViewById(R.id.item_right), getItem(position * 2 + 1), position * 2 + 1);
        return view;
    }


    public int getCount() {
        // This is the row count rounded up: 5 models give 5/2 = 2, plus 1 for the remainder, so 3
        // rows.
        int value = models.size() / 2;
        if (models.size() % 2 == 1) value++;
        return value;

    }

    /**
     * This maps a model index to its row (model 5 is in row 2), and the method below maps a row
     * back to its left-hand model (row 2 starts at model 4).
     */
    protected int tuneIndexForSelect(int index) { return index / 2; }
    protected int tuneIndexDefault(int index) { return index * 2; }
}
