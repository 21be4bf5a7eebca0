/*
 * Describes a dictionary entry with its value, original value, transcription and translate
 * variants. An entry can refer to a base entry, load its data for an EDictionaryType and track
 * whether it can be swiped or already is.
 */
package self.tutorial.english.app.interfaces;

import java.util.List;

import self.tutorial.english.app.enums.EDictionaryType;
import self.tutorial.english.app.model.dictionary.TranslateVariant;

public interface IDictionaryItem {

	String getValue();
	String getTranscription();
	List<TranslateVariant> getTranslateVariants();
	IDictionaryItem getBase();
	boolean isHead();
	void load(EDictionaryType type);
	String getAdvancedInfo();
	int getId();
	void setSwiped(boolean value);
	boolean isCanSwiped();
	boolean isSwiped();
	String getOriginalValue();

}
