/*
 * Thin view over a UserIdentity. Every getter and setter forwards to the wrapped identity, so a
 * setter changes that object itself. Nothing here writes to storage, so a caller saves the change
 * with a call such as TokenStorage.save.
 */
package identitystore;

import app.identity.UserIdentity;

/**
 * The stored identity: the user identity whose user id is the default id.
 */
public class IdentityState {

    public final UserIdentity identity;

    public IdentityState(UserIdentity identity) {
        this.identity = identity;
    }

    public UserIdentity getIdentity() {
        return identity;
    }

    public String getDefaultId() {
        // The default id is the identity's user id; with a null identity every method here throws
        // NullPointerException.
        return identity.getUserId();
    }

    public String getLoginEmail() {
        return identity.getLoginEmail();
    }

    public void setLoginEmail(String email) {
        identity.setLoginEmail(email);
    }

    public String getPhoneNumber() {
        return identity.getPhoneNumber();
    }

    public void setPhoneNumber(String phoneNumber) {
        identity.setPhoneNumber(phoneNumber);
    }

    public String getDeviceId() {
        return identity.getDeviceId();
    }

    public void setDeviceId(String deviceId) {
        identity.setDeviceId(deviceId);
    }

    public boolean hasLoginEmail() {
        return identity.hasLoginEmail();
    }

    public boolean hasPhoneNumber() {
        return identity.hasPhoneNumber();
    }
}
