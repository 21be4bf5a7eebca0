/*
 * Binds a dictionary row showing the English word, its two alternative forms, the Russian
 * translation and the transcription. Each field's visibility comes from the parent's
 * language-visibility flags, and the selected row is revealed when translation is shown. Hidden
 * main texts either keep their space or collapse, according to the dictionary's flag. In training
 * mode with the constructor enabled, the Russian field also gets a touch listener bound to the row
 * model.
 */
package self.tutorial.english.app.adapter;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.ESecondLevelMode;
import self.tutorial.english.app.interfaces.IListObserver;
import self.tutorial.english.app.listener.DictionaryRusTouchListener;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.general.frontend.Dictionary;
import self.tutorial.english.app.model.general.primitive.Word;
import self.tutorial.english.app.service.MediaService;

public class DictionaryAdapterAll extends DictionaryAdapter {

    public DictionaryAdapterAll(ListView parent, View loader, Dictionary frontend, IListObserver observer) {
        super(parent, loader, frontend, observer);
        itemResourceId = R.layout.frontend_dictionary_word_item_all;
        // Used by the inherited saveUnchecked to pick which check state is cleared.
        mode = ESecondLevelMode.ALL;
    }

    @Override
    protected void prepareView(View rowView, Primitive model, int position) {
        super.prepareView(rowView, model, position);

        Word word = (Word)model;
        Dictionary dictionary = (Dictionary) frontend;

        TextView value = (TextView)rowView.findViewById(R.id.item_general_value);
        TextView eng2 = (TextView)rowView.findViewById(R.id.item_eng2);
        TextView eng3 = (TextView)rowView.findViewById(R.id.item_eng3);
        TextView rus = (TextView)rowView.findViewById(R.id.item_rus);
        TextView trans = (TextView)rowView.findViewById(R.id.item_trans);

        value.setText(word.getEng());
        eng2.setText(word.getEng2());
        eng3.setText(word.getEng3());
        rus.setText(word.getRus());
        trans.setText(word.getTranscription());

        // && binds tighter than ||, so the text shows when English is globally visible, or when
        // translation is shown and this row is the selected one. Example: with English hidden,
        // translation shown and a different row selected, the text is hidden. It becomes GONE if
        // the dictionary hides invisible text, otherwise INVISIBLE, which keeps its space.
        value.setVisibility( (frontend.getParent().isEngVisible()
                || MediaService.get().isTranslateVisible()&& model.equals(selected) )
                ? View.VISIBLE : dictionary.isHideInvisibleText()? View.GONE: View.INVISIBLE);
        rus.setVisibility( (frontend.getParent().isRusVisible()
                || MediaService.get().isTranslateVisible()&& model.equals(selected))
                ? View.VISIBLE : dictionary.isHideInvisibleText()? View.GONE: View.INVISIBLE);
        // Alternative forms follow the transcription: shown when non-empty and either English is
        // visible or translation is shown for the selected row.
        eng2.setVisibility(word.getEng2().isEmpty() || (!frontend.getParent().isEngVisible()
                && !(MediaService.get().isTranslateVisible()&& model.equals(selected))) ? View.GONE : View.VISIBLE);
        eng3.setVisibility(word.getEng3().isEmpty() || (!frontend.getParent().isEngVisible()
                && !(MediaService.get().isTranslateVisible()&& model.equals(selected))) ? View.GONE : View.VISIBLE);
        trans.setVisibility(word.getTranscription().isEmpty() || (!frontend.getParent().isEngVisible()
                && !(MediaService.get().isTranslateVisible()&& model.equals(selected))) ? View.GONE : View.VISIBLE);

        value.setTag("source");
        eng2.setTag("source");
        eng3.setTag("source");

        // Recycled row views may still carry the training listener from an earlier binding, so the
        // else branch clears the tag and the listener explicitly.
        if (((Dictionary)frontend).isConstructorEnable() && ((Dictionary)frontend).isTrainingMode()) {
            rus.setTag("source");
            rus.setOnTouchListener(new DictionaryRusTouchListener(this, model));
        }else{
            rus.setTag(null);
            rus.setOnTouchListener(null);
        }
    }

    @Override
    protected void checkItem(Primitive model, boolean checked) {
        // Sets the default check flag before the base adapter handles the check.
        model.setCheckedDefault(checked);
        super.checkItem(model, checked);
    }

}
