package app.inapp.triggers;

/**
 * An event name that triggers one campaign.
 */
public class TriggerEntry {

    public final String campaignId;
    public final String name;

    public TriggerEntry(String campaignId, String name) {
        this.campaignId = campaignId;
        this.name = name;
    }

    public String getCampaignId() {
        return campaignId;
    }
}
