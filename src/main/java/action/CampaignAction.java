package action;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What tapping a campaign screen does: open a URL, open a deep link or close the campaign. A
 * closeable action also lets back close it.
 */
public class CampaignAction implements Serializable {

    public enum Type {
        @SerializedName("url") URL,
        @SerializedName("deepLink") DEEP_LINK,
        @SerializedName("close") CLOSE
    }

    public Type type;

    public String value;

    public boolean closeable;

    public CampaignAction(Type type, String value, boolean closeable) {
        this.type = type;
        this.value = value;
        this.closeable = closeable;
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public boolean isCloseable() {
        return closeable;
    }
}
