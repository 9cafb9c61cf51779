package plugin.bridge

import analytics.AddedToCartEvent
import analytics.AlternateEvent
import pricing.Price
import analytics.EventParams
import java.util.Currency
import java.util.Locale

class AnalyticsEvent(
    eventLabel: String,
    parameters: Map<String, Any?>,
) {
    val label: String = eventLabel
    val parameters: Map<String, Any?> = parameters
    /**
     * A missing or non-Double amount becomes -1.0; an Int such as 5 fails the cast and gives -1.0
     * too.
     */
    val amount: Double = (parameters["amount"] as? Double ?: -1.0)
    val language: String = (parameters["language"] as? String ?: "")
    val sku: String = (parameters["sku"] as? String ?: "")
    /**
     * A missing or non-Int quantity counts as 1.
     */
    val quantity: Int = (parameters["quantity"] as? Int ?: 1)

    public fun buildEvent(): AddedToCartEvent {
        return AddedToCartEvent(
            label,
            sku,
            buildPrice(amount.toFloat(), language),
            quantity,
            buildCustomProperties().build()
        )
    }

    public fun buildAlternateEvent(): AlternateEvent {
        return AlternateEvent(
            label,
            sku,
            buildPrice(amount.toFloat(), language),
            quantity,
            buildCustomProperties().build()
        )
    }

    // Every parameter except the ones already mapped to dedicated fields.
    public fun buildCustomProperties(): EventParams.Builder {
        val paramsBuilder = EventParams.Builder()
        // The four keys that become dedicated fields are skipped; every other entry is passed on,
        // null values included.
        parameters.forEach { (key, value) ->
            when (key) {
                "amount", "language", "sku", "quantity" -> {}
                else -> paramsBuilder.putObject(key, value)
            }
        }
        return paramsBuilder
    }

    // The same code is used as the locale's language and country to resolve the currency.
    public fun buildPrice(value: Float, localeCode: String): Price {
        // "pl" becomes Locale("pl", "PL") and gives PLN. A code that is no country, such as "en",
        // or none at all gives the device locale's currency.
        return Price(
            value,
            runCatching {
                Currency.getInstance(Locale(localeCode.lowercase(Locale.getDefault()), localeCode.uppercase(Locale.getDefault())))
            }.getOrElse { Currency.getInstance(Locale.getDefault()) }
        )
    }
}
