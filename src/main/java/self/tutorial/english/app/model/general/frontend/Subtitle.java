/*
 * Persists a subtitle text in table sub with flags for timecode display, video sync, an options
 * panel and custom video opening, all defaulting to true in the table. Most flags travel in JSON
 * under short keys, while videoSyncCustom does not and uses the default column name. Updating
 * reloads the stored row and carries some local settings over it before writing itself back.
 * Deleting removes the entity and then its SubtitleDetail rows.
 */
package self.tutorial.english.app.model.general.frontend;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

import self.tutorial.english.app.model.general.primitive.SubtitleDetail;
import self.tutorial.english.app.model.transaction.Transaction;
import self.tutorial.english.app.reflection.HierarchyAnnotation;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.DatabaseService;
import self.tutorial.english.app.viewmodel.fragment.FragmentSubtitle;

@DatabaseTable(tableName = "sub")
@HierarchyAnnotation(fragments = FragmentSubtitle.class, type = "subtitles")
public class Subtitle extends FrontEndText {

    @DatabaseField(columnName = "tsv", defaultValue = "true")
    @JsonProperty(value = "tsv")
    protected boolean timecodeValueVisible;

    @DatabaseField(columnName = "tcv", defaultValue = "true")
    @JsonProperty(value = "tcv")
    protected boolean timecodeVisible;

    @DatabaseField(columnName = "vs", defaultValue = "true")
    @JsonProperty(value = "vs")
    protected boolean videoSync;

    /**
     * Kept out of JSON, so updateSpecial always restores it from the stored row rather than using
     * the incoming value.
     */
    @DatabaseField(defaultValue = "true")
    @JsonIgnore
    protected boolean videoSyncCustom;

    @DatabaseField(columnName = "ov", defaultValue = "true")
    @JsonProperty(value = "ov")
    protected boolean optionsVisible;

    @DatabaseField(columnName = "omv", defaultValue = "true")
    @JsonProperty(value = "omv")
    protected boolean canOpenCustomVideo;


    public boolean isTimecodeValueVisible() {
        return timecodeValueVisible;
    }


    public void setTimecodeValueVisible(boolean timecodeValueVisible) {
        this.timecodeValueVisible = timecodeValueVisible;
    }


    public boolean isTimecodeVisible() {
        return timecodeVisible;
    }


    public void setTimecodeVisible(boolean timecodeVisible) {
        this.timecodeVisible = timecodeVisible;
    }


    public boolean isVideoSync() {
        return videoSync;
    }


    public void setVideoSync(boolean videoSync) {
        this.videoSync = videoSync;
    }


    public boolean isVideoSyncCustom() {
        return videoSyncCustom;
    }


    public void setVideoSyncCustom(boolean videoSyncCustom) {
        this.videoSyncCustom = videoSyncCustom;
    }


    /**
     * Flips videoSyncCustom in memory only; nothing is saved here.
     */
    public void changeVideoSyncCustom() {
        videoSyncCustom = !videoSyncCustom;
    }


    public boolean isOptionsVisible() {
        return optionsVisible;
    }


    public void setOptionsVisible(boolean optionsVisible) {
        this.optionsVisible = optionsVisible;
    }


    /**
     * Flips optionsVisible in memory only, and updateSpecial may later replace it with the stored
     * value.
     */
    public void toggleOptionsVisible() {
        optionsVisible = !optionsVisible;
    }


    public boolean isCanOpenCustomVideo() {
        return canOpenCustomVideo;
    }


    public void setCanOpenCustomVideo(boolean canOpenCustomVideo) {
        this.canOpenCustomVideo = canOpenCustomVideo;
    }


    /**
     * Reloads the stored row by id and lays selected stored values over this instance. Any
     * exception, including the one that follows the null returned for a missing row, is printed
     * and yields false.
     */
    @Override
    protected boolean updateSpecial(Transaction modifyTime) {
        boolean isSuccess = false;
        try {
            Dao<Subtitle, Integer> dao = DatabaseService.get().resolveDao(this.getClass());
            Subtitle that = dao.queryForId(id);
            setCardTranslateButtonVisible(that.isCardTranslateButtonVisible());

            // Translate, constructor and options visibility are restored only when both the stored
            // and the current copy show the options control menu. For example, if the incoming
            // copy hides that menu, its own three values are kept.
            if (that.isOptionsControlMenuVisible() && isOptionsControlMenuVisible()) {
                setTranslateButtonVisible(that.isTranslateButtonVisible());
                setConstructorButtonVisible(that.isConstructorButtonVisible());
                setOptionsVisible(that.isOptionsVisible());
            }

            // Restored unconditionally, since this field never arrives through JSON.
            setVideoSyncCustom(that.isVideoSyncCustom());

            setModifyDate(modifyTime.getTimestamp());
            dao.update(this);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }


    @Override
    public boolean delete() {
        super.delete();
        return ContentService.get().deleteDetails(this, SubtitleDetail.class);
    }
}
