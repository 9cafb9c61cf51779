/*
 * Builds the event map for a push interaction and publishes it through the PushEvents singleton. A
 * button click is published under the fixed name push.button.click, with the button's title added
 * under BUTTON_ID.
 */
package callback;

import java.util.HashMap;

import campaign.Campaign;
import events.PushEvents;

/**
 * Tells PushEvents' listeners (the push handler's interaction listener) what the user did with a
 * push.
 */
public final class PushCallbackManager {

    /**
     * Created eagerly when the class loads, so every caller shares one instance.
     */
    public static final PushCallbackManager instance = new PushCallbackManager();

    public static PushCallbackManager getInstance() {
        return instance;
    }

    public void notifyEvent(String eventName, Campaign campaign, HashMap<String, String> campaignData) {
        PushEvents.getInstance().publish(eventData(eventName, campaign, campaignData));
    }

    public void notifyActionButton(String buttonTitle, Campaign campaign, HashMap<String, String> campaignData) {
        HashMap<String, Object> data = eventData("push.button.click", campaign, campaignData);
        data.put(PushEvents.BUTTON_ID, buttonTitle);
        PushEvents.getInstance().publish(data);
    }

    public HashMap<String, Object> eventData(String eventName, Campaign campaign, HashMap<String, String> campaignData) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(PushEvents.EVENT_NAME, eventName);
        // campaign must be non-null; its id becomes the campaign hash.
        data.put(PushEvents.CAMPAIGN_HASH, campaign.getId());
        // Published as a decimal string, so variant 3 becomes "3".
        data.put(PushEvents.VARIANT_ID, String.valueOf(campaign.getVariantId()));
        // The caller's map is stored as is, not copied, so later changes to it show in the
        // published data.
        data.put(PushEvents.CAMPAIGN_DATA, campaignData);
        return data;
    }
}
