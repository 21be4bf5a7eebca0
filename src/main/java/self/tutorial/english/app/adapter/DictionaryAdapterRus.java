/*
 * Shows dictionary words two per row with only their Russian text, and records check marks under
 * the Russian second-level mode; the layout, mode and selection-id suffix are fixed in the
 * constructor before models and speaker data are prepared.
 */
package self.tutorial.english.app.adapter;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.ESecondLevelMode;
import self.tutorial.english.app.interfaces.IListObserver;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.general.frontend.Dictionary;
import self.tutorial.english.app.model.general.primitive.Word;

public class DictionaryAdapterRus extends DictionaryAdapterTwoColumns {
    public DictionaryAdapterRus(ListView listView, View viewEmpty, Dictionary frontend, IListObserver listObserver) {
        super(listView, viewEmpty, frontend, listObserver);
        // These fields are assigned before the two prepare calls, so anything those calls read
        // already holds the Russian layout, mode and suffix.
        itemResourceId = R.layout.frontend_dictionary_word_item_rus;
        mode = ESecondLevelMode.RUS;
        lastSelectedIdAddon += "rus";
        prepareModels();
        prepareSpeakerSource();
    }

    @Override
    protected void prepareView(View viewContainer, final Primitive _model, final int position) {
        super.prepareView(viewContainer, _model, position);
        final Word model = (Word)_model;

        // A null model leaves the cell blank: for example the right cell of the last row when
        // there are 5 words and row 2 asks for index 5. Both views are hidden and nothing else is
        // filled in.
        if(model != null) {
            viewContainer.findViewById(R.id.item_general_value).setVisibility(View.VISIBLE);
            viewContainer.findViewById(R.id.item_check).setVisibility(View.VISIBLE);
        } else {
            viewContainer.findViewById(R.id.item_general_value).setVisibility(View.INVISIBLE);
            viewContainer.findViewById(R.id.item_check).setVisibility(View.INVISIBLE);
            return;
        }

        final TextView textViewEnglish = (TextView) viewContainer.findViewById(R.id.item_general_value);
        // The tag carries the word itself, so code reading the view later can get the model back
        // without a position lookup.
        textViewEnglish.setTag(model);
        textViewEnglish.setText(model.getRus());

    }

    @Override
    protected void checkItem(Primitive model, boolean checked) {
        // The Russian-mode flag is set before the shared check handling runs.
        model.setChecked(mode, checked);
        super.checkItem(model, checked);
    }
}
