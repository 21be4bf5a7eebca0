/*
 * Opens the dictionary.sqlite database through ORMLite. It keeps one DAO per dictionary model
 * class and a map from each class's HierarchyAnnotation type string to that class. initDao
 * registers everything once: the constructor, the open-helper callbacks and both resolve methods
 * call it, and later calls return at once because the DAO map is no longer empty. Words found
 * elsewhere can be kept in a small static cache, and adding one starts a background load of its
 * details.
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

import java.sql.SQLException;
import java.util.HashMap;

import self.tutorial.english.app.interfaces.IDictionaryService;
import self.tutorial.english.app.model.dictionary.Abbreviation;
import self.tutorial.english.app.model.dictionary.DictWord;
import self.tutorial.english.app.model.dictionary.TranslateVariant;
import self.tutorial.english.app.model.dictionary.WordAD;
import self.tutorial.english.app.model.dictionary.WordEG;
import self.tutorial.english.app.model.dictionary.WordHL;
import self.tutorial.english.app.model.dictionary.WordMO;
import self.tutorial.english.app.model.dictionary.WordPS;
import self.tutorial.english.app.model.dictionary.WordTZ;
import self.tutorial.english.app.model.dictionaryjson.WordDetail;
import self.tutorial.english.app.reflection.HierarchyAnnotation;

public class DictionaryService extends OrmLiteSqliteOpenHelper implements IDictionaryService {

    public static final String DICTIONARY_DB_FILE = "dictionary.sqlite";

    protected static DictionaryService instance;
    protected static int version = 1;
    /**
     * Static, so it survives clearInstance and a rebuilt helper; only clearCache empties it. Keys
     * are a word's text or one of its forms.
     */
    protected static HashMap<String, DictWord> cache = new HashMap<>();

    protected String dbName;
    protected HashMap<Class, Dao> dao = new HashMap<Class, Dao>();
    protected HashMap<String, Class> types = new HashMap<String, Class>();

    /**
     * Cap for the cache: adding a 21st key evicts one entry, bringing the size back to 20.
     */
    protected final int wordCacheMaxSize = 20;

    protected DictionaryService(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, DICTIONARY_DB_FILE, factory, databaseVersion);

        initDao();
    }

    public static void clearInstance(){
        try{
            if( instance!=null ){
                // The connection source is closed before the helper itself, and instance is reset
                // so that the next get() opens a new helper. Exceptions from closing are ignored.
                instance.getConnectionSource().close();
                instance.close();
                instance = null;
            }
        }catch( Exception ex ){
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

        initDao();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // An upgrade only registers DAOs and creates missing tables; existing tables are left as
        // they are.
        initDao();
    }

    protected void initDao(){

        // Returns once any DAO is registered. Each addDao catches its own SQLException, so a class
        // that fails is left out of the map without stopping the others.
        if( dao.size() != 0 )
            return;

        try {
            addDao( Abbreviation.class );
            addDao(WordDetail.class);
            addDao(TranslateVariant.class);

            addDao(WordAD.class);
            addDao(WordEG.class);
            addDao(WordHL.class);
            addDao(WordMO.class);
            addDao(WordPS.class);
            addDao(WordTZ.class);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void addDao( Class tClass ){

        try {
            // Classes carrying HierarchyAnnotation can later be found by its type() string through
            // resolveClassModel.
            if( tClass.getAnnotation( HierarchyAnnotation.class ) != null )
                types.put(((HierarchyAnnotation) tClass.getAnnotation(HierarchyAnnotation.class)).type(), tClass );

            dao.put( tClass, DaoManager.createDao( connectionSource, tClass ) );
            // Tables are created when absent, so a fresh or partial database file gains the model
            // tables.
            TableUtils.createTableIfNotExists( connectionSource, tClass );
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Class resolveClassModel( String type  ){

        initDao();

        // Null for a type that no registered class declares.
        return types.get( type );
    }


    @Override
    public Dao resolveDao(Class tClass) {

        initDao();

        return dao.get( tClass );
    }

    /**
     * Built lazily on the current activity's application context, so the singleton holds no
     * activity. The activity class name passed as database name is not used.
     */
    public static DictionaryService get(){
        if( instance == null )
            instance = new DictionaryService( ContextService.get().getActivity().getApplicationContext(), ContextService.get().getActivity().getClass().getName(), null, version );

        return instance;
    }

    public DictWord getWordFromCache( String text ){
        if( cache.containsKey( text ) )
            return cache.get( text );

        return null;
    }

    public void addWordToCache( DictWord word ){

        // Only new keys are stored; a second add for the same text keeps the first word and does
        // not reload it.
        if( !cache.containsKey( word.getText() ) ) {
            cache.put(word.getText(), word);

            loadWordsDetails( word );

            // Eviction removes one entry holding the first value in HashMap iteration order, which
            // does not follow insertion order.
            if (cache.size() > wordCacheMaxSize)
                cache.values().remove( cache.values().toArray()[0] );
        }
    }

    /**
     * Like addWordToCache, but keyed by a word form, so several forms can map to the same
     * DictWord.
     */
    public void addWordFormToCache( String text, DictWord word ){
        if( !cache.containsKey( text ) ) {
            cache.put(text, word);

            loadWordsDetails( word );

            if (cache.size() > wordCacheMaxSize)
                cache.values().remove( cache.values().toArray()[0] );
        }
    }

    public void loadWordsDetails(final DictWord... words ){

        // Runs on the shared thread pool, so loads for several words can overlap. Each word holds
        // this task as its loader while loading, and the loader is cleared on the UI thread when
        // the task finishes or is cancelled.
        new AsyncTask<DictWord, DictWord, DictWord[] >() {

            @Override
            protected DictWord[] doInBackground( DictWord... dictionaryWords ) {

                for( DictWord word : dictionaryWords ) {
                    word.setLoader( this );
                    word.load( word.getType() );
                }
                return dictionaryWords;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                for( DictWord word : words )
                    word.setLoader( null );
            }

            @Override
            protected void onPostExecute( DictWord[] loadedWords ) {
                super.onPostExecute( loadedWords );
                for( DictWord word : words )
                    word.setLoader( null );
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, words );

    }

    public void clearCache() {

        // очистка кэша
        cache.clear();
    }

}
