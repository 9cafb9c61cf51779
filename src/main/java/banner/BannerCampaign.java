/*
 * Holds a banner campaign that Gson parses from JSON and that moves between components as a
 * Parcelable. writeToParcel and CREATOR must keep one field order: trigger as a string, then
 * screen, timing and tracking as Serializable values. Changing the order or type on one side only
 * makes the casts in createFromParcel fail or the fields swap.
 */
package banner;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;

import screen.CampaignScreen;
import timing.CampaignTiming;

/**
 * A banner campaign from a push: one screen, its timing, an optional trigger and the tracking
 * info its events carry. Its parts travel in a Parcel in
 * their serialized form.
 */
public class BannerCampaign implements Parcelable {

    /**
     * May be null; writeString and readString carry null through the Parcel.
     */
    public String trigger;

    public CampaignScreen screen;

    public CampaignTiming timing;

    /**
     * Written with writeSerializable, so each value in the map must be Serializable or writing the
     * parcel fails.
     */
    public HashMap<String, Object> tracking;

    public BannerCampaign(String trigger, CampaignScreen screen, CampaignTiming timing,
                          HashMap<String, Object> tracking) {
        this.trigger = trigger;
        this.screen = screen;
        this.timing = timing;
        this.tracking = tracking;
    }

    /**
     * Null for empty or malformed JSON.
     */
    public static BannerCampaign fromJson(String json, Gson gson) {
        try {
            // Gson throws a JsonParseException subclass on bad syntax, which becomes null here;
            // errors of other kinds are not caught.
            return gson.fromJson(json, BannerCampaign.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getTrigger() {
        return trigger;
    }

    public CampaignScreen getScreen() {
        return screen;
    }

    public CampaignTiming getTiming() {
        return timing;
    }

    public HashMap<String, Object> getTrackingInfo() {
        return tracking;
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order in createFromParcel.
        dest.writeString(trigger);
        dest.writeSerializable(screen);
        dest.writeSerializable(timing);
        dest.writeSerializable(tracking);
    }

    @SuppressWarnings("unchecked")
    public static final Creator<BannerCampaign> CREATOR = new Creator<BannerCampaign>() {
        @Override
        public BannerCampaign createFromParcel(Parcel source) {
            // Reads the fields in the order writeToParcel wrote them; each cast throws
            // ClassCastException if the stored type differs.
            return new BannerCampaign(source.readString(), (CampaignScreen) source.readSerializable(),
                    (CampaignTiming) source.readSerializable(),
                    (HashMap<String, Object>) source.readSerializable());
        }

        @Override
        public BannerCampaign[] newArray(int size) {
            return new BannerCampaign[size];
        }
    };
}
