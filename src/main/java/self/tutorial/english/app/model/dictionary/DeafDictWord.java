/*
 * A word whose getTranslateVariants returns a new empty list on every call, without querying
 * anything.
 */
package self.tutorial.english.app.model.dictionary;

import java.util.ArrayList;
import java.util.List;

public class DeafDictWord extends EmptyDictWord {

    public DeafDictWord(String text) {
        super(text);
    }

    @Override
    public List<TranslateVariant> getTranslateVariants() {
        return new ArrayList<>();
    }
}
