/*
 * Implements the push checks that depend on the registration, on top of the getRegistration and
 * setRegistration storage that a subclass supplies. Each check reads the current registration
 * afresh. A missing registration counts as needing a refresh, as expired, and as not a client.
 * Expiration is compared in whole epoch seconds against the current clock. register and
 * clearRegistration write through setRegistration, so later checks see the new state.
 */
package app.push;

import core.AppContext;
import app.push.model.Registration;

import java.util.Calendar;
import java.util.Date;

public abstract class BasePushState implements PushState {

    @Override
    public boolean needsRefresh() {
        final Registration registration = getRegistration();

        if (registration == null) {
            return true;
        }

        final long nowSeconds = Calendar.getInstance().getTime().getTime() / 1000;
        // A refresh is due once fewer seconds remain than the configured limit. For example, an
        // expiration of now+600 against a limit of 3600 gives 600 < 3600, so the result is true.
        // An already expired registration gives a negative difference and also returns true.
        return registration.getExpiration() - nowSeconds < AppContext.limits.push.getExpirySeconds();
    }

    @Override
    public boolean isClient() {
        final Registration registration = getRegistration();
        if (registration == null) {
            return false;
        }
        return registration.getType() == Registration.Type.CLIENT;
    }

    @Override
    public void register(String clientUuid, long expiration, String appKey, String signature, String token)  throws Exception {
        // If Registration.create throws, the exception propagates and setRegistration is never
        // called, so the stored registration stays as it was.
        this.setRegistration(Registration.create(clientUuid, expiration, appKey, signature, token));
    }

    @Override
    public boolean isExpired() {
        final Registration registration = getRegistration();

        if (registration == null) {
            return true;
        }

        long nowSeconds = (new Date()).getTime() / 1000;

        // Expiry is inclusive: at exactly the expiration second the registration already counts as
        // expired.
        return nowSeconds >= registration.getExpiration();
    }

    @Override
    public boolean isActiveClient() {
        if (isExpired())
            return false;

        final Registration registration = getRegistration();
        if (registration == null) {
            return false;
        }

        return registration.getType() == Registration.Type.CLIENT;
    }

    @Override
    public void clearRegistration() {
        setRegistration(null);
    }
}
