/*
 * One campaign screen that wraps its content, which Gson reads through the content's own
 * type-based deserializer.
 */
package screen;

import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;

/**
 * One screen of a banner or walkthrough campaign.
 */
public class CampaignScreen implements Serializable {

    /**
     * Content whose "type" is missing or not "image" is read as null.
     */
    @JsonAdapter(CampaignScreenContent.Deserializer.class)
    public CampaignScreenContent content;

    public CampaignScreen(CampaignScreenContent content) {
        this.content = content;
    }

    public CampaignScreenContent getContent() {
        return content;
    }
}
