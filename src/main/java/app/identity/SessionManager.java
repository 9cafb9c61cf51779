/*
 * Implements the session interface as a lazily created singleton. Identity reads and writes go to
 * IdentityManager, and the app id and push registration are mirrored in Preferences. Construction
 * compares the current app id with the stored one; on a change it clears the registration in
 * legacy mode or otherwise hands the new id to AppIdUpdater. Ending a session clears the
 * registration before passing the reason to SessionEndHandler. Resetting resends the pending
 * identity and then flushes PendingIdentityQueue.
 */
package app.identity;

import app.common.SessionEndReason;

import core.AppContext;

import prefs.Preferences;
import prefs.PreferencesProvider;

import app.push.BasePushState;

import app.push.model.Registration;

import sync.AppIdUpdater;
import sync.PendingIdentityQueue;
import sync.SessionEndHandler;

public class SessionManager extends BasePushState implements SessionApi {
    public final Preferences preferences = PreferencesProvider.getPreferences();
    public static SessionApi instance;
    public String appId;
    /**
     * Read once at construction; setRegistration then keeps this field and the preferences in
     * step.
     */
    public Registration registration = preferences.getRegistration();
    public final IdentityManager identityManager;

    public static synchronized SessionApi getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public SessionManager() {
        setAppId(AppContext.getAppId());
        this.identityManager = IdentityManager.getInstance();
    }

    @Override
    public boolean hasIdentity() {
        return identityManager.hasLoginEmail();
    }

    @Override
    public void setRegistration(Registration registration) {
        this.registration = registration;
        preferences.setRegistration(registration);
    }

    @Override
    public void loadUserData(String userId) {
        identityManager.loadUserData(userId);
    }

    @Override
    public String getLoginEmail() {
        return identityManager.getLoginEmail();
    }

    public void setAppId(String appId) {
        this.appId = appId;
        boolean legacy = AppContext.config.identity.legacy;
        String storedAppId = preferences.getAppId();
        // the stored app id differs from the current one
        if (storedAppId != null && !storedAppId.equals(appId)) {
            if (legacy) {
                clearRegistration();
            } else {
                AppIdUpdater.getInstance().update(appId);
            }
        }
        // Runs whether or not the id changed, so a first launch with no stored id only records it.
        preferences.setAppId(appId);
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        identityManager.setPhoneNumber(phoneNumber);
    }

    @Override
    public void resetSession() {
        identityManager.resendIdentity();
        PendingIdentityQueue.getInstance().flush();
    }

    @Override
    public void endSession(SessionEndReason reason) {
        clearRegistration();
        SessionEndHandler.getInstance().handle(reason);
    }

    @Override
    public String getPhoneNumber() {
        return identityManager.getPhoneNumber();
    }

    @Override
    public boolean hasPhoneNumber() {
        return identityManager.hasPhoneNumber();
    }

    @Override
    public String identify(String id) {
        // Returns the hashed id when a new user id was recorded, otherwise the default id.
        return identityManager.setUserId(id);
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public Registration getRegistration() {
        return registration;
    }

    @Override
    public String getDefaultId() {
        return identityManager.getDefaultId();
    }
}
