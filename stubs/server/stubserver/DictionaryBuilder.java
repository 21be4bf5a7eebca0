// Part of the stand-in for the app's content server (stubs/server, see ContentServer and README).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipOutputStream;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Builds dictionary.zip (dictionary.sqlite + idioms.sqlite) from the seed's dictionary.json with
 * SQLite. Tables and columns are those the app's dictionary classes map: word_a_d .. word_t_z
 * (words split by first letter; a form carries word_id/t_name of its base word, a base word has
 * word_id NULL and in "tables" the digits of the tables holding its forms), word_a_z (idioms),
 * translation_variants, word_details (w = word, json = WordDetailJson) and abbreviations.
 */
final class DictionaryBuilder {

    static final String[] WORD_TABLES = {"word_a_d", "word_e_g", "word_h_l", "word_m_o", "word_p_s", "word_t_z"};

    private final Map<String, Object> seed;
    private final ObjectMapper mapper = new ObjectMapper();

    DictionaryBuilder(Map<String, Object> seed) {
        this.seed = seed;
    }

    /** Table index 1..6 of a word by its first letter or digit (0 for none), as the app computes it. */
    static int tableIndex(String text) {
        String v = text.toLowerCase().replaceAll("[^a-zA-Z0-9]", "");
        if (v.isEmpty()) return 0;
        char ch = v.charAt(0);
        if ("abcd".indexOf(ch) >= 0) return 1;
        if ("efg".indexOf(ch) >= 0) return 2;
        if ("hijkl".indexOf(ch) >= 0) return 3;
        if ("mno".indexOf(ch) >= 0) return 4;
        if ("pqrs".indexOf(ch) >= 0) return 5;
        if ("tuvwxyz".indexOf(ch) >= 0) return 6;
        return 0;
    }

    byte[] buildZip() throws IOException {
        File dir = Files.createTempDirectory("stubserver-dict").toFile();
        try {
            File dictionary = new File(dir, "dictionary.sqlite");
            File idioms = new File(dir, "idioms.sqlite");
            buildDictionary(dictionary);
            buildIdioms(idioms);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            Media.zipEntry(zip, "dictionary.sqlite", Files.readAllBytes(dictionary.toPath()));
            Media.zipEntry(zip, "idioms.sqlite", Files.readAllBytes(idioms.toPath()));
            zip.close();
            return out.toByteArray();
        } catch (SQLException e) {
            throw new IOException(e);
        } finally {
            File[] files = dir.listFiles();
            if (files != null)
                for (File f : files)
                    f.delete();
            dir.delete();
        }
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) {
        Object v = seed.get(key);
        return v == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) v;
    }

    private static Connection open(File file) throws SQLException {
        // the driver is used directly: DriverManager may not see it from a test's class loader
        Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file.getPath(), new Properties());
        c.setAutoCommit(false);
        return c;
    }

    private static void exec(Connection c, String sql) throws SQLException {
        Statement s = c.createStatement();
        s.execute(sql);
        s.close();
    }

    private void createCommon(Connection c) throws SQLException {
        exec(c, "CREATE TABLE \"abbreviations\" (\"id\" INTEGER, \"a\" VARCHAR, \"value\" VARCHAR, PRIMARY KEY (\"id\"))");
        exec(c, "CREATE TABLE \"word_details\" (\"id\" INTEGER, \"w\" TEXT, \"json\" TEXT, PRIMARY KEY (\"id\"))");
        exec(c, "CREATE TABLE \"translation_variants\" (\"word_id\" INTEGER, \"t_name\" INTEGER, \"id\" INTEGER, "
                + "\"text\" VARCHAR, \"translation_id\" INTEGER, PRIMARY KEY (\"id\"))");
        exec(c, "CREATE INDEX \"translation_variants_word\" ON \"translation_variants\" (\"word_id\", \"t_name\")");
        exec(c, "CREATE INDEX \"word_details_w\" ON \"word_details\" (\"w\")");
        @SuppressWarnings("unchecked")
        Map<String, Object> abbr = (Map<String, Object>) seed.get("abbreviations");
        PreparedStatement ps = c.prepareStatement("INSERT INTO \"abbreviations\" (\"id\", \"a\", \"value\") VALUES (?, ?, ?)");
        int id = 0;
        if (abbr != null) {
            for (Map.Entry<String, Object> e : abbr.entrySet()) {
                ps.setInt(1, ++id);
                ps.setString(2, e.getKey());
                ps.setString(3, (String) e.getValue());
                ps.executeUpdate();
            }
        }
        ps.close();
    }

    private static void createWordTable(Connection c, String table) throws SQLException {
        exec(c, "CREATE TABLE \"" + table + "\" (\"word_id\" INTEGER, \"t_name\" INTEGER, \"id\" INTEGER, "
                + "\"tables\" INTEGER, \"text\" VARCHAR, PRIMARY KEY (\"id\"))");
        exec(c, "CREATE INDEX \"" + table + "_text\" ON \"" + table + "\" (\"text\")");
    }

    private static void insertWord(Connection c, String table, int id, String text, int tables, Integer wordId, Integer tName)
            throws SQLException {
        PreparedStatement ps = c.prepareStatement("INSERT INTO \"" + table
                + "\" (\"word_id\", \"t_name\", \"id\", \"tables\", \"text\") VALUES (?, ?, ?, ?, ?)");
        if (wordId == null) ps.setNull(1, Types.INTEGER); else ps.setInt(1, wordId);
        if (tName == null) ps.setNull(2, Types.INTEGER); else ps.setInt(2, tName);
        ps.setInt(3, id);
        ps.setInt(4, tables);
        ps.setString(5, text);
        ps.executeUpdate();
        ps.close();
    }

    /** Writes a word's translation variants and its detail JSON. */
    private void insertDetails(Connection c, Map<String, Object> word, int wordId, int tName, int[] ids) throws SQLException, IOException {
        PreparedStatement ps = c.prepareStatement("INSERT INTO \"translation_variants\" "
                + "(\"word_id\", \"t_name\", \"id\", \"text\", \"translation_id\") VALUES (?, ?, ?, ?, 0)");
        for (String variant : variants(word)) {
            ps.setInt(1, wordId);
            ps.setInt(2, tName);
            ps.setInt(3, ++ids[0]);
            ps.setString(4, variant);
            ps.executeUpdate();
        }
        ps.close();
        ps = c.prepareStatement("INSERT INTO \"word_details\" (\"id\", \"w\", \"json\") VALUES (?, ?, ?)");
        ps.setInt(1, ++ids[1]);
        ps.setString(2, (String) word.get("text"));
        ps.setString(3, mapper.writeValueAsString(detailJson(word)));
        ps.executeUpdate();
        ps.close();
    }

    private void buildDictionary(File file) throws SQLException, IOException {
        Connection c = open(file);
        createCommon(c);
        for (String t : WORD_TABLES)
            createWordTable(c, t);

        int[] next = new int[7];
        int[] detailIds = new int[2];
        List<Map<String, Object>> words = list("words");
        int[] baseIds = new int[words.size()];
        // base words first, then their forms
        for (int i = 0; i < words.size(); i++) {
            Map<String, Object> w = words.get(i);
            String text = (String) w.get("text");
            int idx = tableIndex(text);
            if (idx == 0)
                throw new IOException("dictionary word must start with a letter: " + text);
            baseIds[i] = ++next[idx];
            Set<Integer> formTables = new TreeSet<Integer>();
            for (String form : forms(w))
                formTables.add(tableIndex(form));
            StringBuilder tables = new StringBuilder();
            for (Integer t : formTables)
                tables.append(t);
            insertWord(c, WORD_TABLES[idx - 1], baseIds[i], text,
                    tables.length() == 0 ? 0 : Integer.parseInt(tables.toString()), null, null);
            insertDetails(c, w, baseIds[i], idx, detailIds);
        }
        for (int i = 0; i < words.size(); i++) {
            Map<String, Object> w = words.get(i);
            int baseIdx = tableIndex((String) w.get("text"));
            for (String form : forms(w)) {
                int idx = tableIndex(form);
                insertWord(c, WORD_TABLES[idx - 1], ++next[idx], form, 0, baseIds[i], baseIdx);
            }
        }
        exec(c, "PRAGMA user_version = 1");
        c.commit();
        c.close();
    }

    private void buildIdioms(File file) throws SQLException, IOException {
        Connection c = open(file);
        createCommon(c);
        createWordTable(c, "word_a_z");
        int[] detailIds = new int[2];
        int id = 0;
        for (Map<String, Object> w : list("idioms")) {
            insertWord(c, "word_a_z", ++id, (String) w.get("text"), 0, null, null);
            // an idiom's table index is always 1
            insertDetails(c, w, id, 1, detailIds);
        }
        exec(c, "PRAGMA user_version = 1");
        c.commit();
        c.close();
    }

    @SuppressWarnings("unchecked")
    private static List<String> forms(Map<String, Object> word) {
        Object v = word.get("forms");
        return v == null ? new ArrayList<String>() : (List<String>) v;
    }

    /** All translation texts of a word's definitions (homonyms included), in order, without repeats. */
    @SuppressWarnings("unchecked")
    private static Set<String> variants(Map<String, Object> word) {
        Set<String> res = new LinkedHashSet<String>();
        List<Map<String, Object>> defs = new ArrayList<Map<String, Object>>();
        if (word.get("def") != null)
            defs.addAll((List<Map<String, Object>>) word.get("def"));
        if (word.get("hom") != null)
            for (Map<String, Object> h : (List<Map<String, Object>>) word.get("hom"))
                defs.addAll((List<Map<String, Object>>) h.get("def"));
        for (Map<String, Object> d : defs)
            for (Map<String, Object> t : (List<Map<String, Object>>) d.get("trn"))
                res.addAll((List<String>) t.get("tr"));
        return res;
    }

    /**
     * WordDetailJson of a seed word: {"def":[definition], "hom":[{"numRB", "def"}]} with definition
     * {"ts", "class", "com", "trn":[{"num", "tr":[{"text"}], "ex":[{"text", "tr"}], "sense"}]}.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> detailJson(Map<String, Object> word) {
        Map<String, Object> res = new LinkedHashMap<String, Object>();
        if (word.get("def") != null)
            res.put("def", definitions((List<Map<String, Object>>) word.get("def")));
        if (word.get("hom") != null) {
            List<Object> homs = new ArrayList<Object>();
            for (Map<String, Object> h : (List<Map<String, Object>>) word.get("hom")) {
                Map<String, Object> hom = new LinkedHashMap<String, Object>();
                hom.put("numRB", h.get("num"));
                hom.put("def", definitions((List<Map<String, Object>>) h.get("def")));
                homs.add(hom);
            }
            res.put("hom", homs);
        }
        return res;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> definitions(List<Map<String, Object>> defs) {
        List<Object> res = new ArrayList<Object>();
        for (Map<String, Object> d : defs) {
            Map<String, Object> def = new LinkedHashMap<String, Object>();
            def.put("ts", d.get("ts"));
            def.put("class", d.get("class"));
            if (d.get("com") != null)
                def.put("com", d.get("com"));
            List<Object> trn = new ArrayList<Object>();
            int num = 0;
            for (Map<String, Object> t : (List<Map<String, Object>>) d.get("trn")) {
                Map<String, Object> tr = new LinkedHashMap<String, Object>();
                tr.put("num", String.valueOf(++num));
                List<Object> variants = new ArrayList<Object>();
                for (String v : (List<String>) t.get("tr")) {
                    Map<String, Object> variant = new LinkedHashMap<String, Object>();
                    variant.put("text", v);
                    variants.add(variant);
                }
                tr.put("tr", variants);
                List<Object> examples = new ArrayList<Object>();
                if (t.get("ex") != null) {
                    for (List<String> e : (List<List<String>>) t.get("ex")) {
                        Map<String, Object> example = new LinkedHashMap<String, Object>();
                        example.put("text", e.get(0));
                        example.put("tr", e.get(1));
                        examples.add(example);
                    }
                }
                tr.put("ex", examples);
                if (t.get("sense") != null)
                    tr.put("sense", t.get("sense"));
                trn.add(tr);
            }
            def.put("trn", trn);
            res.add(def);
        }
        return res;
    }
}
