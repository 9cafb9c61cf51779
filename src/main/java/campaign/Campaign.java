package campaign;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import analytics.EventParams;

/**
 * The content of a simple push: the campaign it comes from, its text, what a click opens and its
 * action buttons. It travels in the notification's intents as a Serializable extra.
 */
public class Campaign implements Serializable {

    public static class Button implements Serializable {
        @SerializedName("title") public String title;
        @SerializedName("action_type") public ActionType actionType;
        @SerializedName("action") public String action;
    }

    @SerializedName("id") public String id;
    @SerializedName("variant_id") public int variantId;
    @SerializedName("type") public String type;
    @SerializedName("title") public String title;
    @SerializedName("body") public String body;
    @SerializedName("action_type") public ActionType actionType;
    @SerializedName("action") public String action;
    @SerializedName("buttons") public ArrayList<Button> buttons = new ArrayList<>();

    public String getId() {
        return id;
    }

    public int getVariantId() {
        return variantId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The params that the push events of this campaign carry.
     */
    public EventParams getPayload() {
        return new EventParams.Builder()
                .putString("id", id)
                .putInt("variantId", variantId)
                .putString("campaignType", type)
                .putString("campaignTitle", title)
                .build();
    }
}
