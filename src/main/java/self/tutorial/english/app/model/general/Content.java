/*
 * A content record is stored through ORMLite and exchanged as JSON under short keys. It holds
 * panel flags, a sound name, video names, text and the id of another Content used as a description
 * dictionary. The checks for sound and video files ask FileSystemService. The frontend and the
 * dictionary are resolved through ContentService. Fields marked JsonIgnore but persisted are local
 * settings, and updateSpecial reloads them from the stored row before writing, so incoming data
 * cannot replace them. The frontend, the subject and the tab view have no DatabaseField and exist
 * only in memory.
 */
package self.tutorial.english.app.model.general;

import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

import self.tutorial.english.app.model.EHModel;
import self.tutorial.english.app.model.transaction.Transaction;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.DatabaseService;
import self.tutorial.english.app.service.FileSystemService;

@DatabaseTable(tableName = "cont")
public class Content extends EHModel{
	@DatabaseField(columnName = "tp")
	@JsonProperty("tp")
	protected String type;

	/**
	 * These four panel flags start true both for new objects and, through the column default, for
	 * rows that lack a value; changeCheckVisible and changeSpeakerVisible flip two of them in
	 * memory without saving.
	 */
	@DatabaseField(columnName = "mv", defaultValue = "true")
	@JsonProperty("mv")
	protected boolean menuVisible = true;
	@DatabaseField(columnName = "cv", defaultValue = "true")
	@JsonProperty("cv")
	protected boolean checkVisible = true;
	@DatabaseField(columnName = "sv", defaultValue = "true")
	@JsonProperty("sv")
	protected boolean speakerVisible = true;
	@DatabaseField(columnName = "pv", defaultValue = "true")
	@JsonProperty("pv")
	protected boolean playerVisible = true;

	/**
	 * getSound turns a null name into an empty string, and isSoundPresent treats that empty string
	 * as no sound.
	 */
	@DatabaseField(columnName = "sa")
	@JsonProperty("sa")
	protected String sound;
	@DatabaseField(columnName = "sc")
	@JsonProperty("sc")
	protected boolean soundChange;
	@DatabaseField(columnName = "sas")
	@JsonProperty("sas")
	protected int soundSize;
	@DatabaseField(columnName = "tsh")
	@JsonProperty("tsh")
	protected int timeshift;

	@DatabaseField(columnName = "iv")
	@JsonProperty("iv")
	protected String video;
	/**
	 * Unlike soundSize this size is a long, and its column defaults to 0.
	 */
	@DatabaseField(columnName = "vs", defaultValue = "0")
	@JsonProperty("vs")
	protected long videoSize;

	/**
	 * Persisted but never serialised, so it lives only locally; isChangeVideo compares it with
	 * video to tell that the video name changed while the old file is still on disk.
	 */
	@DatabaseField
	@JsonIgnore
	protected String oldVideo;
	/**
	 * Also local only; when it is non-empty it takes priority over video in getRealVideoFilePath
	 * and makes isVideoCustom true.
	 */
	@DatabaseField
	@JsonIgnore
	protected String customVideo;
	
	@DatabaseField(columnName = "it")
	@JsonProperty("it")
	protected String text = null;
	@DatabaseField(columnName = "if")
	@JsonProperty("if")
	protected boolean fixText = false;
	
	/**
	 * Id of another Content that serves as description dictionary; 0 or any negative value means
	 * none, as isFilledDescDictionary tests.
	 */
	@DatabaseField(columnName = "src")
	@JsonProperty("src")
	protected int descDictionaryId;
	
	/**
	 * These view preferences are stored in the database but ignored by JSON, and updateSpecial
	 * copies them from the stored row so an incoming update keeps them.
	 */
	@DatabaseField(defaultValue = "true")
	@JsonIgnore
	protected boolean engVisible = true;
	@DatabaseField(defaultValue = "false")
	@JsonIgnore
	protected boolean rusVisible = false;
	@DatabaseField(defaultValue = "false")
	@JsonIgnore
	protected boolean textVisible = false;
	@DatabaseField(defaultValue = "false")
	@JsonIgnore
	protected boolean showOnlyChecked = false;

	/**
	 * Filled lazily by getFrontend or set directly, as MenuContent.create does.
	 */
	@JsonIgnore
	protected FrontEnd frontend;	
	@JsonIgnore
	protected Subject subject;
	
	/**
	 * Declared as View, but the setter only accepts a TextView and updateFirstLevelTabView casts
	 * back to TextView.
	 */
	@JsonIgnore
	protected View firstLevelTabView;
	
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public boolean isMenuVisible() {
		return menuVisible;
	}
	public void setMenuVisible(boolean menuVisible) {
		this.menuVisible = menuVisible;
	}
	public void changeCheckVisible() {
		checkVisible = !checkVisible;
	}
	public boolean isCheckVisible() {
		return checkVisible;
	}	
	public void setCheckVisible(boolean checkVisible) {
		this.checkVisible = checkVisible;
	}
	
	public void changeSpeakerVisible() {
		speakerVisible = !speakerVisible;
	}
	public boolean isSpeakerVisible() {
		return speakerVisible;
	}
	public void setSpeakerVisible(boolean speakerVisible) {
		this.speakerVisible = speakerVisible;
	}
	public boolean isPlayerVisible() {
		return playerVisible;
	}
	public void setPlayerVisible(boolean playerVisible) {
		this.playerVisible = playerVisible;
	}	
	public String getSound() {
		return sound == null ? "" : sound;
	}
	public void setSound(String sound) {
		this.sound = sound;
	}	
	public boolean isSoundPresent() {
		return getSound() != null && !getSound().isEmpty();
	}
	/**
	 * True only when the sound name is non-empty and FileSystemService returns a file for it.
	 */
	public boolean isSoundDownloaded() {
		return isSoundPresent() && FileSystemService.get().isSoundFileExists(getSound()) != null;
	}
	
	/**
	 * Looks for a rus entry under the located sound file and needs list() on it to return at least
	 * one name; for example, a rus folder holding one file gives true and an empty one gives
	 * false.
	 */
	public boolean isSoundRusDownloaded() {
		if(isSoundPresent()) {
			File file = FileSystemService.get().isSoundFileExists(getSound());
			if(file != null) {
				file = FileSystemService.get().isFileExists(file, "rus");
				if(file != null && file.list().length > 0)
					return true;
			}
		}
		return false;
	}
	public boolean isSoundChange() {
		return soundChange;
	}
	public void setSoundChange(boolean soundChange) {
		this.soundChange = soundChange;
	}	
	public int getSoundSize() {
		return soundSize;
	}
	public void setSoundSize(int soundSize) {
		this.soundSize = soundSize;
	}
	public int getTimeshift() {
		return timeshift;
	}
	public void setTimeshift(int timeshift) {
		this.timeshift = timeshift;
	}
	public void setFrontend(FrontEnd frontend) {
		this.frontend = frontend;
	}
	/**
	 * Asks ContentService on the first call and caches the answer; a null answer is not cached, so
	 * the service is asked again on the next call.
	 */
	public FrontEnd getFrontend() {
		if(frontend == null)
			setFrontend(ContentService.get().getFrontend(this));	
		
		return frontend;
	}
	
	public void setSubject(Subject subject) {
		this.subject = subject;
	}
	public Subject getSubject() {
		return subject;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public String getVideo() {
		return video == null ? "" : video;
	}	
	/**
	 * A non-empty custom video wins; for example, custom "" with video "a.mp4" gives "a.mp4",
	 * while custom "my.mp4" gives "my.mp4".
	 */
	public String getRealVideoFilePath() {
		return getCustomVideo() != null && !getCustomVideo().isEmpty() ? getCustomVideo() : getVideo();
	}	
	public String getOldVideo() {
		return oldVideo == null ? "" : oldVideo;
	}
	public void setOldVideo(String oldVideo) {
		this.oldVideo = oldVideo;
	}
	/**
	 * True only when the old video file is still on disk, no custom video is set, the video is not
	 * a YouTube link and the old and current names differ; for example, old "v1" on disk with
	 * video "v2" gives true.
	 */
	public boolean isChangeVideo() {
		return isOldVideoDownloaded() && !isVideoCustom() && !isVideoFromYoutube() && !getOldVideo().equals(getVideo());
	}
	/**
	 * Counts as present when either the catalogue video name or the custom video name is
	 * non-empty.
	 */
	public boolean isVideoPresent() {
		return (getVideo() != null && !getVideo().isEmpty()) || (getCustomVideo() != null && !getCustomVideo().isEmpty());
	}
	public boolean isOldVideoPresent() {
		return getOldVideo() != null && !getOldVideo().isEmpty();
	}
	public String getCustomVideo() {
		return customVideo == null ? "" : customVideo;
	}
	public void setCustomVideo(String customVideo) {
		this.customVideo = customVideo;
	}
	/**
	 * Counts as downloaded when a local file exists for the video or the custom video, or when the
	 * video is a YouTube link, which needs no local file.
	 */
	public boolean isVideoDownloaded() {
		return isVideoPresent() && (FileSystemService.get().isVideoFileExists(getVideo()) != null || FileSystemService.get().isVideoFileExists(getCustomVideo()) != null || isVideoFromYoutube());
	}
	public boolean isOldVideoDownloaded() {
		return isOldVideoPresent() && FileSystemService.get().isVideoFileExists(getOldVideo()) != null;
	}
	/**
	 * A plain substring test, so any video name containing "youtube" counts.
	 */
	public boolean isVideoFromYoutube() {
		return isVideoPresent() && getVideo() != null && getVideo().contains("youtube");
	}
	public boolean isOldVideoFromYoutube() {
		return getOldVideo() != null && getOldVideo().contains("youtube");
	}
	public boolean isVideoCustom() {
		return getCustomVideo() != null && !getCustomVideo().isEmpty() && isVideoPresent();
	}
	public long getVideoSize() {
		return videoSize;
	}
	public void setVideoSize(long videoSize) {
		this.videoSize = videoSize;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getText() {
		return text;
	}
	/**
	 * Text made only of whitespace counts as absent; unlike the other string getters, getText can
	 * return null.
	 */
	public boolean isTextPresent() {
		return getText() != null && !getText().trim().isEmpty();
	}
	public void setFixText(boolean fixText) {
		this.fixText = fixText;
	}
	public boolean isFixText() {
		return fixText;
	}
	
	public void changeEngVisible() {
		engVisible = !engVisible;
	}
	public void setEngVisible(boolean engVisible) {
		this.engVisible = engVisible;
	}
	public boolean isEngVisible() {
		return engVisible;
	}
	public void changeRusVisible() {
		rusVisible = !rusVisible;
	}
	public void setRusVisible(boolean rusVisible) {
		this.rusVisible = rusVisible;
	}
	public boolean isRusVisible() {
		return rusVisible;
	}
	public void changeTextVisible() {
		textVisible = !textVisible;
	}
	public void setTextVisible(boolean textVisible) {
		this.textVisible = textVisible;
	}
	
	public boolean isTextVisible() {
		return textVisible;
	}
	
	public void changeShowOnlyChecked() {
		showOnlyChecked = !showOnlyChecked;
	}
	public void setShowOnlyChecked(boolean showOnlyChecked) {
		this.showOnlyChecked = showOnlyChecked;
	}
	public boolean isShowOnlyChecked() {
		return showOnlyChecked;
	}
	public void setDescDictionaryId(int descDictionaryId) {
		this.descDictionaryId = descDictionaryId;
	}
	public int getDescDictionaryId() {
		return descDictionaryId;
	}
	/**
	 * Returns null without calling the service when no dictionary id is set.
	 */
	public Content getDescDictionary() {
		return !isFilledDescDictionary() ? null : ContentService.get().getContent(descDictionaryId);
	}
	public boolean isFilledDescDictionary() {
		return descDictionaryId > 0;
	}
	public void setFirstLevelTabView(TextView tabView) {
		this.firstLevelTabView = tabView;
	}
	public View getFirstLevelTabView() {
		return firstLevelTabView;
	}
	/**
	 * Does nothing until a tab view is attached; otherwise it relabels the tab with getSmallTitle.
	 */
	public void updateFirstLevelTabView() {
		if(firstLevelTabView != null)
			((TextView)firstLevelTabView).setText(getSmallTitle());
	}	
	public void updateTabView() {
		updateFirstLevelTabView();
	}
	@Override
	protected boolean updateSpecial(Transaction transaction) {
		try {
			Dao dao = DatabaseService.get().resolveDao(this.getClass());		
			Content temp = (Content) dao.queryForId(getId());
			
			//Локальные настройки не приходят извне, берём их из сохранённой записи
			setTextVisible(temp.isTextVisible());
			setEngVisible(temp.isEngVisible());
			setRusVisible(temp.isRusVisible());
			setShowOnlyChecked(temp.isShowOnlyChecked());
			
			// Check visibility and both local video names are kept in the same way, so incoming
			// data cannot reset them.
			setCheckVisible(temp.isCheckVisible());
			setCustomVideo(temp.getCustomVideo());
			setOldVideo(temp.getOldVideo());
			// The modify date comes from the transaction, not from the clock.
			setModifyDate(transaction.getTimestamp());
			dao.update(this);
			
		}catch (Exception ex){
			ex.printStackTrace();
			return false;
		}
		
		return true;		
	}
}
