/*
 * Primitive is the abstract base for a learning item: the English text is the model name, with a
 * Russian translation, English sounds at two speeds, a Russian sound, a format string, a weight
 * and a stored check flag. The fields active, swiped, swipeMode and showEngRusForce are
 * runtime-only state, neither stored nor serialised. Bold, italic and colour are read from the
 * format string by substring search. As IConstructorItem, the item offers its Russian text as the
 * task and its name as the phrase, saves itself as its statistic, and reports fixed zero counters
 * with empty update hooks.
 */
package self.tutorial.english.app.model.general;

import com.j256.ormlite.field.DatabaseField;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

import self.tutorial.english.app.enums.ESecondLevelMode;
import self.tutorial.english.app.enums.ESpeakerSpeed;
import self.tutorial.english.app.interfaces.IConstructorItem;
import self.tutorial.english.app.model.EHModel;

public abstract class Primitive extends EHModel implements IConstructorItem{
	/**
	 * Each sound getter turns a null name into an empty string.
	 */
	@DatabaseField(columnName = "sen")
	@JsonProperty("sen")
	protected String soundEngNormal;
	@DatabaseField(columnName = "ses")
	@JsonProperty("ses")
	protected String soundEngSlow;
	@DatabaseField(columnName = "sr")
	@JsonProperty("sr")
	protected String soundRus;
		
    /**
     * Both of these columns default to an empty value, and getRus and getTextFormat also map null
     * to an empty string.
     */
    @DatabaseField(columnName = "rs", defaultValue = "")
    @JsonProperty("rs")
	protected String rus;	
    
    @DatabaseField(columnName = "tf", defaultValue = "")
    @JsonProperty("tf")
	protected String textFormat;
	@DatabaseField(columnName = "wt")
	@JsonProperty("wt")
	protected int weight;
	
	/**
	 * Stored default check state; in this class setChecked and isChecked use it for every mode.
	 */
	@DatabaseField
	protected boolean checkedDefault = false;
	
	/**
	 * isActive is false when this flag is cleared or when the item is swiped.
	 */
	@JsonIgnore
	protected boolean active = true;
	@JsonIgnore
	protected boolean swiped = false;
	
	/**
	 * Starts at 2; this class only stores and returns it.
	 */
	@JsonIgnore
	protected int swipeMode = 2;
	
	
	@JsonIgnore
	protected boolean showEngRusForce = false;
	
	/**
	 * The English text is the model name, returned as an empty string when the name is null.
	 */
	public String getEng() {
		return this.name == null ? "" : this.name;
	}	
	public boolean isEngEmpty() {
		return getEng().isEmpty();
	}
	public void setRus(String rus) {
		this.rus = rus;
	}
	public String getRus() {
		return this.rus == null ? "" : this.rus;
	}	
	public boolean isRusEmpty() {
		return getRus().isEmpty();
	}
	public void setSoundEngNormal(String soundEngNormal) {
		this.soundEngNormal = soundEngNormal;
	}
	public String getSoundEngNormal() {
		return this.soundEngNormal == null ? "" : this.soundEngNormal;
	}	
	
	public void setSoundEngSlow(String soundEngSlow) {
		this.soundEngSlow = soundEngSlow;
	}
	public String getSoundEngSlow() {
		return this.soundEngSlow == null ? "" : this.soundEngSlow;
	}
	
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public int getWeight() {
		return weight;
	}
	
	public void setCheckedDefault(boolean checkedDefault) {
		this.checkedDefault = checkedDefault;
	}	
	public boolean isCheckedDefault() {
		return this.checkedDefault; 
	}
	/**
	 * The mode argument is ignored here, so every mode shares checkedDefault.
	 */
	public void setChecked(ESecondLevelMode mode, boolean checked) {
		this.checkedDefault = checked;
	}
	
	public boolean isChecked(ESecondLevelMode mode) {
		return this.checkedDefault; 
	}
	public void setSoundRus(String soundRus) {
		this.soundRus = soundRus;
	}
	public String getSoundRus() {
		return this.soundRus == null ? "" : this.soundRus;
	}
	/**
	 * FAST gives the normal recording, SLOW the slow one and any other constant null; a null mode
	 * makes the switch throw.
	 */
	public String getSoundEng(ESpeakerSpeed mode) {
		switch (mode) {
		case FAST:
			return getSoundEngNormal();
		case SLOW:
			return getSoundEngSlow();
		}
		return null;
	}
	public void setTextFormat(String textFormat) {
		this.textFormat = textFormat;
	}
	public String getTextFormat() {
		return this.textFormat == null ? "" : this.textFormat;
	}	
	public boolean isTextFormatBold() {
		return this.getTextFormat().contains("bold");
	}	
	public boolean isTextFormatItalic() {
		return this.getTextFormat().contains("italic");
	}	
	/**
	 * Reads the 7 characters that start 6 after "color"; for example, "bold color:#FF0000" has
	 * "color" at 5, which gives substring(11, 18) = "#FF0000". Fewer than 7 characters after that
	 * point make substring throw.
	 */
	public String getTextFormatColor() {
		return !this.getTextFormat().contains("color") ? null : this.getTextFormat().substring(this.getTextFormat().indexOf("color") + 6, this.getTextFormat().indexOf("color") + 6 + 7);
	}	
	public void setActive(boolean active) {
		this.active = active;
	}
	/**
	 * Swiping overrides the active flag, so a swiped item is never active.
	 */
	public boolean isActive() {
		return active && !swiped;
	}
	
	public void setSwiped(boolean swiped) {
		this.swiped = swiped;
	}
	public boolean isSwiped() {
		return swiped;
	}
	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}
	public int getSwipeMode() {
		return swipeMode;
	}
	/**
	 * Uses DEFAULT mode, and the base version returns the English text for every mode.
	 */
	public String getSpeakerValue(){
		return getSpeakerValue(ESecondLevelMode.DEFAULT);
	}
	public String getSpeakerValue(ESecondLevelMode mode) {
		return getEng();		
	}	
	public void setShowEngRusForce(boolean showEngRusForce) {
		this.showEngRusForce = showEngRusForce;
	}
	public void toggleShowEngRusForce() {
		this.showEngRusForce = !showEngRusForce;
	}
	public boolean isShowEngRusForce() {
		return showEngRusForce;
	}
	
	
	//-----------------------Интерфейс для конструктора----------------------
	@Override
	public void saveConstructorStatistic() {
		// Saves the whole model, because this class keeps no statistic fields.
		save();
	}
	/**
	 * The task and the translation are both the Russian text, and the phrase to build is the name.
	 */
	@Override
	public String getConstructorTask() {
		return getRus();
	}
	@Override
	public String getConstructorPhrase() {
		return getName();
	}
	
	@Override
	public String getConstructorTranslate() {
		return getRus();
	}
	/**
	 * The phrase is hard when it contains a slash; for example, "go/went" is hard and "go" is not.
	 */
	@Override
	public boolean isConstructorHard() {
		return getConstructorPhrase().contains("/");
	}
	
	@Override
	public boolean isConstructorActive() {
		return isActive();
	}
	/**
	 * Fixed answers: always a first start, no keyboard, zero success and error counts, and empty
	 * advanced and word strings.
	 */
	@Override
	public boolean isConstructorFirstStart() {
		return true;
	}
	@Override
	public boolean isConstructorKeyboard() {		
		return false;
	}
	@Override
	public int getConstructorSuccess() {
		return 0;
	}
	@Override
	public int getConstructorError() {
		return 0;
	}
	@Override
	public String getConstructorAdvanced() {
		return "";
	}
	@Override
	public String getConstructorWords() {
		return "";
	}
	/**
	 * The clear and increment hooks do nothing here, which keeps the fixed zero counters
	 * consistent.
	 */
	@Override
	public void clearConstructorStatisticAll() {
	}
	@Override
	public void clearConstructorStatisticLast() {
	}	
	@Override
	public void incConstructorStatisticAllError() {
	}
	@Override
	public void incConstructorStatisticLastError() {
	}
	@Override
	public void incConstructorStatisticAllSuccess() {
	}
	@Override
	public void incConstructorStatisticLastSuccess() {
	}
	@Override
	public void incConstructorError() {
	}	
	@Override
	public void incConstructorSuccess() {
	}	
}
