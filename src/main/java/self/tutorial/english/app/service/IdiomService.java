/*
 * ORMLite helper over the idioms.sqlite database, kept as a lazily built singleton on the current
 * activity's application context. On first use it creates DAOs and any missing tables for four
 * model classes. It also records classes tagged with HierarchyAnnotation under their type string,
 * which resolveClassModel and resolveDao then serve. A static cache of about twenty DictWord
 * entries, keyed by word text or word form, starts a background detail load for each newly cached
 * word.
 */
package self.tutorial.english.app.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;

import self.tutorial.english.app.interfaces.IDictionaryService;
import self.tutorial.english.app.model.dictionary.Abbreviation;
import self.tutorial.english.app.model.dictionary.DictWord;
import self.tutorial.english.app.model.dictionary.IdiomWord;
import self.tutorial.english.app.model.dictionary.TranslateVariant;
import self.tutorial.english.app.model.dictionaryjson.WordDetail;
import self.tutorial.english.app.reflection.HierarchyAnnotation;

public class IdiomService extends OrmLiteSqliteOpenHelper implements IDictionaryService {

    public static final String IDIOMS_DB_FILE = "idioms.sqlite";

    private static IdiomService instance;
    protected static int version = 1;
    /**
     * Static, so it outlives clearInstance and is shared by every instance.
     */
    protected static HashMap<String, DictWord> cache = new HashMap<>();

    protected final int wordCacheMaxSize = 20;

    protected HashMap<Class, Dao> dao = new HashMap<>();
    protected HashMap<String, Class> types = new HashMap<>();

    protected IdiomService(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, IDIOMS_DB_FILE, factory, databaseVersion);
        initDao();
    }

    public static IdiomService get(){
        if (instance == null){
            instance = new IdiomService(ContextService.get().getActivity().getApplicationContext(), ContextService.get().getActivity().getClass().getName(), null, version);
        }
        return instance;
    }

    /**
     * Closes the connection source and the helper, then drops the singleton so the next get opens
     * the database again. Any error while closing is swallowed.
     */
    public static void clearInstance(){
        try {
            if (instance != null) {
                instance.getConnectionSource().close();
                instance.close();
                instance = null;
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource source){
        initDao();
    }

    /**
     * True only when the database file is in the database folder and no download task keyed
     * "DICTIONARY" is still registered.
     */
    public static boolean downloaded(){
        return  (new File(FileSystemService.get().getDatabaseStorage() + "/" + IDIOMS_DB_FILE)).exists() && !DownloadTaskService.get().exist("DICTIONARY");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource source, int oldVersion, int newVersion){
        initDao();
    }

    /**
     * Any registered DAO makes later calls return at once, so the constructor, onCreate, onUpgrade
     * and both resolvers can all call this. If every addDao fails, the map stays empty and the
     * next call tries again.
     */
    protected void initDao(){
        if (dao.size() != 0)
            return;

        try {
            addDao(Abbreviation.class);
            addDao(WordDetail.class);
            addDao(TranslateVariant.class);
            addDao(IdiomWord.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The type is mapped before the DAO is built. If createDao or createTableIfNotExists throws
     * SQLException, the type stays mapped but resolveDao returns null for its class.
     */
    protected void addDao(Class clazz){
        try {
            if (clazz.getAnnotation(HierarchyAnnotation.class) != null)
                types.put(((HierarchyAnnotation)clazz.getAnnotation(HierarchyAnnotation.class)).type(), clazz);

            dao.put(clazz, DaoManager.createDao(connectionSource, clazz));
            TableUtils.createTableIfNotExists(connectionSource, clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Class resolveClassModel(String type){
        initDao();
        return types.get(type);
    }

    @Override
    public Dao resolveDao(Class cls){
        initDao();
        return dao.get(cls);
    }

    public DictWord getWordFromCache(String word){
        if (cache.containsKey(word))
            return cache.get(word);
        return null;
    }

    /**
     * A word already cached under its text is left as is and not reloaded. Eviction begins when a
     * 21st key goes in, and it drops the value that HashMap iteration yields first, which follows
     * key hashes, not insertion order.
     */
    public void addWordToCache(DictWord dictWord){
        if (!cache.containsKey(dictWord.getText())){
            cache.put(dictWord.getText(), dictWord);

            loadWordsDetails(dictWord);

            if (cache.size() > wordCacheMaxSize)
                cache.values().remove(cache.values().toArray()[0]);
        }
    }

    /**
     * Several forms may point to the same DictWord, and each new form starts another detail load
     * for it.
     */
    public void addWordFormToCache(String form, DictWord dictWord){
        if (!cache.containsKey(form)){
            cache.put(form, dictWord);

            loadWordsDetails(dictWord);

            if (cache.size() > wordCacheMaxSize)
                cache.values().remove(cache.values().toArray()[0]);
        }
    }

    /**
     * Each word's load runs on the shared AsyncTask thread pool, so its details fill in after this
     * method returns.
     */
    public void loadWordsDetails(DictWord... dictWords){
        new AsyncTask<DictWord, DictWord, DictWord[]>(){
            @Override
            protected DictWord[] doInBackground(DictWord... dictionaryWords) {
                for (DictWord w : dictionaryWords)
                    w.load(w.getType());
                return dictionaryWords;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dictWords);
    }

    public void clearCache(){
        cache.clear();
    }
}
