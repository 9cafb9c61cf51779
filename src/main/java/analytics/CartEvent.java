package analytics;

import pricing.Price;

/**
 * A product put into or taken out of the cart: its sku, amount, currency and quantity go into the
 * params beside the given ones.
 */
public abstract class CartEvent extends Event {

    public CartEvent(String action, String label, String sku, Price price, int quantity, EventParams params) {
        super("product", action, label, params);
        getParams().put("sku", sku);
        getParams().put("amount", price.getValue());
        getParams().put("currency", price.getCurrency().getCurrencyCode());
        getParams().put("quantity", quantity);
    }
}
