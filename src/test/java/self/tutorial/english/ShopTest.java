package self.tutorial.english;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import stubserver.ContentServer;

import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.service.DatabaseService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static self.tutorial.english.ConstructorTest.findText;
import static self.tutorial.english.ConstructorTest.openDrawer;
import static self.tutorial.english.ConstructorTest.row;
import static self.tutorial.english.ConstructorTest.tap;

/**
 * J6: the shop lists the paid sections with their prices; without a purchase a section stays
 * locked, and a purchase the server holds for the account opens it.
 */
public class ShopTest extends AppTest {

    /**
     * Shop → paid section → "Купить": the billing stand-in ends unpaid, the app says so, nothing is
     * bought and the section stays locked and off the main screen.
     */
    @Test
    public void lockedSectionStaysLockedUnpaid() throws Exception {
        MainActivity main = startMain();
        assertNull(findText(main.findViewById(R.id.main_menu_holder), "Идиомы"));
        openDrawer(main);
        tap(row(findText(main.findViewById(R.id.navigation_drawer_left), "Магазин")));
        ShopActivity shop = next(main, ShopActivity.class);

        View item = row(findText(shop.findViewById(R.id.main_menu_holder), "Идиомы"));
        assertEquals("99.0 RUB", ((TextView) item.findViewById(R.id.main_menu_item_price)).getText().toString());
        tap(item);
        SubjectDetailsActivity details = next(shop, SubjectDetailsActivity.class);
        TextView buy = (TextView) details.findViewById(R.id.payoropen);
        assertEquals("Купить за 99.0 RUB", buy.getText().toString());
        tap(buy);
        runFor(500);
        assertTrue(ImportTest.dialogMessages().contains("Не удалось завершить операцию."));

        Subject subject = (Subject) DatabaseService.get().resolveDao(Subject.class).queryForId(4);
        assertTrue(subject.isLocked());
        assertFalse(subject.isPaid());
        assertEquals(2, subject.getLocation());
        for (ContentServer.Purchase purchase : server.getPurchases()) {
            assertFalse(purchase.account.equals(String.valueOf("demo_user".hashCode())));
        }
    }

    /**
     * A purchase recorded on the server for the account is restored at start (payments): the
     * section is paid, moves to the main screen and opens with its content.
     */
    @Test
    public void recordedPurchaseOpensSection() throws Exception {
        // an account of its own, so the purchase reaches no other test
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("buyer@example.org", "com.google"));
        server.recordPurchase(String.valueOf("buyer@example.org".hashCode()), "premium_pack", "token-1", 99.0);
        MainActivity main = startMain();

        Subject subject = (Subject) DatabaseService.get().resolveDao(Subject.class).queryForId(4);
        assertTrue(subject.isPaid());
        assertEquals(1, subject.getLocation());
        View item = row(findText(main.findViewById(R.id.main_menu_holder), "Идиомы"));
        assertNotNull(item);
        tap(item);
        ContentActivity content = next(main, ContentActivity.class);
        runFor(1000);
        assertNotNull(findText(content.findViewById(R.id.content_first_level_holder), "Идиомы в речи"));
    }

    /**
     * Waits for the activity the given one starts and builds it as the system does.
     */
    static <T extends Activity> T next(final Activity from, Class<T> type) {
        Intent started = nextStarted(from, 20000);
        assertEquals(type.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started).setup().get();
        runFor(300);
        return activity;
    }
}
