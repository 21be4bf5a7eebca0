package self.tutorial.english.app.billing;

/**
 * An owned item: its product id (sku) and the purchase token the store issued for it.
 */
public class Purchase {

    private String sku;
    private String token;

    public Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase(sku: " + sku + ", token: " + token + ")";
    }
}
