package screen;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.lang.reflect.Type;

import action.CampaignAction;
import content.ImageContent;

/**
 * What one campaign screen shows: its place in the order, its action and the Fragment that shows
 * it.
 */
public abstract class CampaignScreenContent implements Serializable {

    public int order;

    public CampaignAction action;

    public int getOrder() {
        return order;
    }

    public CampaignAction getAction() {
        return action;
    }

    /**
     * A new Fragment each call, so a looping pager can show the same content twice.
     */
    public abstract Fragment getFragment();

    /**
     * Reads the content by its "type": "image" gives ImageContent, any other type null.
     */
    public static class Deserializer implements JsonDeserializer<CampaignScreenContent> {
        @Override
        public CampaignScreenContent deserialize(JsonElement json, Type typeOfT,
                                                 JsonDeserializationContext context) {
            JsonObject object = json.getAsJsonObject();
            JsonElement type = object.get("type");
            if (type != null && "image".equals(type.getAsString())) {
                return context.deserialize(object, ImageContent.class);
            }
            return null;
        }
    }
}
