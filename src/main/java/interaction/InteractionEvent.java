package interaction;

import java.util.HashMap;

/**
 * What a host is told of a user's interaction with a push: its campaign, variant and data.
 */
public class InteractionEvent {

    public final String campaignHash;
    public final String variantId;
    public final HashMap campaignData;

    public InteractionEvent(String campaignHash, String variantId, HashMap campaignData) {
        this.campaignHash = campaignHash;
        this.variantId = variantId;
        this.campaignData = campaignData;
    }
}
