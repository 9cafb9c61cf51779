/*
 * Session-level identity and registration operations on top of PushState; SessionManager
 * implements them by delegating identity calls to IdentityManager.
 */
package app.identity;

import app.common.SessionEndReason;

import app.push.PushState;

public interface SessionApi extends PushState {
    void setPhoneNumber(String phoneNumber);
    boolean hasIdentity();
    boolean hasPhoneNumber();
    String identify(String id);
    void resetSession();
    void loadUserData(String userId);
    String getLoginEmail();
    void endSession(SessionEndReason reason);
    String getPhoneNumber();

    String getDefaultId();
}
