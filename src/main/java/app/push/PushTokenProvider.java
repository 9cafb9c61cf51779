package app.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.identity.UserIdentity;
import identitystore.IdentityState;

/**
 * Both lookups may return null, so callers must handle a missing token.
 */
public interface PushTokenProvider {

    @Nullable
    IdentityState getToken();

    @Nullable
    IdentityState getToken(@NonNull UserIdentity userIdentity);

}
