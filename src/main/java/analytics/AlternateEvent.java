package analytics;

import pricing.Price;

/**
 * The removed-from-cart event, the counterpart of AddedToCartEvent.
 */
public class AlternateEvent extends CartEvent {

    public AlternateEvent(String label, String sku, Price price, int quantity, EventParams params) {
        super("product.removedFromCart", label, sku, price, quantity, params);
    }
}
