package com.ixlera.sdk.injector.inapp.persistence.storage.variant;

import java.util.Date;

/**
 * One row of the `variants` table: the variant of a campaign that a client was given, until it
 * expires.
 */
public class VariantContainer {

    public String campaignHash;

    public String clientUuid;

    public String variantId;

    public Date expiration;

    public VariantContainer(String campaignHash, String clientUuid, String variantId, Date expiration) {
        this.campaignHash = campaignHash;
        this.clientUuid = clientUuid;
        this.variantId = variantId;
        this.expiration = expiration;
    }
}
