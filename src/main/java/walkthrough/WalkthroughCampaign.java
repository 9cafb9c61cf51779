/*
 * Carries a walkthrough campaign between Android components as a Parcelable. writeToParcel writes
 * the hash first, then both flags as the ints 1 or 0. It then writes the screens list and the
 * tracking map through Java serialization. CREATOR reads the values back in exactly that order, so
 * the writer and the reader must change together.
 */
package walkthrough;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import screen.CampaignScreen;

/**
 * A walkthrough campaign: its screens, whether paging loops and shows indicators, its hash and
 * the tracking info its events carry. Its parts travel in a Parcel in their serialized form.
 */
public class WalkthroughCampaign implements Parcelable {

    public String hash;

    public boolean loop;

    public boolean indicators;

    public ArrayList<CampaignScreen> screens;

    public HashMap<String, Object> tracking;

    public WalkthroughCampaign(String hash, boolean loop, boolean indicators,
                               ArrayList<CampaignScreen> screens, HashMap<String, Object> tracking) {
        this.hash = hash;
        this.loop = loop;
        this.indicators = indicators;
        this.screens = screens;
        this.tracking = tracking;
    }

    public String getHash() {
        return hash;
    }

    public boolean isLoopEnabled() {
        return loop;
    }

    public boolean isIndicatorsEnabled() {
        return indicators;
    }

    public List<CampaignScreen> getScreens() {
        return screens;
    }

    /**
     * Returns the field itself, not a copy, so changes made through it alter this campaign.
     */
    public HashMap<String, Object> getTrackingInfo() {
        return tracking;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        // Each boolean becomes 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(loop ? 1 : 0);
        dest.writeInt(indicators ? 1 : 0);
        // writeSerializable needs every CampaignScreen and every tracking value to be
        // Serializable, or writing fails.
        dest.writeSerializable(screens);
        dest.writeSerializable(tracking);
    }

    @SuppressWarnings("unchecked")
    public static final Creator<WalkthroughCampaign> CREATOR = new Creator<WalkthroughCampaign>() {
        @Override
        public WalkthroughCampaign createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readInt is loop and the second
            // is indicators, matching the write order.
            return new WalkthroughCampaign(source.readString(), source.readInt() == 1,
                    source.readInt() == 1, (ArrayList<CampaignScreen>) source.readSerializable(),
                    (HashMap<String, Object>) source.readSerializable());
        }

        @Override
        public WalkthroughCampaign[] newArray(int size) {
            return new WalkthroughCampaign[size];
        }
    };
}
