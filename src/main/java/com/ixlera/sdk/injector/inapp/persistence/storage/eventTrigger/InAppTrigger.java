package com.ixlera.sdk.injector.inapp.persistence.storage.eventTrigger;

import java.util.Date;

/**
 * One row of the `triggers` table: the event name that triggers a campaign for a client, until it
 * expires.
 */
public class InAppTrigger {

    public String campaignHash;

    public String clientUuid;

    public String triggerName;

    public Date expiration;

    public InAppTrigger(String campaignHash, String clientUuid, String triggerName, Date expiration) {
        this.campaignHash = campaignHash;
        this.clientUuid = clientUuid;
        this.triggerName = triggerName;
        this.expiration = expiration;
    }
}
