package self.tutorial.english.app.model.transaction;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

import self.tutorial.english.app.model.EHModel;
import self.tutorial.english.app.model.general.Confusion;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.Payment;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.model.general.frontend.Constructor;
import self.tutorial.english.app.model.general.frontend.Dictionary;
import self.tutorial.english.app.model.general.frontend.HtmlPage;
import self.tutorial.english.app.model.general.frontend.Minidialog;
import self.tutorial.english.app.model.general.frontend.SentencePattern;
import self.tutorial.english.app.model.general.frontend.Subtitle;
import self.tutorial.english.app.model.general.primitive.ConstructorDetail;
import self.tutorial.english.app.model.general.primitive.MinidialogDetailItem;
import self.tutorial.english.app.model.general.primitive.SentencePatternDetailItem;
import self.tutorial.english.app.model.general.primitive.SubtitleDetail;
import self.tutorial.english.app.model.general.primitive.Word;

@JsonTypeInfo (use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "a")
@JsonSubTypes ({@JsonSubTypes.Type(name = "D",  value = Delete.class),
                @JsonSubTypes.Type(name = "I",  value = Insert.class),
                @JsonSubTypes.Type(name = "U",  value = Update.class)
})
public abstract class Transaction {

    // "t" is written as a sibling of "v" in the enclosing object, not inside the payload; a model
    // class can be named by "t" only if it has an entry in this list.
    @JsonProperty(value = "v")
    @JsonTypeInfo (use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXTERNAL_PROPERTY, property = "t")
    @JsonSubTypes ({@JsonSubTypes.Type(name = "subj",            value = Subject.class),
                    @JsonSubTypes.Type(name = "pmt",             value = Payment.class),
                    @JsonSubTypes.Type(name = "cont",            value = Content.class),
                    @JsonSubTypes.Type(name = "html",            value = HtmlPage.class),
                    @JsonSubTypes.Type(name = "cstr",            value = Constructor.class),
                    @JsonSubTypes.Type(name = "dict",            value = Dictionary.class),
                    @JsonSubTypes.Type(name = "dial",            value = Minidialog.class),
                    @JsonSubTypes.Type(name = "sub",             value = Subtitle.class),
                    @JsonSubTypes.Type(name = "sp",              value = SentencePattern.class),
                    @JsonSubTypes.Type(name = "word",            value = Word.class),
                    @JsonSubTypes.Type(name = "dial_d",          value = MinidialogDetailItem.class),
                    @JsonSubTypes.Type(name = "sub_d",           value = SubtitleDetail.class),
                    @JsonSubTypes.Type(name = "cstr_d",          value = ConstructorDetail.class),
                    @JsonSubTypes.Type(name = "sp_d",            value = SentencePatternDetailItem.class),
                    @JsonSubTypes.Type(name = "conf",            value = Confusion.class)
    })
    protected EHModel value;

    // Set by execute, not at construction, so it stays 0 until the transaction runs.
    protected long timestamp;

    public EHModel getValue() {
        return value;
    }
    public void setValue(EHModel value) {
        this.value = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    // Implementations must store timestamp before they touch value, because Word.updateSpecial
    // reads it as the modify date.
    public abstract void execute(long timestamp);
}
