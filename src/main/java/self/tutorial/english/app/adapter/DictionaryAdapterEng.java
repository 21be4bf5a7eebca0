/*
 * Binds the English column of a two-column dictionary list and keeps its own check state under the
 * ENG mode. Rows may carry no word; those rows keep their place but hide both the text and its
 * check box.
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

public class DictionaryAdapterEng extends DictionaryAdapterTwoColumns{

    public DictionaryAdapterEng(ListView parent, View loader, Dictionary frontend,
                                IListObserver observer) {
        super(parent, loader, frontend, observer);
        itemResourceId = R.layout.frontend_dictionary_word_item_eng;
        mode = ESecondLevelMode.ENG;
        // Models and speaker source are rebuilt only after mode and the id suffix are set, so
        // anything these two methods read from them sees the English values.
        lastSelectedIdAddon = lastSelectedIdAddon + "eng";
        prepareModels();
        prepareSpeakerSource();
    }

    @Override
    protected void prepareView(View rowView, Primitive model, int position) {
        super.prepareView(rowView, model, position);

        Word word = (Word)model;

        // INVISIBLE rather than GONE keeps an empty slot the same size as a row that holds a word.
        if (word == null){
            View item = rowView.findViewById(R.id.item_general_value);
            item.setVisibility(View.INVISIBLE);
            rowView.findViewById(R.id.item_check).setVisibility(View.INVISIBLE);
        } else {
            View item = rowView.findViewById(R.id.item_general_value);
            item.setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.item_check).setVisibility(View.VISIBLE);
            TextView value = (TextView)rowView.findViewById(R.id.item_general_value);

            value.setText(word.getEng());
            value.setTag("source");
        }
    }

    @Override
    protected void checkItem(Primitive model, boolean checked) {
        // Stores the check under the ENG mode rather than the default flag used by the ALL view.
        model.setChecked(mode, checked);
        super.checkItem(model, checked);
    }

}
