/*
 * Translation variant row of the translation_variants table, tied to its translation by
 * translation_id, that also acts as a dictionary item. Its text supplies both the value and the
 * original value. It is swipeable, keeps its swiped flag only in memory, has no transcription,
 * advanced info or variants of its own, and is never a head item. Synonyms are fetched through
 * ContentService and loaded on first request, and the owning DictWord given to setWord is returned
 * as its base.
 */
package self.tutorial.english.app.model.dictionary;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import self.tutorial.english.app.enums.EDictionaryType;
import self.tutorial.english.app.interfaces.IDictionaryItem;
import self.tutorial.english.app.service.ContentService;

@DatabaseTable(tableName = "translation_variants")
public class TranslateVariant extends DictWordDetailElement implements IDictionaryItem
{

    @DatabaseField
    protected String text;

    @DatabaseField(columnName = "translation_id")
    protected int translationId;

    /**
     * Not a column, so it starts false for each object read from the database.
     */
    protected boolean swiped;

    protected List<Synonym> synonyms;

    public TranslateVariant()
    {
    }

    /**
     * Gets the value of text
     *
     * @return the value of text
     */
    public String getText()
    {
        return this.text;
    }

    /**
     * Sets the value of text
     *
     * @param argText Value to assign to this.text
     */
    public void setText(String argText)
    {
        this.text = argText;
    }

    public int getTranslationId()
    {
        return translationId;
    }

    public void setTranslationId(int translationId)
    {
        this.translationId = translationId;
    }

    public List<Synonym> getSynonyms(EDictionaryType type)
    {
        if (synonyms == null)
        {
            // A null result is not cached, so the query repeats on the next call. Any returned
            // list is kept, whatever type is passed later.
            synonyms = ContentService.get().getSynonyms(type, this);

            if (synonyms != null)
            {
                for (Synonym item : synonyms)
                {
                    item.load(type);
                }
            }
        }
        return synonyms;
    }

    public void setSynonyms(List<Synonym> synonyms)
    {
        this.synonyms = synonyms;
    }

    @Override
    public boolean isSwiped()
    {
        return swiped;
    }

    @Override
    public void setSwiped(boolean swiped)
    {
        this.swiped = swiped;
    }

    @Override
    public String getValue()
    {
        return getText();
    }

    @Override
    public String getAdvancedInfo()
    {
        return null;
    }

    @Override
    public String getOriginalValue()
    {
        return getText();
    }

    @Override
    public boolean isCanSwiped()
    {
        return true;
    }

    @Override
    public List<TranslateVariant> getTranslateVariants()
    {
        // A new empty list is returned on each call, so adding to it does not change this variant.
        return new ArrayList<TranslateVariant>();
    }

    @Override
    public String getTranscription()
    {
        return "";
    }

    @Override
    public boolean isHead()
    {
        return false;
    }

    /**
     * Back-link to the owning word. It is not a column, so it stays null until setWord is called,
     * and getBase returns null until then.
     */
    protected DictWord word;

    public DictWord getWord()
    {
        return word;
    }

    public void setWord(DictWord word)
    {
        this.word = word;
    }

    /**
     * Synonyms are not fetched here; they are read only when getSynonyms is called.
     */
    @Override
    public void load(EDictionaryType type)
    {
    }


    @Override
    public IDictionaryItem getBase()
    {
        return getWord();
    }

}
