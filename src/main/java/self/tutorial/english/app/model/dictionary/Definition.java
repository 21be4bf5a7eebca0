/*
 * One row of the "definitions" table, extending the word-detail base. It adds a homonym id,
 * transcription, type code and comment. Its inner homonyms and translates are not columns. They
 * are fetched lazily from ContentService for a given dictionary type, and each fetched child is
 * loaded for that type before the list is cached. Because the cache ignores the type, the first
 * type that gets a non-null list fixes the contents for all later calls.
 */
package self.tutorial.english.app.model.dictionary;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import self.tutorial.english.app.enums.EDictionaryType;
import self.tutorial.english.app.service.ContentService;

@DatabaseTable(tableName = "definitions")
public class Definition extends DictWordDetailElement {

    /**
     * Not stored. Null until getHomonyms first gets a non-null list from ContentService.
     */
    private List<HomonymInner> homonyms;
    @DatabaseField(columnName = "homonym_id")
    private int homonymId;
    @DatabaseField
    private String transcription;
    private List<Translate> translates;
    /**
     * Stored in column "class". getTypeName looks up its display abbreviation.
     */
    @DatabaseField(columnName = "class")
    private String type;
    @DatabaseField
    private String comment;

    /**
     * A null result from ContentService is not cached, so the next call queries again. A non-null
     * list is kept and returned unchanged for any later type argument.
     */
    public List<Translate> getTranslates(EDictionaryType type) {
        if (translates == null) {
            translates = ContentService.get().getTranslates(type, this);
            if (translates != null) {
                for (Translate translate : translates) {
                    translate.load(type);
                }
            }
        }
        return translates;
    }

    public void setTranslates(List<Translate> translates) {
        this.translates = translates;
    }

    public String getTranscription() {
        if (transcription == null) {
            return "";
        }
        return transcription;
    }

    public void setTranscription(String transcription) {
        this.transcription = transcription;
    }

    /**
     * Skips the lookup when type is null or empty. A missing abbreviation also yields "", so
     * callers can print the result directly.
     */
    public String getTypeName(EDictionaryType type) {
        Abbreviation abbreviation = null;
        if (getType() != null && !getType().isEmpty()) {
            abbreviation = ContentService.get().getAbbreviation(type, this);
        }
        return abbreviation == null ? "" : abbreviation.getValue();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getHomonymId() {
        return homonymId;
    }

    public void setHomonymId(int homonymId) {
        this.homonymId = homonymId;
    }

    /**
     * Same caching as getTranslates: each inner homonym is loaded for the given type once, and the
     * list is then reused whatever type is passed.
     */
    public List<HomonymInner> getHomonyms(EDictionaryType type) {
        if (homonyms == null) {
            homonyms = ContentService.get().getInnerHomonyms(type, this);
            if (homonyms != null) {
                for (HomonymInner hi : homonyms) {
                    hi.load(type);
                }
            }
        }
        return homonyms;
    }

    public void setHomonyms(List<HomonymInner> homonyms) {
        this.homonyms = homonyms;
    }

    /**
     * Fills both lazy lists for the given dictionary type.
     */
    @Override
    public void load(EDictionaryType type) {
        getHomonyms(type);
        getTranslates(type);
    }
}
