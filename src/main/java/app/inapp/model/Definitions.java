/*
 * The backend's in-app campaign list, left empty when the answer omits it.
 */
package app.inapp.model;

import java.util.ArrayList;
import java.util.List;

public class Definitions {

    public List<Campaign> campaigns = new ArrayList<>();

    public List<Campaign> getCampaigns() {
        return campaigns;
    }
}
