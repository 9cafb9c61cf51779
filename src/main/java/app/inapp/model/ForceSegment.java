package app.inapp.model;

/**
 * Names the campaign to render; a forced one (from a push) also names its variant and skips the
 * segment check.
 */
public class ForceSegment {

    public final String campaignId;
    public final String variantId;
    public final Boolean force;

    public ForceSegment(String campaignId, String variantId, Boolean force) {
        this.campaignId = campaignId;
        this.variantId = variantId;
        this.force = force;
    }
}
