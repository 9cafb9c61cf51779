/*
 * Holds a campaign screen's auto-close flag and its delay in seconds. The delay is kept exactly as
 * given, and nothing ties it to the flag.
 */
package timing;

import java.io.Serializable;

/**
 * When a campaign screen closes by itself.
 */
public class CampaignTiming implements Serializable {

    public boolean autoClose;

    public long autoCloseSeconds;

    public CampaignTiming(boolean autoClose, long autoCloseSeconds) {
        this.autoClose = autoClose;
        this.autoCloseSeconds = autoCloseSeconds;
    }

    public boolean isAutoCloseEnabled() {
        return autoClose;
    }

    public long getAutoCloseSeconds() {
        return autoCloseSeconds;
    }
}
