package com.ixlera.sdk.injector.inapp.persistence.storage.display;

import java.util.Date;

/**
 * One row of the `display` table: a campaign shown to a client at displayTime. An id of 0 lets the
 * database assign the next one.
 */
public class InAppDisplay {

    public long id;

    public String campaignHash;

    public String clientUuid;

    public Date displayTime;

    public InAppDisplay(long id, String campaignHash, String clientUuid, Date displayTime) {
        this.id = id;
        this.campaignHash = campaignHash;
        this.clientUuid = clientUuid;
        this.displayTime = displayTime;
    }
}
