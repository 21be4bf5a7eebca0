// Part of the stand-in for the app's content server (stubs/server, see ContentServer and README).
package stubserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The server's data, read from the seed folder: server.json (versions, advert, list of data
 * files), the data files (table name -> list of rows; a row may carry "_pri" 0 = catalog,
 * "_mod" modification time in unix seconds, "_del" true = deleted) and dictionary.json (the
 * offline dictionary's words). Every key of a row is checked against {@link Schema}.
 */
final class Seed {

    /** Placeholder in seed strings, rendered as http://&lt;Host&gt;/media. */
    static final String MEDIA = "{media}";

    /** One row of a content table. */
    static final class Record {
        final String table;
        final Map<String, Object> values;
        final int id;
        final int order;
        final int priority;
        final boolean deleted;
        volatile long modified;

        Record(String table, Map<String, Object> values, int order, int priority, boolean deleted, long modified) {
            this.table = table;
            this.values = values;
            this.id = ((Number) values.get("id")).intValue();
            this.order = order;
            this.priority = priority;
            this.deleted = deleted;
            this.modified = modified;
        }

        int parentId() {
            Object pn = values.get("pn");
            return pn == null ? 0 : ((Number) pn).intValue();
        }

        String str(String key) {
            Object v = values.get(key);
            return v instanceof String ? (String) v : null;
        }
    }

    final long dataVersion;
    final long dictionaryVersion;
    final Map<String, Object> advert;
    final Map<String, Object> dictionary;
    final List<Record> records = new ArrayList<Record>();

    @SuppressWarnings("unchecked")
    Seed(File dir) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        Map<String, Object> server = mapper.readValue(new File(dir, "server.json"), Map.class);
        dataVersion = ((Number) server.get("dataVersion")).longValue();
        advert = (Map<String, Object>) server.get("advert");
        dictionary = mapper.readValue(new File(dir, (String) server.get("dictionary")), Map.class);
        dictionaryVersion = ((Number) dictionary.get("version")).longValue();

        Set<String> seen = new HashSet<String>();
        for (Object name : (List<Object>) server.get("data")) {
            Map<String, Object> file = mapper.readValue(new File(dir, (String) name), Map.class);
            for (Map.Entry<String, Object> e : file.entrySet()) {
                String table = e.getKey();
                Map<String, Schema.Col> cols = Schema.TABLES.get(table);
                if (cols == null)
                    throw new IOException(name + ": unknown table " + table);
                for (Object o : (List<Object>) e.getValue()) {
                    Map<String, Object> row = (Map<String, Object>) o;
                    Record r = toRecord(table, cols, row, name + "/" + table);
                    if (!seen.add(table + "#" + r.id))
                        throw new IOException(name + ": duplicate " + table + " id " + r.id);
                    records.add(r);
                }
            }
        }
    }

    private Record toRecord(String table, Map<String, Schema.Col> cols, Map<String, Object> row, String where)
            throws IOException {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        int priority = table.equals("subj") || table.equals("conf") ? 0 : 1;
        boolean deleted = false;
        long modified = dataVersion;
        for (Map.Entry<String, Object> e : row.entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            if (key.equals("_pri")) {
                priority = ((Number) v).intValue();
            } else if (key.equals("_mod")) {
                modified = ((Number) v).longValue();
            } else if (key.equals("_del")) {
                deleted = Boolean.TRUE.equals(v);
            } else {
                Schema.Col col = cols.get(key);
                if (col == null)
                    throw new IOException(where + ": unknown column " + key + " in " + row);
                values.put(key, coerce(col.type, v, where + "." + key));
            }
        }
        Object id = values.get("id");
        if (!(id instanceof Number) || ((Number) id).intValue() <= 0 || ((Number) id).intValue() >= 1000000)
            throw new IOException(where + ": id must be 1..999999: " + row);
        if (!deleted && values.get("nm") == null)
            throw new IOException(where + ": nm missing: " + row);
        return new Record(table, values, records.size(), priority, deleted, modified);
    }

    static Object coerce(Schema.Type type, Object v, String where) throws IOException {
        if (v == null)
            return null;
        switch (type) {
            case INT:
                if (v instanceof Number) return ((Number) v).intValue();
                break;
            case LONG:
                if (v instanceof Number) return ((Number) v).longValue();
                break;
            case DOUBLE:
                if (v instanceof Number) return ((Number) v).doubleValue();
                break;
            case BOOL:
                if (v instanceof Boolean) return v;
                if (v instanceof Number) return ((Number) v).intValue() != 0;
                break;
            case STR:
                if (v instanceof String) return v;
                break;
        }
        throw new IOException(where + ": expected " + type + " but got " + v);
    }

    Record find(String table, int id) {
        for (Record r : records)
            if (r.table.equals(table) && r.id == id)
                return r;
        return null;
    }

    /** Live rows of a table whose pn is one of parents. */
    List<Record> children(String table, Collection<Integer> parents) {
        List<Record> res = new ArrayList<Record>();
        for (Record r : records)
            if (r.table.equals(table) && !r.deleted && parents.contains(r.parentId()))
                res.add(r);
        return res;
    }

    /** The subjects with the given ids and all their descendants (unknown ids are skipped). */
    Set<Integer> subjectTree(Collection<Integer> roots) {
        Set<Integer> res = new LinkedHashSet<Integer>();
        for (Integer id : roots) {
            Record s = find("subj", id);
            if (s != null && !s.deleted)
                res.add(id);
        }
        int size;
        do {
            size = res.size();
            for (Record r : children("subj", res))
                res.add(r.id);
        } while (res.size() != size);
        return res;
    }

    /**
     * Every row (tombstones included) of the given subjects' trees: the subjects when withSubjects,
     * their content rows, frontends and details, parents before children.
     */
    List<Record> treeRecords(Set<Integer> subjects, boolean withSubjects) {
        Map<String, Set<Integer>> ids = new LinkedHashMap<String, Set<Integer>>();
        ids.put("subj", subjects);
        List<Record> res = new ArrayList<Record>();
        for (String table : byLevel(Schema.TABLES.keySet())) {
            String parent = Schema.PARENT.get(table);
            Set<Integer> own = new HashSet<Integer>();
            for (Record r : records) {
                if (!r.table.equals(table))
                    continue;
                boolean inTree = table.equals("subj") ? subjects.contains(r.id)
                        : parent != null && ids.containsKey(parent) && ids.get(parent).contains(r.parentId());
                if (!inTree)
                    continue;
                if (!r.deleted)
                    own.add(r.id);
                if (withSubjects || !table.equals("subj"))
                    res.add(r);
            }
            if (parent != null)
                ids.put(table, own);
        }
        return res;
    }

    /** Catalog rows (priority 0) modified at or after date, parents before children. */
    List<Record> catalog(long date) {
        List<Record> res = new ArrayList<Record>();
        for (Record r : records)
            if (r.priority == 0 && r.modified >= date)
                res.add(r);
        sortByLevel(res);
        return res;
    }

    /** The top subject (pn = 0) above a subject, or the subject itself. */
    Record top(Record subject) {
        Record s = subject;
        while (s != null && s.parentId() != 0) {
            Record p = find("subj", s.parentId());
            if (p == null)
                break;
            s = p;
        }
        return s;
    }

    /** The cont row whose field key holds the given media value. */
    Record contentWithMedia(String key, String value) {
        for (Record r : records)
            if (r.table.equals("cont") && !r.deleted && value.equals(r.str(key)))
                return r;
        return null;
    }

    /** Every "{media}/..." path named anywhere in the rows. */
    Set<String> mediaPaths() {
        Set<String> res = new LinkedHashSet<String>();
        for (Record r : records)
            for (Object v : r.values.values())
                if (v instanceof String && ((String) v).startsWith(MEDIA + "/"))
                    res.add(((String) v).substring(MEDIA.length() + 1));
        return res;
    }

    static void sortByLevel(List<Record> list) {
        Collections.sort(list, new Comparator<Record>() {
            @Override
            public int compare(Record a, Record b) {
                int la = Schema.level(a.table), lb = Schema.level(b.table);
                return la != lb ? la - lb : a.order - b.order;
            }
        });
    }

    private static List<String> byLevel(Collection<String> tables) {
        List<String> res = new ArrayList<String>(tables);
        Collections.sort(res, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Schema.level(a) - Schema.level(b);
            }
        });
        return res;
    }
}
