package app.inapp.model;

/**
 * Whether the user is in the segment of one campaign.
 */
public class Segment {

    public String campaignId;
    public boolean matched;

    public String getCampaignId() {
        return campaignId;
    }

    public boolean isMatched() {
        return matched;
    }
}
