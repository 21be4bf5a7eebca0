/*
 * Supplies the content an IAudioObserver plays: a FrontEnd, the list of items to speak, a mode,
 * and a selection that can be set by item or by index. An audio observer registers here to be told
 * when the source is ready, optionally running the player. Bulk check helpers can check, uncheck
 * or query checked items.
 */
package self.tutorial.english.app.interfaces;

import java.util.List;

import self.tutorial.english.app.enums.ESecondLevelMode;
import self.tutorial.english.app.model.general.FrontEnd;
import self.tutorial.english.app.model.general.Primitive;

public interface IAudioSourceCallback extends ISpeakerCallback {

	void prepare();
	FrontEnd getFrontEnd();
	List<? extends Primitive> getSpeakerSource();
	ESecondLevelMode getMode();
	void select(Primitive item, boolean needSmoothScroll);
	void select(int index, boolean needSmoothScroll);
	void unselect();
	Primitive getSelected();
	/**
	 * The position within getSpeakerSource is reported separately from getSelectedIndex, so the
	 * two need not be interchangeable.
	 */
	int getSelectedIndexInSpeakerSource();
	int getSelectedIndex();
	void registerReadyObserver(IAudioObserver audioObserver, boolean runPlayer);
	void unregisterReadyObserver();
	boolean rusFilesExists();
	void uncheckAll();
	void checkAll();
	boolean isCheckedPresent();

}
