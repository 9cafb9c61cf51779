package app.inapp.model;

import java.util.List;

/**
 * Asks the backend whether the user is in the segments of these campaigns, and for the full form of
 * the campaigns the client lacks.
 */
public class CampaignFilter {

    public final List<String> segments;
    public final List<String> campaigns;

    public CampaignFilter(List<String> segments, List<String> campaigns) {
        this.segments = segments;
        this.campaigns = campaigns;
    }
}
