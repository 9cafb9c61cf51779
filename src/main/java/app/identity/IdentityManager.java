/*
 * Holds persisted identity state plus a pending pair of raw and hashed user ids. At construction
 * it loads the state from a PushTokenProvider; if nothing is stored, it creates and saves a fresh
 * identity from the default id. Each setter changes the in-memory state and saves its identity at
 * once. setUserId only records the pending ids in fields, and resendIdentity later writes the raw
 * id in as login email and the hash in as device id.
 */
package app.identity;

import identitystore.IdentityState;
import identitystore.TokenStorage;

import ids.IdUtils;

import app.push.PushTokenProvider;

public final class IdentityManager  {
    public final PushTokenProvider storage;
    public static volatile IdentityManager instance;
    public volatile IdentityState state;
    public String rawUserId;
    public String hashedUserId;
    
    /**
     * Synchronized lazy singleton backed by a new TokenStorage.
     */
    public static synchronized IdentityManager getInstance() {
        if (instance == null) {
            instance = new IdentityManager(new TokenStorage());
        }
        return instance;
    }
    
    public IdentityManager(PushTokenProvider storage) {
        this.storage = storage;
        IdentityState data = storage.load();
        if (data == null) {
            loadUserData(IdUtils.defaultId());
        } else {
            state = data;
        }
    }
    
    /**
     * With no device id stored, the raw id is kept with no hash and the default id is returned.
     * With a different id, both are kept and the hash is returned. With the id equal to the
     * current device id, both are cleared and the default id is returned.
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
        state.setPhoneNumber(phoneNumber);
        storage.save(state.getIdentity());
    }
    public final void setLoginEmail(String email) {
        state.setLoginEmail(email);
        storage.save(state.getIdentity());
    }
    public void loadUserData(String userId) {
        UserIdentity identity = new UserIdentity(userId);
        this.state = storage.save(identity);
    }
    public final void setDeviceId(String deviceId) {
        state.setDeviceId(deviceId);
        storage.save(state.getIdentity());
    }
    public void resendIdentity() {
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
        return state.getLoginEmail();
    }
    /**
     * Compares the given id with the stored device id; false whenever no device id exists.
     */
    public final boolean isCurrentUser(String userId) {
        return hasUserId() && getDeviceId().equals(userId);
    }
    public String getPhoneNumber() {
        return state.getPhoneNumber();
    }
    public String getDeviceId() {
        return state.getDeviceId();
    }
    public String getDefaultId() {
        return state.getDefaultId();
    }
    public boolean hasLoginEmail() {
        return state.hasLoginEmail();
    }
    public boolean hasPhoneNumber() {
        return state.hasPhoneNumber();
    }
    public final boolean hasUserId() {
        return getDeviceId() != null;
    }

}
