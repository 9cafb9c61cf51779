/*
 * Contract for tracking a push registration. It covers storing the nullable Registration, expiry
 * and client-type checks, creating or clearing the registration, and the app id.
 */
package app.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.push.model.Registration;

public interface PushState {
    @Nullable
    Registration getRegistration();

    void setRegistration(@Nullable Registration registration);

    boolean needsRefresh();

    boolean isClient();

    boolean isActiveClient();

    void register(String clientUuid, long expiration, String appKey, String signature, String token) throws Exception;
    boolean isExpired();

    @NonNull
    String getAppId();

    void clearRegistration();
}
