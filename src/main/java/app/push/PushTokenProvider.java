package app.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.identity.UserIdentity;

/**
 * Both lookups may return null, so callers must handle a missing token.
 */
public interface PushTokenProvider {

    @Nullable
    PushToken getToken();

    @Nullable
    PushToken getToken(@NonNull UserIdentity userIdentity);

}
