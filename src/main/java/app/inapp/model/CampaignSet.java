package app.inapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend's answer to a CampaignFilter: one Segment per campaign asked about, and the full
 * campaigns that were asked for.
 */
public class CampaignSet {

    public List<Segment> items = new ArrayList<>();
    public List<Campaign> campaigns = new ArrayList<>();

    public List<Segment> getItems() {
        return items;
    }

    public List<Campaign> getCampaigns() {
        return campaigns;
    }
}
