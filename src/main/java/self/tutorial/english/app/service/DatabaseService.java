/*
 * Singleton ORMLite SQLite helper for the app's models. Creating it, creating the database or
 * upgrading it runs initDao, which makes a DAO and, if missing, a table for each listed model
 * class, and records classes that carry HierarchyAnnotation under their type string. Other code
 * reaches DAOs and model classes through resolveDao and resolveClassModel, which call initDao
 * first. It also runs batches of Transaction or SimpleTransaction objects inside one transaction,
 * seeds the favorites subject, and migrates schema version 1 to 2.
 */
package self.tutorial.english.app.service;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.enums.ESubjectParsingType;
import self.tutorial.english.app.model.general.Confusion;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.Favorite;
import self.tutorial.english.app.model.general.FavoriteItem;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.model.general.frontend.Constructor;
import self.tutorial.english.app.model.general.frontend.Dictionary;
import self.tutorial.english.app.model.general.frontend.DictionaryInspection;
import self.tutorial.english.app.model.general.frontend.EngRus;
import self.tutorial.english.app.model.general.frontend.HtmlPage;
import self.tutorial.english.app.model.general.frontend.Minidialog;
import self.tutorial.english.app.model.general.frontend.SentencePattern;
import self.tutorial.english.app.model.general.frontend.Subtitle;
import self.tutorial.english.app.model.general.primitive.ConstructorDetail;
import self.tutorial.english.app.model.general.primitive.EngRusDetail;
import self.tutorial.english.app.model.general.primitive.MinidialogDetailItem;
import self.tutorial.english.app.model.general.primitive.MinidialogDetailTitle;
import self.tutorial.english.app.model.general.primitive.SentencePatternDetailItem;
import self.tutorial.english.app.model.general.primitive.SentencePatternDetailTitle;
import self.tutorial.english.app.model.general.primitive.SubtitleDetail;
import self.tutorial.english.app.model.general.primitive.TextDetail;
import self.tutorial.english.app.model.general.primitive.Word;
import self.tutorial.english.app.model.menu.DrawerMenuItem;
import self.tutorial.english.app.model.menu.MainMenuItem;
import self.tutorial.english.app.model.menu.ShopMenuItem;
import self.tutorial.english.app.model.transaction.SimpleTransaction;
import self.tutorial.english.app.model.transaction.Transaction;
import self.tutorial.english.app.reflection.HierarchyAnnotation;

public class DatabaseService extends OrmLiteSqliteOpenHelper {
    /**
     * One DAO per model class; a non-empty map is how initDao knows registration already ran.
     */
    private HashMap<Class, Dao> dao = new HashMap<Class, Dao>();
    /**
     * Maps a HierarchyAnnotation type string to its model class; a later class with the same type
     * replaces the earlier one.
     */
    private HashMap<String, Class> types = new HashMap<String, Class>();

    /**
     * Passed to the helper as the schema version; opening a database stored at version 1 runs
     * onUpgrade with 1 and 2.
     */
    private static int version = 2;

    /**
     * onUpgrade marks subj rows with an id at or above this value with mySubject = 1.
     */
    public static final int ID_ADDON_SUBJECT = 1000000;

    public static final int ID_ADDON_CONTENT = 1000000;
    public static final int ID_ADDON_ENGRUS = 2000000;
    public static final int ID_ADDON_SUBTITLE = 2000000;
    public static final int ID_ADDON_ENGRUS_DETAIL = 5000000;
    public static final int ID_ADDON_SUBTITLE_DETAIL = 5000000;

    private static DatabaseService instance;

    /**
     * Private so the only instance comes from get(); initDao runs here so DAOs are ready as soon
     * as the helper exists.
     */
    private DatabaseService(Context context, String databaseName,
                            SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);

        initDao();
    }

    /**
     * Closes the connection source and then the helper, and drops the singleton so the next get()
     * opens a new one. If either close throws, the error is ignored and the instance reference is
     * kept.
     */
    public static void clearInstance() {
        try {
            if (instance != null) {
                instance.getConnectionSource().close();
                instance.close();
                instance = null;
            }
        } catch (Exception error) {
            //do nothing
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // Tables come from createTableIfNotExists in addDao, so no table DDL is written here.
        initDao();
    }

    public void createUserData() {
        Favorite favorite = new Favorite();
        // The fixed id 1000001 is at or above ID_ADDON_SUBJECT, in the range that onUpgrade marks
        // with mySubject = 1.
        favorite.setId(1000001);
        favorite.setParentId(0);
        favorite.setName("Избранное");
        favorite.setType(0);
        favorite.setCustom(true);
        favorite.setCustomType(ESubjectParsingType.FAVORITE);
        favorite.setWeight(99999999);
        favorite.setVisible(false);
        favorite.insert(null);
    }

    /**
     * All transactions run in one ORMLite transaction with the same timestamp. Any exception rolls
     * them all back and is passed on to the caller, so a failed batch is not taken for stored. The
     * caller's list is cleared in every case.
     */
    public void callInTransaction(final List<Transaction> transactions, final long timestamp) {
        try {
            TransactionManager.callInTransaction(get().getConnectionSource(), new Callable() {
                @Override
                public Object call() throws Exception {
                    for (Transaction transaction : transactions) {
                        transaction.execute(timestamp);
                    }
                    return null;
                }
            });
        } catch (Exception error) {
            // Checked exceptions from ORMLite or from a transaction are wrapped, so callers see an
            // unchecked exception.
            throw new RuntimeException(error);
        } finally {
            transactions.clear();
        }
    }

    /**
     * Runs on a raw SQLite transaction. A SQLiteConstraintException only skips that one item, so
     * the rest still commit; any other exception leaves the transaction unmarked, endTransaction
     * rolls everything back, and the exception propagates.
     */
    public void callInTransaction(final List<SimpleTransaction> insertTransactions) {
        getWritableDatabase().beginTransaction();
        try {
            for (SimpleTransaction transaction : insertTransactions) {
                try {
                    transaction.execute(getWritableDatabase());
                } catch (SQLiteConstraintException e) {
                    //do nothing
                }
            }
            // Reached only when the loop finishes, so only then does endTransaction commit.
            getWritableDatabase().setTransactionSuccessful();
        } finally {
            getWritableDatabase().endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only the exact step from 1 to 2 is migrated; any other pair only runs initDao.
        if (oldVersion == 1 && newVersion == 2) {
            try {
                // Adds the mySubject column, sets it to 0 on every row, then to 1 where the id is
                // at least ID_ADDON_SUBJECT: id 42 gets 0, id 1000001 gets 1.
                String alterSQL = "alter table subj add mySubject integer;";
                sqLiteDatabase.execSQL(alterSQL);

                String updateSQL1 = "update subj set mySubject = 0;";
                sqLiteDatabase.execSQL(updateSQL1);

                String updateSQL2 = "update subj set mySubject = 1 where id >= " + ID_ADDON_SUBJECT + ";";
                sqLiteDatabase.execSQL(updateSQL2);
            } catch (Exception error) {
                // On failure the user is asked to clear the app data and restart; onUpgrade still
                // goes on to initDao.
                AlertService.showNotificationDialog(ENDialogType.ERROR, "Ошибка при подготовке базы данных." +
                        " Удалите данные приложения через системные настройки и запустите его заново.");
            }
        }
        initDao();
    }

    @SuppressWarnings({"unchecked", "varargs"})
    private void initDao() {
        // Makes repeat calls cheap; a class whose addDao failed is not retried, and resolveDao
        // returns null for it.
        if (dao.size() != 0) return;

        try {
            addDao(Subject.class);
            addDao(Favorite.class);
            addDao(Content.class);
            addDao(Dictionary.class);
            addDao(DictionaryInspection.class);

            addDao(HtmlPage.class);
            addDao(Constructor.class);
            addDao(SentencePattern.class);
            addDao(Confusion.class);

            addDao(Word.class);
            addDao(TextDetail.class);
            addDao(Subtitle.class);
            addDao(SubtitleDetail.class);

            addDao(Minidialog.class);
            addDao(MinidialogDetailItem.class);
            addDao(MinidialogDetailTitle.class);

            addDao(EngRus.class);
            addDao(EngRusDetail.class);

            addDao(ConstructorDetail.class);
            addDao(SentencePatternDetailItem.class);
            addDao(SentencePatternDetailTitle.class);

            addDao(FavoriteItem.class);

            addDao(MainMenuItem.class);
            addDao(ShopMenuItem.class);
            addDao(DrawerMenuItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addDao(Class clazz) {
        try {
            // Classes with HierarchyAnnotation are registered under their type so
            // resolveClassModel can find them.
            if (clazz.getAnnotation(HierarchyAnnotation.class) != null) {
                types.put(((HierarchyAnnotation) clazz.getAnnotation(HierarchyAnnotation.class)).type(), clazz);
            }
            // The DAO is stored before the table is created, so it stays registered even if table
            // creation throws.
            dao.put(clazz, DaoManager.createDao(connectionSource, clazz));
            TableUtils.createTableIfNotExists(connectionSource, clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Class resolveClassModel(String type) {
        initDao();
        // Returns null for a type no registered class carries.
        return types.get(type);
    }

    /**
     * The first call needs ContextService's activity; the helper keeps its application context.
     * The database file is named after that activity's class name, so the first caller decides
     * which file is opened.
     */
    public static DatabaseService get() {
        if (instance == null) {
            instance = new DatabaseService(ContextService.get().getActivity().getApplicationContext(),
                    ContextService.get().getActivity().getClass().getName(), null, version);
        }

        return instance;
    }

    public Dao resolveDao(Class model) {
        initDao();
        // Returns null for a class that is not in the initDao list.
        return dao.get(model);
    }
}
