/*
 * Reports a product put into the cart, as a CartEvent under the action "product.addedToCart".
 */
package analytics;

import pricing.Price;

public class AddedToCartEvent extends CartEvent {

    public AddedToCartEvent(String label, String sku, Price price, int quantity, EventParams params) {
        super("product.addedToCart", label, sku, price, quantity, params);
    }
}
