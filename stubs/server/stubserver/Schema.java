// Part of the stand-in for the app's content server (stubs/server, see ContentServer and README).
package stubserver;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Columns the content server sends for each table of the app's content database. Names, types and
 * defaults follow the app's model classes (@DatabaseField columnName/defaultValue, @JsonProperty);
 * the JSON keys of a Transaction value equal these column names. Local-only columns of the app
 * (checked, paid, loaded, modifyDate, statistics ...) are not listed: the server never sends them.
 */
final class Schema {

    enum Type { INT, LONG, DOUBLE, STR, BOOL }

    /** One column: its type and the ORMLite column default (null when the column has none). */
    static final class Col {
        final Type type;
        final Object def;

        Col(Type type, Object def) {
            this.type = type;
            this.def = def;
        }
    }

    /** Table name -> columns in a fixed order. */
    static final Map<String, Map<String, Col>> TABLES = new LinkedHashMap<String, Map<String, Col>>();

    /** Content tables -> the table their pn points at. */
    static final Map<String, String> PARENT = new HashMap<String, String>();

    /** Tables that have a Transaction type name ("t"); the others travel only as SQL. */
    static final java.util.Set<String> JSON_TYPED = new java.util.HashSet<String>();

    static {
        // subjects and confusions (catalog)
        table("subj", base(), cols(
                "tp", Type.INT, null, "wt", Type.INT, null, "vs", Type.BOOL, null,
                "usr", Type.BOOL, false, "ptp", Type.INT, null, "ext", Type.STR, null,
                "pr", Type.DOUBLE, 0.0, "cr", Type.STR, null, "pmt", Type.STR, null,
                "pt", Type.INT, 0, "tlp", Type.INT, 0, "pd", Type.INT, 0,
                "lg", Type.STR, null, "img", Type.STR, null, "pub", Type.STR, null,
                "aut", Type.STR, null, "yow", Type.STR, null, "yop", Type.STR, null,
                "fd", Type.STR, null, "at", Type.INT, null, "acnt", Type.BOOL, null));
        table("conf", base());

        // content row of a page subject (pn = subj.id)
        table("cont", base(), cols(
                "tp", Type.STR, null, "mv", Type.BOOL, true, "cv", Type.BOOL, true,
                "sv", Type.BOOL, true, "pv", Type.BOOL, true, "sa", Type.STR, null,
                "sc", Type.BOOL, null, "sas", Type.INT, null, "tsh", Type.INT, null,
                "iv", Type.STR, null, "vs", Type.LONG, 0L, "it", Type.STR, null,
                "if", Type.BOOL, false, "src", Type.INT, null));

        // frontends (pn = cont.id)
        table("html", base(), frontEnd(), cols("hl", Type.STR, ""));
        table("cstr", base(), frontEnd(), cols("psv", Type.BOOL, null));
        table("dict", base(), frontEnd(), cols(
                "gd", Type.BOOL, false, "ig", Type.BOOL, false, "sd", Type.BOOL, false,
                "ec", Type.BOOL, false, "ud", Type.BOOL, false, "hit", Type.BOOL, null));
        table("dial", base(), frontEnd(), frontEndText(), engRus());
        table("enru", base(), frontEnd(), frontEndText(), engRus());
        table("sub", base(), frontEnd(), frontEndText(), cols(
                "tsv", Type.BOOL, true, "tcv", Type.BOOL, true, "vs", Type.BOOL, true,
                "ov", Type.BOOL, true, "omv", Type.BOOL, true));
        table("sp", base(), frontEnd(), frontEndText(), cols(
                "wvc", Type.BOOL, true, "wv", Type.BOOL, true));

        // details (pn = frontend id)
        table("word", base(), primitive(), cols(
                "n1", Type.STR, "", "n2", Type.STR, "", "t1", Type.STR, "", "t2", Type.STR, ""));
        table("dial_d", base(), primitive(), textDetail(), cols(
                "hd", Type.BOOL, null, "sj", Type.STR, ""));
        table("sub_d", base(), primitive(), textDetail(), cols("tc", Type.STR, ""));
        table("cstr_d", base(), primitive(), cols(
                "ws", Type.STR, null, "aw", Type.STR, null, "tk", Type.STR, null,
                "ci", Type.BOOL, false, "ttl", Type.STR, null));
        table("sp_d", base(), primitive(), textDetail(), cols(
                "hd", Type.BOOL, null, "ws", Type.STR, null));
        // EngRusDetail has no @DatabaseTable: ORMLite names its table after the class
        table("engrusdetail", base(), primitive(), textDetail());

        PARENT.put("cont", "subj");
        for (String f : new String[]{"html", "cstr", "dict", "dial", "enru", "sub", "sp"}) {
            PARENT.put(f, "cont");
        }
        PARENT.put("word", "dict");
        PARENT.put("dial_d", "dial");
        PARENT.put("sub_d", "sub");
        PARENT.put("cstr_d", "cstr");
        PARENT.put("sp_d", "sp");
        PARENT.put("engrusdetail", "enru");

        Collections.addAll(JSON_TYPED, "subj", "cont", "html", "cstr", "dict", "dial", "sub", "sp",
                "word", "dial_d", "sub_d", "cstr_d", "sp_d", "conf");
    }

    private Schema() {
    }

    /** Depth of a table below subj: subj/conf 0, cont 1, frontends 2, details 3. */
    static int level(String table) {
        int level = 0;
        String t = table;
        while (PARENT.containsKey(t)) {
            t = PARENT.get(t);
            level++;
        }
        return level;
    }

    private static Map<String, Col> base() {
        return cols("id", Type.INT, null, "nm", Type.STR, null, "dc", Type.STR, "", "pn", Type.INT, 0);
    }

    private static Map<String, Col> frontEnd() {
        return cols("wt", Type.INT, null, "l2", Type.BOOL, null);
    }

    private static Map<String, Col> frontEndText() {
        return cols("ew", Type.STR, "", "rw", Type.STR, "", "cl", Type.BOOL, false,
                "cv", Type.BOOL, true, "tv", Type.BOOL, true, "kv", Type.BOOL, true,
                "opc", Type.BOOL, true, "hit", Type.BOOL, null);
    }

    private static Map<String, Col> engRus() {
        return cols("nv", Type.BOOL, null, "ov", Type.BOOL, true);
    }

    private static Map<String, Col> primitive() {
        return cols("sen", Type.STR, null, "ses", Type.STR, null, "sr", Type.STR, null,
                "rs", Type.STR, "", "tf", Type.STR, "", "wt", Type.INT, null);
    }

    private static Map<String, Col> textDetail() {
        return cols("nb", Type.INT, null, "ew", Type.STR, "", "rw", Type.STR, "", "cmt", Type.STR, "");
    }

    /** Triples name, type, default. */
    private static Map<String, Col> cols(Object... spec) {
        Map<String, Col> res = new LinkedHashMap<String, Col>();
        for (int i = 0; i < spec.length; i += 3) {
            res.put((String) spec[i], new Col((Type) spec[i + 1], spec[i + 2]));
        }
        return res;
    }

    @SafeVarargs
    private static void table(String name, Map<String, Col>... parts) {
        Map<String, Col> all = new LinkedHashMap<String, Col>();
        for (Map<String, Col> p : parts) {
            all.putAll(p);
        }
        TABLES.put(name, all);
    }
}
