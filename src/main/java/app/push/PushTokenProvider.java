package app.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.identity.UserIdentity;
import identitystore.IdentityState;

/**
 * Both may return null, so callers must handle a missing identity state.
 */
public interface PushTokenProvider {

    @Nullable
    IdentityState load();

    @Nullable
    IdentityState save(@NonNull UserIdentity userIdentity);

}
