package app.inapp.model;

import app.inapp.display.DisplayControllerImpl;

/**
 * A rendered message of one campaign variant.
 */
public class Action {

    public String campaignId;
    public String variantId;
    public String html;

    public String getCampaignId() {
        return campaignId;
    }

    public String getVariantId() {
        return variantId;
    }

    public String getHtml() {
        return html;
    }

    /**
     * Shows the message and records the display for capping.
     */
    public void execute() {
        DisplayControllerImpl.getInstance().show(this);
    }
}
