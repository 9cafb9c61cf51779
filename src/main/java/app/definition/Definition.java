/*
 * Plain holder for one stored definition row: a campaign hash, the owning client UUID, an expiry
 * date and a Payload. The DAO maps each field to one column and builds instances back from cursor
 * rows.
 */
package app.definition;

import app.payload.Payload;

import java.util.Date;

public class Definition {

    public String campaignHash;

    public String clientUuid;

    public Date expiration;

    public Payload definition;

    public Definition(String campaignHash, String clientUuid, Date expiration, Payload definition) {
        this.campaignHash = campaignHash;
        this.clientUuid = clientUuid;
        this.expiration = expiration;
        this.definition = definition;
    }

    public String getCampaignHash() {
        return campaignHash;
    }

    public Date getExpiration() {
        return expiration;
    }

    public Payload getDefinition() {
        return definition;
    }

    public String getClientUuid() {
        return clientUuid;
    }
}
