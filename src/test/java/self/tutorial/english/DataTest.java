package self.tutorial.english;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import self.tutorial.english.app.enums.EDictionarySearchMethod;
import self.tutorial.english.app.model.dictionary.DictWord;
import self.tutorial.english.app.model.dictionary.TranslateVariant;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.model.transaction.SimpleTransaction;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.DatabaseService;
import self.tutorial.english.app.service.MarketService;
import self.tutorial.english.app.service.PreferenceService;
import self.tutorial.english.app.util.HtmlProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Parts the data jobs rest on: the dictionary's word detail JSON, a load batch with a broken
 * statement, the links of lesson HTML, and a locked subject offered for sale with the billing
 * stand-in.
 */
public class DataTest extends AppTest {

    /**
     * A word read back from a dictionary.sqlite laid out as the downloaded one, its translation
     * variants from translation_variants and its detail JSON (own definitions and homonyms) turned
     * into the card's text.
     */
    @Test
    public void dictionaryWordDetailJsonIsParsed() {
        // The main screen's activity only as the app's context: the loader is not started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(main.getDatabasePath("dictionary.sqlite"), null);
        db.execSQL("CREATE TABLE abbreviations (id INTEGER PRIMARY KEY, a VARCHAR, value VARCHAR)");
        db.execSQL("CREATE TABLE word_details (id INTEGER PRIMARY KEY, w TEXT, json TEXT)");
        db.execSQL("CREATE TABLE translation_variants (word_id INTEGER, t_name INTEGER, id INTEGER PRIMARY KEY, text VARCHAR, translation_id INTEGER)");
        db.execSQL("CREATE TABLE word_h_l (word_id INTEGER, t_name INTEGER, id INTEGER PRIMARY KEY, tables INTEGER, text VARCHAR)");
        db.execSQL("INSERT INTO abbreviations VALUES (1, 'n', 'сущ.'), (2, 'v', 'гл.')");
        db.execSQL("INSERT INTO word_h_l VALUES (NULL, NULL, 7, 0, 'light')");
        db.execSQL("INSERT INTO translation_variants VALUES (7, 3, 1, 'свет', 0), (7, 3, 2, 'зажигать', 0)");
        db.execSQL("INSERT INTO word_details VALUES (1, 'light', ?)", new Object[]{
                "{\"def\":[{\"ts\":\"laɪt\",\"class\":\"n\",\"trn\":[{\"num\":\"1\",\"tr\":[{\"text\":\"свет\"}],"
                        + "\"ex\":[{\"text\":\"turn on the light\",\"tr\":\"включить свет\"}]}]}],"
                        + "\"hom\":[{\"numRB\":\"II\",\"def\":[{\"ts\":\"laɪt\",\"class\":\"v\",\"hom\":[{\"numR\":\"a\","
                        + "\"trn\":[{\"num\":\"1\",\"tr\":[{\"text\":\"зажигать\"}]}]}]}]}]}"});
        db.execSQL("PRAGMA user_version = 1");
        db.close();
        // As the dictionary download does when it has unpacked the file.
        PreferenceService.get().save(R.string.OPTION_LAST_UPDATE_DICTIONARY, 1700000000L);

        DictWord word = ContentService.get().findWordInDictionary("light", EDictionarySearchMethod.WORD_DEFAULT);

        assertNotNull(word);
        List<String> variants = new ArrayList<>();
        for (TranslateVariant variant : word.getTranslateVariants()) variants.add(variant.getText());
        assertEquals("[свет, зажигать]", variants.toString());
        assertEquals("laɪt", word.getTranscription());
        String card = word.getDetailFormattedJson(null);
        assertTrue(card, card.contains("<b>II</b>"));
        assertTrue(card, card.contains("<i class='type'>гл.</i>"));
        assertTrue(card, card.contains("<div class='item'>a</div>"));
        assertTrue(card, card.contains("зажигать; "));
        assertTrue(card, card.contains("<i class='type'>сущ.</i>"));
        assertTrue(card, card.contains("свет; "));
        assertTrue(card, card.contains("<div class='example'>turn on the light - включить свет</div>"));
    }

    /**
     * A batch of load lines where one statement breaks the primary key: that statement alone is
     * skipped and the others commit.
     */
    @Test
    public void brokenStatementSkippedOthersCommit() throws Exception {
        Robolectric.buildActivity(MainActivity.class).create();
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        String[] lines = {
                "{\"q\":\"INSERT INTO \\\"conf\\\" (\\\"id\\\",\\\"nm\\\") VALUES (?,?)\",\"p\":[9001,\"see look\"]}",
                "{\"q\":\"INSERT INTO \\\"conf\\\" (\\\"id\\\",\\\"nm\\\") VALUES (?,?)\",\"p\":[9001,\"make do\"]}",
                "{\"q\":\"INSERT INTO \\\"conf\\\" (\\\"id\\\",\\\"nm\\\") VALUES (?,?)\",\"p\":[9002,\"say tell\"]}",
        };
        List<SimpleTransaction> batch = new ArrayList<>();
        for (String line : lines) batch.add(mapper.readValue(line, SimpleTransaction.class));

        DatabaseService.get().callInTransaction(batch);

        Cursor cursor = DatabaseService.get().getReadableDatabase().rawQuery("SELECT id, nm FROM conf WHERE id >= ? ORDER BY id", new String[]{"9001"});
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) rows.add(cursor.getInt(0) + " " + cursor.getString(1));
        cursor.close();
        assertEquals("[9001 see look, 9002 say tell]", rows.toString());
    }

    /**
     * Lesson HTML for the WebViews: a link without a scheme gets http, a secure link stays as it
     * is.
     */
    @Test
    public void lessonHtmlLinksKeepTheirScheme() {
        Robolectric.buildActivity(MainActivity.class).create();
        String page = HtmlProcessor.prepare("<a href='https://www.example.com/a'>a</a><img src='//www.example.com/b.png'>", "");
        assertTrue(page, page.contains("href='https://www.example.com/a'"));
        assertTrue(page, page.contains("src='http://www.example.com/b.png'"));
    }

    /**
     * A locked subject is offered for sale; accepting goes to the purchase flow, which the billing
     * stand-in ends without a purchase: the app says so, the subject stays unpaid and nothing is
     * reported to the server.
     */
    @Test
    public void lockedSubjectStaysUnpaid() {
        MainActivity main = startMain();
        Subject idioms = ContentService.get().getSubject(4);
        assertTrue(idioms.isLocked());

        MarketService.get().process(idioms, true);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.button_accept).performClick();
        runFor(1000);

        assertFalse(offer.isShowing());
        assertTrue(ImportTest.dialogMessages().contains("Не удалось завершить операцию."));
        assertFalse(idioms.isPaid());
        assertFalse(ContentService.get().getSubject(4).isPaid());
        assertNull(shadowOf(main).getNextStartedActivity());
        for (String request : server.getRequests()) assertFalse(request, request.startsWith("purchase"));
    }
}
