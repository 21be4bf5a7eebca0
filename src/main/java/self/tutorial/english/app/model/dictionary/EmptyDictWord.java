/*
 * Stands in for a looked-up word that has no dictionary entry. It keeps only the given text,
 * reports itself as a head item that is neither swipeable, swiped nor active, has an empty
 * transcription and loads nothing. On first request it builds a translation list holding one
 * EmptyTranslateVariant linked back to this word.
 */
package self.tutorial.english.app.model.dictionary;

import java.util.ArrayList;
import java.util.List;

import self.tutorial.english.app.enums.EDictionaryType;

public class EmptyDictWord extends DictWord
{

    @Override
    public List<TranslateVariant> getTranslateVariants()
    {
        // The list is built only once. Later calls return the same list, so the placeholder
        // variant and its back-link set by setWord stay the same object.
        if (variants == null)
        {
            variants = new ArrayList<TranslateVariant>();

            EmptyTranslateVariant empty = new EmptyTranslateVariant();
            empty.setWord(this);
            variants.add(empty);
        }
        return variants;
    }

    public EmptyDictWord(String word)
    {
        text = word;
    }

    @Override
    public boolean isCanSwiped()
    {
        return false;
    }

    @Override
    public boolean isSwiped()
    {
        return false;
    }

    /**
     * An empty word has no stored details to fetch, so the dictionary type is ignored.
     */
    @Override
    public void load(EDictionaryType type)
    {
    }

    @Override
    public boolean isActive()
    {
        return false;
    }

    @Override
    public boolean isHead()
    {
        return true;
    }

    @Override
    public String getTranscription()
    {
        return "";
    }

}
