/*
 * Jackson-bound definition entry from the JSON dictionary format. The class, com, hom, trn and ts
 * keys fill the type code, comment, inner homonyms, translates and transcription. The comment and
 * transcription getters turn null into an empty string. getTypeName replaces the type code with
 * the value of the matching Abbreviation row, which it queries through DictionaryService.
 */
package self.tutorial.english.app.model.dictionaryjson;

import java.util.List;

import self.tutorial.english.app.model.dictionary.Abbreviation;

import org.codehaus.jackson.annotate.JsonProperty;

import self.tutorial.english.app.service.DictionaryService;

public class Definition
{

    @JsonProperty("class")
    private String type;

    @JsonProperty("com")
    private String comment;

    @JsonProperty("hom")
    private List<HomonymInner> homonyms;

    private String text;

    @JsonProperty("trn")
    private List<Translate> translates;

    @JsonProperty("ts")
    private String transcription;

    public List<Translate> getTranslates()
    {
        return translates;
    }

    public void setTranslates(List<Translate> translates)
    {
        this.translates = translates;
    }

    public String getTranscription()
    {
        // Null maps to "", so a missing ts key reads as an empty transcription.
        return transcription == null ? "" : transcription;
    }

    public void setTranscription(String transcription)
    {
        this.transcription = transcription;
    }

    /**
     * Looks up the Abbreviation row whose a column equals type. Both a missing row and any query
     * error give "".
     */
    public String getTypeName()
    {
        try
        {
            Abbreviation result = (Abbreviation) DictionaryService.get().resolveDao(Abbreviation.class).queryBuilder().where()
                    .eq("a", type).queryForFirst();
            // When no row matches, queryForFirst returns null and this getValue call throws. The
            // empty catch then lets the method fall through to the empty-string result.
            return result.getValue();
        }
        catch (Exception ex)
        {
        }
        return "";
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getComment()
    {
        // Null maps to "", so a missing com key reads as an empty comment.
        return comment == null ? "" : comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public List<HomonymInner> getHomonyms()
    {
        return homonyms;
    }

    public void setHomonyms(List<HomonymInner> homonyms)
    {
        this.homonyms = homonyms;
    }

    public String resolveType()
    {
        return null;
    }

}
