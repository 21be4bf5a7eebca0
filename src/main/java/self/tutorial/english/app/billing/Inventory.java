package self.tutorial.english.app.billing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The items the user owns, as reported by the store, looked up by product id.
 */
public class Inventory {

    private Map<String, Purchase> purchases = new HashMap<>();

    public Inventory(List<Purchase> owned) {
        for (Purchase purchase : owned) {
            purchases.put(purchase.getSku(), purchase);
        }
    }

    /**
     * Returns null when the product is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
