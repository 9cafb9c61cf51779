package pricing;

import java.io.Serializable;
import java.util.Currency;

/**
 * An amount in a currency, as a cart event carries it.
 */
public class Price implements Serializable {

    public final float value;
    public final Currency currency;

    public Price(float value, Currency currency) {
        this.value = value;
        this.currency = currency;
    }

    public float getValue() {
        return value;
    }

    public Currency getCurrency() {
        return currency;
    }
}
