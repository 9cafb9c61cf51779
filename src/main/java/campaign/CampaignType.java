package campaign;

/**
 * The kinds of campaign screens.
 */
public enum CampaignType {
    BANNER,
    WALKTHROUGH
}
