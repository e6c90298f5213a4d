// Stand-in for the Tapjoy SDK's purchased item (not served by any registry).
package app.support;

/** An item of a purchase. */
public class PurchaseItem {

    public final String id;
    public final String name;
    public final int quantity;
    public final String token;

    public PurchaseItem(String id, String name, int quantity, String token) {
        this.id = id;
        this.name = name;
        this.quantity = quantity;
        this.token = token;
    }
}
