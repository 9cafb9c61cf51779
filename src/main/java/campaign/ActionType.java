package campaign;

import com.google.gson.annotations.SerializedName;

/**
 * What a click on a push or on one of its buttons opens.
 */
public enum ActionType {

    @SerializedName("deep_link") DEEP_LINK,

    @SerializedName("open_url") OPEN_URL,

    @SerializedName("open_in_app") OPEN_IN_APP
}
