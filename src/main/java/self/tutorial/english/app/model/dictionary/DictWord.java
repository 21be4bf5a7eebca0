/*
 * Represents a dictionary headword and renders its stored details as HTML. Static helpers route a
 * word to one of six alphabet-range tables and entity classes by its first character, and the
 * tables field packs several table indexes as decimal digits. Homonyms, definitions, translate
 * variants and transcription are loaded lazily through ContentService and cached in fields, with
 * child elements loaded using this word's type. Two renderers produce the same nested block
 * layout. One walks the ORM entities. The other walks WordDetailJson parsed from stored JSON and
 * can wrap highlighted words in spans.
 */
package self.tutorial.english.app.model.dictionary;

import android.os.AsyncTask;

import com.j256.ormlite.field.DatabaseField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import self.tutorial.english.app.enums.EDictTableIndex;
import self.tutorial.english.app.enums.EDictionaryType;
import self.tutorial.english.app.interfaces.IDictionaryItem;
import self.tutorial.english.app.model.dictionaryjson.WordDetailJson;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.util.HtmlProcessor;

public abstract class DictWord extends DictWordDetailElement implements IDictionaryItem {

    /**
     * Packs table indexes as decimal digits, one index per digit. getTablesIndexes splits them
     * out.
     */
    @DatabaseField(columnName = "tables")
    protected int tables;
    protected boolean active;
    @DatabaseField
    protected String text;
    protected String transcription;
    /**
     * Defaults to DICTIONARY. getTable, the child loaders and the renderers all read it.
     */
    protected EDictionaryType type = EDictionaryType.DICTIONARY;
    protected List<TranslateVariant> variants;
    protected List<Homonym> homonyms;
    protected List<Definition> definitions;
    protected boolean swiped;
    protected AsyncTask loader;

    protected DictWord() {
    }

    /**
     * Lowercases the text and strips everything but ASCII letters and digits, then picks a table
     * by the first remaining character. For example, "Apple!" becomes "apple" and gives
     * "word_a_d". IDIOMS always gives "word". A leading digit, or any other type, gives null. Text
     * with no letters or digits makes charAt(0) throw.
     */
    public String getTable() {
        String _text = text.toLowerCase().replaceAll("[^a-zA-Z0-9]", "");
        switch (type) {
            case DICTIONARY:
                String ch = String.valueOf(_text.charAt(0));
                if ("abcd".contains(ch))
                    return "word_a_d";
                if ("efg".contains(ch))
                    return "word_e_g";
                if ("hijkl".contains(ch))
                    return "word_h_l";
                if ("mno".contains(ch))
                    return "word_m_o";
                if ("pqrs".contains(ch))
                    return "word_p_s";
                if ("tuvwxyz".contains(ch))
                    return "word_t_z";
                break;
            case IDIOMS:
                return "word";
        }
        return null;
    }

    /**
     * Splits tables into its decimal digits, most significant first: 135 gives {1, 3, 5} and 0
     * gives {0}.
     */
    public int[] getTablesIndexes() {
        String _tables = String.valueOf(tables);
        int[] res = new int[_tables.length()];
        for (int i = 0; i < _tables.length(); i++) {
            int val = Integer.parseInt(String.valueOf(_tables.charAt(i)));
            res[i] = val;
        }
        return res;
    }

    /**
     * Same split as getTablesIndexes, but keeps each digit as a one-character string.
     */
    public String[] getTableIndexesAsString() {
        String _tables = String.valueOf(tables);
        String[] res = new String[_tables.length()];
        for (int i = 0; i < _tables.length(); i++) {
            String val = String.valueOf(_tables.charAt(i));
            res[i] = val;
        }
        return res;
    }

    /**
     * Uses getValue, which is the lowercased text after HtmlProcessor.removeTags, not the raw
     * stored text.
     */
    public int getTableIndex() {
        return getTableIndex(getValue());
    }

    /**
     * Uses the same strip-and-first-character rule as getTable but returns an EDictTableIndex
     * constant instead. A leading digit gives 0, and a value left empty after stripping throws
     * from charAt(0).
     */
    public static int getTableIndex(String value) {
        value = value.toLowerCase().replaceAll("[^a-zA-Z0-9]", "");
        String ch = String.valueOf(value.charAt(0));
        if ("abcd".contains(ch))
            return EDictTableIndex.WORD_A_D;
        if ("efg".contains(ch))
            return EDictTableIndex.WORD_E_G;
        if ("hijkl".contains(ch))
            return EDictTableIndex.WORD_H_L;
        if ("mno".contains(ch))
            return EDictTableIndex.WORD_M_O;
        if ("pqrs".contains(ch))
            return EDictTableIndex.WORD_P_S;
        if ("tuvwxyz".contains(ch))
            return EDictTableIndex.WORD_T_Z;
        return 0;
    }

    /**
     * Maps an EDictTableIndex constant to its entity class. Any other index gives null.
     */
    public static Class getWordClass(int tableIndex) {
        switch (tableIndex) {
            case EDictTableIndex.WORD_A_D:
                return WordAD.class;
            case EDictTableIndex.WORD_E_G:
                return WordEG.class;
            case EDictTableIndex.WORD_H_L:
                return WordHL.class;
            case EDictTableIndex.WORD_M_O:
                return WordMO.class;
            case EDictTableIndex.WORD_P_S:
                return WordPS.class;
            case EDictTableIndex.WORD_T_Z:
                return WordTZ.class;
        }
        return null;
    }

    /**
     * Unlike getTableIndex, this does not strip non-alphanumerics first. So a value starting with
     * a space or a quote gives null even when a letter follows, and an empty value throws.
     */
    public static Class getWordClass(String value) {
        String ch = String.valueOf(value.toLowerCase().charAt(0));
        if ("abcd".contains(ch))
            return WordAD.class;
        if ("efg".contains(ch))
            return WordEG.class;
        if ("hijkl".contains(ch))
            return WordHL.class;
        if ("mno".contains(ch))
            return WordMO.class;
        if ("pqrs".contains(ch))
            return WordPS.class;
        if ("tuvwxyz".contains(ch))
            return WordTZ.class;
        return null;
    }

    /**
     * Maps the six table names produced by getTable back to entity classes. "word" and unknown
     * names give null.
     */
    public static Class getWordClassByTable(String table) {
        if (table.equals("word_a_d"))
            return WordAD.class;
        if (table.equals("word_e_g"))
            return WordEG.class;
        if (table.equals("word_h_l"))
            return WordHL.class;
        if (table.equals("word_m_o"))
            return WordMO.class;
        if (table.equals("word_p_s"))
            return WordPS.class;
        if (table.equals("word_t_z"))
            return WordTZ.class;
        return null;
    }

    /**
     * Lowercased view of text. getOriginalValue returns the stored casing, and getDetail tries
     * that casing first.
     */
    public String getText() {
        return text != null ? text.toLowerCase() : text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getOriginalValue() {
        return text;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isSwiped() {
        return swiped;
    }

    @Override
    public void setSwiped(boolean swiped) {
        this.swiped = swiped;
    }

    /**
     * Lookup key for indexing and the detail fallback: the lowercased text passed through
     * HtmlProcessor.removeTags.
     */
    @Override
    public String getValue() {
        return HtmlProcessor.removeTags(getText());
    }

    public EDictionaryType getType() {
        return type;
    }

    public void setTables(int tables) {
        this.tables = tables;
    }

    public int getTables() {
        return tables;
    }

    @Override
    public String getAdvancedInfo() {
        return null;
    }

    /**
     * Computed once, from the first definition in the JSON detail. A missing value or any
     * exception stores "", and because that is non-null, later calls return it without trying
     * again.
     */
    @Override
    public String getTranscription() {
        try {
            if (transcription == null) {
                WordDetailJson detail = getDetail();
                if (detail != null) {
                    List<self.tutorial.english.app.model.dictionaryjson.Definition> definitions = detail.getDefinitions();
                    if (definitions != null && definitions.size() > 0)
                        transcription = definitions.get(0).getTranscription();
                }
                // Drops the cache set by getDetail so the parsed JSON is not kept with the word. A
                // later getDetail call parses it again.
                detailJson = null;
                if (transcription == null)
                    transcription = "";
            }
        } catch (Exception e) {
            transcription = "";
        }
        return transcription;
    }

    /**
     * Fetched once through ContentService, and each homonym is loaded with this word's type. A
     * null result is not cached, so the next call queries again.
     */
    public List<Homonym> getHomonyms() {
        if (homonyms == null) {
            homonyms = ContentService.get().getDictElements(this, Homonym.class);
            if (homonyms != null) {
                for (Homonym hi : homonyms) {
                    hi.load(type);
                }
            }
        }
        return homonyms;
    }

    public void setHomonyms(List<Homonym> homonyms) {
        this.homonyms = homonyms;
    }

    /**
     * Same lazy loading and null handling as getHomonyms, for the word's direct definitions.
     */
    public List<Definition> getDefinitions() {
        if (definitions == null) {
            definitions = ContentService.get().getDictElements(this, Definition.class);
            if (definitions != null) {
                for (Definition def : definitions) {
                    def.load(type);
                }
            }
        }
        return definitions;
    }

    public void setDefinitions(List<Definition> definitions) {
        this.definitions = definitions;
    }

    @Override
    public IDictionaryItem getBase() {
        return this;
    }

    @Override
    public boolean isCanSwiped() {
        return false;
    }

    @Override
    public boolean isHead() {
        return true;
    }

    /**
     * Fills the translate-variant and transcription caches so later calls return the stored
     * values.
     */
    @Override
    public void load(EDictionaryType type) {
        getTranslateVariants();
        getTranscription();
    }

    public String getDetailFormatted() {
        return getDetailFormatted(true);
    }

    /**
     * Renders homonym blocks first, each headed by its bold number and wrapping that homonym's
     * definitions, then the word's own definitions. Passing false for examples leaves out the
     * example lines. If an exception is thrown, the HTML assembled up to the last completed
     * assignment of res is returned.
     */
    public String getDetailFormatted(boolean examples) {
        String res = "";
        try {
            if (getHomonyms() != null) {
                for (Homonym homonym : getHomonyms()) {
                    res += "<b>" + homonym.getNumber() + "</b><br>\n";
                    res += "<div class='block'>\n";
                    res = getDetailFormatted(res, homonym.getDefinitions(type), examples);
                    res += "</div>\n";
                }
            }
            if (getDefinitions() != null) {
                res = getDetailFormatted(res, getDefinitions(), examples);
            }
            res += "</div>\n";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Appends one numbered block per definition, counting from 1. Each block holds the
     * transcription and italic type name, then the inner homonyms with their translates, then the
     * definition's direct translates, all closed by one div.
     */
    private String getDetailFormatted(String res, List<Definition> definitions, boolean examples) {
        int num = 0;
        for (Definition d : definitions) {
            num++;
            res += "<b>" + num + ". </b>" + d.getTranscription() + " <i class='type'>" + d.getTypeName(type) + "</i><br>\n";
            res += "<div class='block'>\n";
            if (d.getHomonyms(type) != null) {
                for (HomonymInner hi : d.getHomonyms(type)) {
                    res += "<div class='item'>" + hi.getNumber() + "</div>\n";
                    if (hi.getTranslates(type) != null) {
                        String tnum = "";
                        for (Translate t : hi.getTranslates(type)) {
                            // A translate number is printed only when it differs from the previous
                            // one. For example, numbers 1, 1, 2 print "1)" before the first
                            // translate, nothing before the second and "2)" before the third.
                            if (!t.getNumber().equals(tnum)) {
                                tnum = t.getNumber();
                                res += t.getNumber() + ")";
                            }
                            res += "<br>\n";
                            if (t.getVariants(type) != null)
                                for (TranslateVariant tv : t.getVariants(type)) {
                                    res += tv.getText() + "; ";
                                }
                            res += "<br>\n";
                            if (t.getExamples(type) != null && examples) {
                                for (Example e : t.getExamples(type)) {
                                    res += "<div class='example'>" + e.getText() + " - " + e.getTranslate() + "</div><br>\n";
                                }
                            }
                        }
                    }
                }
            }
            if (d.getTranslates(type) != null) {
                String tnum = "";
                for (Translate t : d.getTranslates(type)) {
                    // Same number rule, except that translates with a null number print no label.
                    if (t.getNumber() != null && !t.getNumber().equals(tnum)) {
                        tnum = t.getNumber();
                        res += t.getNumber() + ")";
                    }
                    res += "<br>\n";
                    if (t.getVariants(type) != null)
                        for (TranslateVariant tv : t.getVariants(type)) {
                            res += tv.getText() + "; ";
                        }
                    res += "<br>\n";
                    if (t.getExamples(type) != null && examples) {
                        for (Example e : t.getExamples(type)) {
                            res += "<div class='example'>" + e.getText() + " - " + e.getTranslate() + "</div><br>\n";
                        }
                    }
                }
            }
            res += "</div>\n";
        }
        return res;
    }

    @Override
    public List<TranslateVariant> getTranslateVariants() {
        // Fetched once. A null result becomes an empty list, so the query is not repeated, and
        // each variant gets this word set on it.
        if (variants == null) {
            variants = ContentService.get().getDictElements(this, TranslateVariant.class);
            if (variants == null) {
                variants = new ArrayList<>();
            }
            for (TranslateVariant t : variants) {
                t.setWord(this);
            }
        }
        return variants;
    }

    /**
     * Creates the list if needed. Once variants is non-null, getTranslateVariants stops querying
     * ContentService, so variants added before the first get replace the stored ones.
     */
    public void addTranslateVariant(TranslateVariant variant) {
        if (variants == null) {
            variants = new ArrayList<>();
        }
        variants.add(variant);
    }

    public void setLoader(AsyncTask loader) {
        this.loader = loader;
    }

    /**
     * Cache for getDetail. getTranscription clears it.
     */
    private WordDetailJson detailJson;

    /**
     * Looks up the stored JSON by the original text first, then by getValue if that finds nothing.
     * It returns null, with nothing cached, when neither lookup finds a record or when parsing
     * throws IOException.
     */
    public WordDetailJson getDetail() {
        if (detailJson != null)
            return detailJson;
        ObjectMapper mapper = new ObjectMapper();
        // Without this setting, any JSON property that has no matching field in WordDetailJson
        // would make readValue fail.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        WordDetailJson wordDetailJson = null;
        try {
            self.tutorial.english.app.model.dictionaryjson.WordDetail wordDetail = ContentService.get().getWordDetailJson(type, getOriginalValue());
            if (wordDetail == null) {
                wordDetail = ContentService.get().getWordDetailJson(type, getValue());
            }
            if (wordDetail == null)
                return null;
            detailJson = wordDetailJson = mapper.readValue(wordDetail.getJson(), WordDetailJson.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return wordDetailJson;
    }

    public String getDetailFormattedJson(List<String> highlights) {
        return getDetailFormattedJson(true, highlights);
    }

    /**
     * Same layout as getDetailFormatted, but built from the parsed JSON. Returns "" when there is
     * no detail record, and a null highlights list turns highlighting off.
     */
    public String getDetailFormattedJson(boolean examples, List<String> highlights) {
        WordDetailJson json = getDetail();
        if (json == null)
            return "";
        String res = "";
        try {
            if (json.getHomonyms() != null) {
                for (self.tutorial.english.app.model.dictionaryjson.Homonym homonym : json.getHomonyms()) {
                    res += "<b>" + homonym.getNumber() + "</b><br>\n";
                    res += "<div class='block'>\n";
                    res = getDetailFormattedJson(res, homonym.getDefinitions(), examples, highlights);
                    res += "</div>\n";
                }
            }
            if (json.getDefinitions() != null) {
                res = getDetailFormattedJson(res, json.getDefinitions(), examples, highlights);
            }
            res += "</div>\n";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Mirrors the entity helper: numbered definitions, inner homonyms, then direct translates. In
     * addition, every variant and example text passes through the highlight replacement.
     */
    private String getDetailFormattedJson(String res, List<self.tutorial.english.app.model.dictionaryjson.Definition> definitions, boolean examples, List<String> highlights) {
        int num = 0;
        for (self.tutorial.english.app.model.dictionaryjson.Definition d : definitions) {
            num++;
            res += "<b>" + num + ". </b>" + d.getTranscription() + " <i class='type'>" + d.getTypeName() + "</i><br>\n";
            res += "<div class='block'>\n";
            if (d.getHomonyms() != null) {
                for (self.tutorial.english.app.model.dictionaryjson.HomonymInner hi : d.getHomonyms()) {
                    res += "<div class='item'>" + hi.getNumber() + "</div>\n";
                    if (hi.getTranslates() != null) {
                        String tnum = "";
                        for (self.tutorial.english.app.model.dictionaryjson.Translate t : hi.getTranslates()) {
                            // Labels a translate only when its non-null number changes, as in the
                            // entity renderer.
                            if (t.getNumber() != null && !t.getNumber().equals(tnum)) {
                                tnum = t.getNumber();
                                res += t.getNumber() + ")";
                            }
                            res += "<br>\n";
                            if (t.getVariants() != null)
                                for (self.tutorial.english.app.model.dictionaryjson.TranslateVariant tv : t.getVariants()) {
                                    String txt = tv.getText();
                                    if (highlights != null) {
                                        for (String highlight : highlights) {
                                            // Wraps each whole-word, case-sensitive match in a
                                            // span. With the highlight "run", "to run fast"
                                            // becomes "to <span class='variant'>run</span> fast",
                                            // while "running" is left as it is. Pattern.quote
                                            // makes regex symbols in the highlight literal, and
                                            // Matcher.quoteReplacement stops a $ or \ in it from
                                            // being read as a group reference.
                                            txt = txt.replaceAll("\\b" + Pattern.quote(highlight) + "\\b", Matcher.quoteReplacement("<span class='variant'>" + highlight + "</span>"));
                                        }
                                    }
                                    res += txt + "; ";
                                }
                            res += "<br>\n";
                            if (t.getExamples() != null && examples) {
                                for (self.tutorial.english.app.model.dictionaryjson.Example e : t.getExamples()) {
                                    String txt = e.getText() + " - " + e.getTranslate();
                                    if (highlights != null) {
                                        for (String highlight : highlights) {
                                            // Runs on the example and its translation joined with
                                            // " - ", so a highlight can match on either side.
                                            txt = txt.replaceAll("\\b" + Pattern.quote(highlight) + "\\b", Matcher.quoteReplacement("<span class='variant'>" + highlight + "</span>"));
                                        }
                                    }
                                    res += "<div class='example'>" + txt + "</div><br>\n";
                                }
                            }
                        }
                    }
                }
            }
            if (d.getTranslates() != null) {
                String tnum = "";
                for (self.tutorial.english.app.model.dictionaryjson.Translate t : d.getTranslates()) {
                    if (t.getNumber() != null && !t.getNumber().equals(tnum)) {
                        tnum = t.getNumber();
                        res += t.getNumber() + ")";
                    }
                    res += "<br>\n";
                    if (t.getVariants() != null)
                        for (self.tutorial.english.app.model.dictionaryjson.TranslateVariant tv : t.getVariants()) {
                            String txt = tv.getText();
                            if (highlights != null) {
                                for (String highlight : highlights) {
                                    // Same whole-word span wrapping for the definition's direct
                                    // translate variants.
                                    txt = txt.replaceAll("\\b" + Pattern.quote(highlight) + "\\b", Matcher.quoteReplacement("<span class='variant'>" + highlight + "</span>"));
                                }
                            }
                            res += txt + "; ";
                        }
                    res += "<br>\n";
                    if (t.getExamples() != null && examples) {
                        for (self.tutorial.english.app.model.dictionaryjson.Example e : t.getExamples()) {
                            String txt = e.getText() + " - " + e.getTranslate();
                            if (highlights != null) {
                                for (String highlight : highlights) {
                                    // Same replacement for examples under direct translates.
                                    txt = txt.replaceAll("\\b" + Pattern.quote(highlight) + "\\b", Matcher.quoteReplacement("<span class='variant'>" + highlight + "</span>"));
                                }
                            }
                            res += "<div class='example'>" + txt + "</div><br>\n";
                        }
                    }
                }
            }
            res += "</div>\n";
        }
        return res;
    }
}
