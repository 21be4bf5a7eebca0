/*
 * Describes a phrase-building exercise item with its phrase, translation, task, word list and
 * flags. Error and success counts increment per item. Separate "last" and "all" statistics can
 * each be cleared and incremented, then persisted through saveConstructorStatistic.
 */
package self.tutorial.english.app.interfaces;

public interface IConstructorItem {

	String getConstructorPhrase();
	String getConstructorTranslate();
	String getConstructorTask();
	boolean isConstructorHard();
	boolean isConstructorKeyboard();
	String getConstructorAdvanced();
	boolean isConstructorFirstStart();
	boolean isConstructorActive();
	String getConstructorWords();
	int getConstructorError();
	int getConstructorSuccess();
	void incConstructorError();
	void incConstructorSuccess();
	void clearConstructorStatisticLast();
	void clearConstructorStatisticAll();
	void saveConstructorStatistic();
	void incConstructorStatisticLastError();
	void incConstructorStatisticAllError();
	void incConstructorStatisticLastSuccess();
	void incConstructorStatisticAllSuccess();
	
}
