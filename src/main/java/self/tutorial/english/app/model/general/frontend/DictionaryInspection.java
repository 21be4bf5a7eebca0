/*
 * Shares the "dict" table with Dictionary but views a dictionary by word state, holding three
 * lists: known words (0), words being learned (1) and all words (2, the inherited models list).
 * mode picks which list getWords returns and which fragments are shown. The lists are filled per
 * state from ContentService and refreshed before tabs are drawn and before shuffling. The second
 * level is always visible, with dictionary, learn and know tabs showing word counts.
 */
package self.tutorial.english.app.model.general.frontend;

import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.ESecondLevelMode;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.transaction.Transaction;
import self.tutorial.english.app.reflection.HierarchyAnnotation;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.viewmodel.fragment.FragmentDictionaryInspection;
import self.tutorial.english.app.viewmodel.fragment.FragmentDictionaryInspectionKnow;
import self.tutorial.english.app.viewmodel.fragment.FragmentDictionaryInspectionLearn;
import self.tutorial.english.app.viewmodel.fragment.FragmentDictionaryInspectionLearnAll;
import self.tutorial.english.app.viewmodel.fragment.FragmentDictionaryInspectionLearnEng;
import self.tutorial.english.app.viewmodel.fragment.FragmentDictionaryInspectionLearnRus;

@DatabaseTable(tableName = "dict")
@HierarchyAnnotation(fragments = {FragmentDictionaryInspection.class, FragmentDictionaryInspectionLearn.class, FragmentDictionaryInspectionKnow.class}
        , type = "dictionaries_inspection")
public class DictionaryInspection extends Dictionary {

    // State reloaded after a list is cleared and the initial mode; 2 is the all-words list.
    public static final int defaultMode = 2;
    protected List wordsKnow;
    protected List wordsLearn;
    protected int mode = defaultMode; // 0 - знаю, 1 - учу, 2 - все

    // Stores a list under the given state; a state outside 0 to 2 changes nothing.
    public void setWords(List words, int state) {
        switch (state) {
            case 0: wordsKnow = words;
                break;
            case 1: wordsLearn = words;
                break;
            case 2: models = words;
        }
    }

    // Custom deletion is allowed when ContentService finds a source for this dictionary or the
    // dictionary is marked as the user's own.
    public boolean canCustomDeleteWords() {
        return ContentService.get().getSourceByDictionary(this) != null || isMyDictionary();
    }

    // Order matters: ContentService is asked to move the words of this state to defaultMode, the
    // local list for the state is emptied, then the all-words list is reloaded to reflect the
    // change. For state 2 the reload replaces the empty list just set.
    public void clearWords(int state) {
        ContentService.get().changeWordsMode(this, state, defaultMode);
        setWords(new ArrayList(), state);

        setWords(ContentService.get().getWords(this, defaultMode), defaultMode);
    }

    public void updateWords() {
        updateWords(0);
        updateWords(1);
        updateWords(2);
    }

    // Reloads all three lists, shuffles the chosen one in place and saves each word with its new
    // position as weight; e.g. three words get weights 0, 1 and 2 in shuffled order. A state
    // outside 0 to 2 shuffles the all-words list.
    public void randomWords(int state) {
        updateWords();

        List<Primitive> list = getWords(state);

        Collections.shuffle(list);

        int weight = 0;

        for (Primitive model : list) {
            model.setWeight(weight++);
            model.save();
        }
    }

    public void updateWords(int state) {
        setWords(ContentService.get().getWords(this, state), state);
    }

    // Unknown modes fall back to the all-words list, as in getWords(int).
    public List getWords() {
        switch (mode) {
            case 0: return wordsKnow;
            case 1: return wordsLearn;
            case 2: return models;
        }

        return models;
    }

    public List<Primitive> getWords(int state) {
        switch (state) {
            case 0: return wordsKnow;
            case 1: return wordsLearn;
            case 2: return models;
        }

        return models;
    }

    // Only the list for the new mode is reloaded.
    public void setMode(int mode) {
        this.mode = mode;
        updateWords(mode);
    }

    public int getMode() {
        return mode;
    }

    @Override
    public Class[] getFragmentClasses() {
        // In learn mode the learn-specific fragments replace the annotated ones.
        if (mode == 1)
            return new Class[] { FragmentDictionaryInspectionLearnAll.class, FragmentDictionaryInspectionLearnEng.class, FragmentDictionaryInspectionLearnRus.class };
        else
            return super.getFragmentClasses();
    }

    @Override
    protected void initSecondLevelTabs(View view, int selectedViewId) {
        // Reloads all lists first so the counts in the tab labels are current.
        updateWords();

        TextView tabDictionary = (TextView) view.findViewById(R.id.content_second_level_1);
        TextView tabLearn = (TextView) view.findViewById(R.id.content_second_level_2);
        TextView tabKnow = (TextView) view.findViewById(R.id.content_second_level_3);

        tabDictionary.setTextColor(ContextService.get().getResources().getColor(R.color.dragged_dictionary));
        tabLearn.setTextColor(ContextService.get().getResources().getColor(R.color.dragged_learn));
        tabKnow.setTextColor(ContextService.get().getResources().getColor(R.color.dragged_know));

        tabDictionary.setSelected(false);
        tabLearn.setSelected(false);
        tabKnow.setSelected(false);

        tabDictionary.setOnClickListener(ViewerService.get().getSecondLevelTabClickListener());
        tabLearn.setOnClickListener(ViewerService.get().getSecondLevelTabClickListener());
        tabKnow.setOnClickListener(ViewerService.get().getSecondLevelTabClickListener());

        // Each label string has a COUNT placeholder replaced by the size of the matching list; tab
        // order is all words, learn, know, i.e. states 2, 1, 0.
        tabDictionary.setText(ContextService.get().getResources().getString(R.string.second_level_dictionary).replace("COUNT", String.valueOf(getWords(2).size())));
        tabLearn.setText(ContextService.get().getResources().getString(R.string.second_level_learn).replace("COUNT", String.valueOf(getWords(1).size())));
        tabKnow.setText(ContextService.get().getResources().getString(R.string.second_level_know).replace("COUNT", String.valueOf(getWords(0).size())));

        tabDictionary.setTag(ESecondLevelMode.DICTIONARY);
        tabLearn.setTag(ESecondLevelMode.LEARN);
        tabKnow.setTag(ESecondLevelMode.KNOW);

        view.findViewById(selectedViewId).setSelected(true);
    }

    @Override
    public boolean isSecondLevelVisible() {
        return true;
    }

    @Override
    public int resolveSecondLevelTabIndex(int index, ESecondLevelMode mode) {
        // DICTIONARY keeps the index, LEARN adds 1, KNOW adds 2; e.g. index 0 with KNOW reaches
        // the base method as 2.
        switch (mode) {
            case LEARN:
                index = index + 1;
                break;
            case KNOW:
                index = index + 2;
                break;
        }

        return super.resolveSecondLevelTabIndex(index, mode);
    }

    // Delegates directly to the base insert.
    @Override
    public boolean insert(Transaction transaction) {
        return super.insert(transaction);
    }

    @Override
    public String getHelp() {
        return "";
    }

    @Override
    public String getTypeName() {
        return "Словарь проверки слов";
    }
}
