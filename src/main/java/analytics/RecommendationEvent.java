package analytics;

/**
 * A recommended product was clicked or seen: the product and the campaign that recommended it go
 * into the params beside the given ones.
 */
public class RecommendationEvent extends Event {

    public static final String CLICK = "recommendation.click";
    public static final String SEEN = "recommendation.seen";

    public RecommendationEvent(String action, String label, String productId, String productName,
                               String campaignId, String campaignHash, EventParams params) {
        super("recommendation", action, label, params);
        getParams().put("productId", productId);
        getParams().put("productName", productName);
        getParams().put("campaignId", campaignId);
        getParams().put("campaignHash", campaignHash);
    }
}
