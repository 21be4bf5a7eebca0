/*
 * Persists a word dictionary in table "dict" as a list frontend, with flags for general, ignored,
 * simple, constructor-enabled and user-owned dictionaries, each mapped to a short column and JSON
 * key. Training mode is stored but kept out of JSON, and toggling it changes which languages the
 * parent shows. initSecondLevelTabs and resolveSecondLevelTabIndex together describe three
 * second-level tabs (all, English and Russian) with index offsets 0, 1 and 2. Updates keep the
 * stored training mode, and deletion also removes the Word details attached to this dictionary.
 */
package self.tutorial.english.app.model.general.frontend;

import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.ESecondLevelMode;
import self.tutorial.english.app.model.general.primitive.Word;
import self.tutorial.english.app.model.transaction.Transaction;
import self.tutorial.english.app.reflection.HierarchyAnnotation;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.DatabaseService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.viewmodel.fragment.FragmentDictionaryAll;
import self.tutorial.english.app.viewmodel.fragment.FragmentDictionaryEng;
import self.tutorial.english.app.viewmodel.fragment.FragmentDictionaryRus;

@DatabaseTable(tableName = "dict")
@HierarchyAnnotation(fragments = {FragmentDictionaryAll.class, FragmentDictionaryEng.class, FragmentDictionaryRus.class}, type = "dictionaries")
public class Dictionary extends ListFrontend {

    @DatabaseField(columnName = "gd")
    @JsonProperty("gd")
    protected boolean general = false;

    @DatabaseField(columnName = "ig")
    @JsonProperty("ig")
    protected boolean ignore = false;

    // возможность создания простого словаря
    @DatabaseField(columnName = "sd")
    @JsonProperty("sd")
    protected boolean canSimple = false;

    // возможность перехода в режим конструктора
    @DatabaseField(columnName = "ec")
    @JsonProperty("ec")
    protected boolean constructorEnable = false;

    @DatabaseField(columnName = "ud")
    @JsonProperty("ud")
    protected boolean myDictionary = false;

    @DatabaseField(columnName = "hit")
    @JsonProperty("hit")
    protected boolean hideInvisibleText;

    // Column default is false; the flag is excluded from JSON, so it is not carried in serialized
    // data.
    @DatabaseField(defaultValue = "false")
    @JsonIgnore
    protected boolean trainingMode = false;

    public boolean isGeneral() {
        return general;
    }

    public void setGeneral(boolean general) {
        this.general = general;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    public boolean isCanSimple() {
        return canSimple;
    }

    public void setCanSimple(boolean canSimple) {
        this.canSimple = canSimple;
    }

    public boolean isConstructorEnable() {
        return constructorEnable;
    }

    public void setConstructorEnable(boolean constructorEnable) {
        this.constructorEnable = constructorEnable;
    }

    public boolean isMyDictionary() {
        return myDictionary;
    }

    public void setMyDictionary(boolean myDictionary) {
        this.myDictionary = myDictionary;
    }

    public void setHideInvisibleText(boolean hideInvisibleText) {
        this.hideInvisibleText = hideInvisibleText;
    }

    public boolean isHideInvisibleText() {
        return hideInvisibleText;
    }

    public void setTrainingMode(boolean trainingMode) {
        this.trainingMode = trainingMode;
    }

    public boolean isTrainingMode() {
        return trainingMode;
    }

    // Flips the flag first, then sets visibility on the parent: on hides English and shows
    // Russian, off shows both; Russian stays visible either way.
    public void changeTrainingMode() {
        setTrainingMode(!trainingMode);

        if (trainingMode) {
            getParent().setEngVisible(false);
            getParent().setRusVisible(true);
        }
        else {
            getParent().setEngVisible(true);
            getParent().setRusVisible(true);
        }
    }

    // Returns the inherited flag unchanged; DictionarySimple overrides this to force false.
    @Override
    public boolean isSecondLevelVisible() {
        return secondLevelVisible;
    }

    // The three second-level views are reused, so each call resets color, selection, listener,
    // label and ESecondLevelMode tag on all of them before marking one as selected.
    @Override
    protected void initSecondLevelTabs(View view, int selectedViewId) {
        TextView tabAll = (TextView) view.findViewById(R.id.content_second_level_1);
        TextView tabEng = (TextView) view.findViewById(R.id.content_second_level_2);
        TextView tabRus = (TextView) view.findViewById(R.id.content_second_level_3);

        tabAll.setTextColor(ContextService.get().getResources().getColor(R.color.text_color_accent_primary));
        tabEng.setTextColor(ContextService.get().getResources().getColor(R.color.text_color_accent_primary));
        tabRus.setTextColor(ContextService.get().getResources().getColor(R.color.text_color_accent_primary));

        tabAll.setSelected(false);
        tabEng.setSelected(false);
        tabRus.setSelected(false);

        tabAll.setOnClickListener(ViewerService.get().getSecondLevelTabClickListener());
        tabEng.setOnClickListener(ViewerService.get().getSecondLevelTabClickListener());
        tabRus.setOnClickListener(ViewerService.get().getSecondLevelTabClickListener());

        tabAll.setText(ContextService.get().getResources().getString(R.string.second_level_all));
        tabEng.setText(ContextService.get().getResources().getString(R.string.second_level_eng));
        tabRus.setText(ContextService.get().getResources().getString(R.string.second_level_rus));

        tabAll.setTag(ESecondLevelMode.ALL);
        tabEng.setTag(ESecondLevelMode.ENG);
        tabRus.setTag(ESecondLevelMode.RUS);

        // selectedViewId must name a view in this layout, since findViewById returns null
        // otherwise.
        view.findViewById(selectedViewId).setSelected(true);
    }

    @Override
    public int resolveSecondLevelTabIndex(int index, ESecondLevelMode mode) {
        // Shifts the index by the tab position before the base class resolves it: ALL adds 0, ENG
        // 1, RUS 2; e.g. index 3 with RUS reaches the base method as 5. Other modes pass through
        // unchanged.
        switch (mode) {
            case ENG:
                index = index + 1;
                break;
            case RUS:
                index = index + 2;
                break;
        }

        return super.resolveSecondLevelTabIndex(index, mode);
    }

    @Override
    public void invalidate() {
        // Empties the list and drops the reference, so getModels returns null until a new list is
        // set.
        models.clear();
        models = null;
    }

    @Override
    protected boolean updateSpecial(Transaction transaction) {
        try {
            Dao dao = DatabaseService.get().resolveDao(this.getClass());
            // Reads the saved row so its training mode replaces the in-memory one before this
            // object is written.
            Dictionary dictionary = (Dictionary) dao.queryForId(id);

            setTrainingMode(dictionary.isTrainingMode());

            setModifyDate(transaction.getTimestamp());
            dao.update(this);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean delete() {
        // The base delete result is ignored; the return value reports only whether the Word
        // details were removed.
        super.delete();
        return ContentService.get().deleteDetails(this, Word.class);
    }

}
