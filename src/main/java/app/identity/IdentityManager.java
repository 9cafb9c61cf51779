package app.identity;

import identitystore.IdentityState;
import identitystore.TokenStorage;

import ids.IdUtils;

import app.push.PushTokenProvider;

/**
 * Holds the current identity state. It is loaded from storage at construction, or built from the
 * default id when nothing is stored.
 */
public final class IdentityManager  {
    public final PushTokenProvider storage;
    public static volatile IdentityManager instance;
    public volatile IdentityState backend;
    public String rawUserId;
    public String hashedUserId;
    
    public static synchronized IdentityManager getInstance() {
        if (instance == null) {
            instance = new IdentityManager(new TokenStorage());
        }
        return instance;
    }
    
    public IdentityManager(PushTokenProvider storage) {
        this.storage = storage;
        IdentityState data = storage.getToken();
        // No stored state exists, so a fresh identity is created from the default id and
        // persisted.
        if (data == null) {
            loadUserData(IdUtils.defaultId());
        } else {
            backend = data;
        }
    }
    
    /**
     * Returns the hashed id if one was set, otherwise the default id. With no device id, the raw
     * id is kept and no hash is made. An id equal to the device id clears both fields. Any other
     * id is kept raw and hashed.
     */
    public String setUserId(String userId) {
        if (hasUserId()) {
            if(isCurrentUser(userId)) { // same user id, skip
                rawUserId = null;
                hashedUserId = null;
            } else {
                rawUserId = userId;
                hashedUserId = IdUtils.hash(userId);
            }
        } else {
            rawUserId = userId;
            hashedUserId = null;
        }

        String hashed = hashedUserId;
        return hashed == null ? getDefaultId() : hashed;
    }
    
    public void setPhoneNumber(String phoneNumber) {
        backend.setPhoneNumber(phoneNumber);
        // Each setter saves the whole identity after a change. Only loadUserData keeps the
        // returned state.
        storage.getToken(backend.getIdentity());
    }
    public final void setLoginEmail(String email) {
        backend.setLoginEmail(email);
        storage.getToken(backend.getIdentity());
    }
    public void loadUserData(String userId) {
        UserIdentity identity = new UserIdentity(userId);
        this.backend = storage.getToken(identity);
    }
    public final void setDeviceId(String deviceId) {
        backend.setDeviceId(deviceId);
        storage.getToken(backend.getIdentity());
    }
    public void resendIdentity() {
        // Sends the stored raw id as the login email and the hash as the device id. A null value
        // is skipped.
        String rawId = rawUserId;
        if (rawId != null) {
            setLoginEmail(rawId);
        }
        String hashed = hashedUserId;
        if (hashed != null) {
            setDeviceId(hashed);
        }
    }
    public String getLoginEmail() {
        return backend.getLoginEmail();
    }
    public final boolean isCurrentUser(String userId) {
        // Compared against the device id, because that is what hasUserId checks.
        return hasUserId() && getDeviceId().equals(userId);
    }
    public String getPhoneNumber() {
        return backend.getPhoneNumber();
    }
    public String getDeviceId() {
        return backend.getDeviceId();
    }
    public String getDefaultId() {
        return backend.getDefaultId();
    }
    public boolean hasLoginEmail() {
        return backend.hasLoginEmail();
    }
    public boolean hasPhoneNumber() {
        return backend.hasPhoneNumber();
    }
    public final boolean hasUserId() {
        // Having a user id means only that a device id is set.
        return getDeviceId() != null;
    }

}
