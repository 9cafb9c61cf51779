package app.identity;

import api.ApiClient;
import app.common.SessionEndReason;
import app.push.model.Registration;
import app.tasks.Task;
import app.tasks.Tasks;
import core.AppContext;
import net.sydalor.ApiError;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import sync.SessionEndHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's session entry for the host: the client uuid, the client's registration with the
 * backend, sign-in by password or OAuth, sign-out, and the push token. The session lives in
 * SessionManager's Registration; calls that reach the backend run in the background and hand back
 * a Task, which fails with an ApiError.
 */
public final class SessionClient {

    private SessionClient() {
    }

    public static SessionService service() {
        return ApiClient.getRetrofit().create(SessionService.class);
    }

    /** The stored registration; with none, a new client uuid that is not yet registered. */
    public static synchronized Registration registration() {
        SessionApi session = SessionManager.getInstance();
        Registration registration = session.getRegistration();
        if (registration == null) {
            registration = Registration.create(UUID.randomUUID().toString(), 0, AppContext.getAppId(), null, null);
            session.setRegistration(registration);
        }
        return registration;
    }

    /** The registration, registered anew with the backend once it has expired; a signed-in user stays signed in. */
    public static synchronized Registration registered() throws ApiError {
        Registration registration = registration();
        if (!SessionManager.getInstance().isExpired()) {
            return registration;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("clientUuid", registration.getClientUuid());
        body.put("appKey", AppContext.getAppId());
        body.put("appName", AppContext.instance.appName);
        SessionService.Grant grant = call(service().registerClient(body));
        Registration renewed = Registration.create(registration.getClientUuid(), grant.expiration,
                AppContext.getAppId(), grant.signature, registration.getToken());
        renewed.type = registration.getType();
        SessionManager.getInstance().setRegistration(renewed);
        return renewed;
    }

    public static <T> T call(Call<T> call) throws ApiError {
        Response<T> response;
        try {
            response = call.execute();
        } catch (IOException e) {
            throw new ApiError(e);
        }
        if (!response.isSuccessful()) {
            throw new ApiError(new HttpException(response));
        }
        return response.body();
    }

    public static String signature(Registration registration) {
        return "Bearer " + registration.getSignature().getValue();
    }

    public static String getClientUuid() {
        return registration().getClientUuid();
    }

    /** Starts over as a new client: the next backend call registers the new uuid. */
    public static boolean regenerateClientUuid() {
        String old = getClientUuid();
        SessionManager.getInstance().setRegistration(null);
        return !old.equals(getClientUuid());
    }

    public static Task<Boolean> registerForPush(String token, boolean notificationsEnabled) {
        return Tasks.callInBackground(() -> {
            Registration registration = registered();
            Map<String, Object> body = new HashMap<>();
            body.put("clientUuid", registration.getClientUuid());
            body.put("token", token);
            body.put("notificationsEnabled", notificationsEnabled);
            call(service().registerForPush(signature(registration), body));
            return true;
        });
    }

    public static Task<Boolean> signIn(String login, String password) {
        return Tasks.callInBackground(() -> {
            Registration registration = registered();
            Map<String, Object> body = new HashMap<>();
            body.put("clientUuid", registration.getClientUuid());
            body.put("login", login);
            body.put("password", password);
            return signedIn(registration, call(service().signIn(signature(registration), body)));
        });
    }

    /** Signs in with a token from an OAuth provider; provider, email and name go along when given. */
    public static Task<Boolean> authenticateByOAuth(String token, String provider, String email, String name) {
        return Tasks.callInBackground(() -> {
            Registration registration = registered();
            Map<String, Object> body = new HashMap<>();
            body.put("clientUuid", registration.getClientUuid());
            body.put("token", token);
            body.put("provider", provider);
            body.put("email", email);
            body.put("name", name);
            return signedIn(registration, call(service().authenticateByOAuth(signature(registration), body)));
        });
    }

    public static synchronized boolean signedIn(Registration registration, SessionService.Grant grant) {
        Registration user = Registration.create(registration.getClientUuid(), grant.expiration,
                AppContext.getAppId(), registration.getSignature().getValue(), grant.token);
        user.type = Registration.Type.USER;
        SessionManager.getInstance().setRegistration(user);
        return true;
    }

    public static boolean isSignedIn() {
        Registration registration = SessionManager.getInstance().getRegistration();
        return registration != null && registration.getType() == Registration.Type.USER;
    }

    /** The client stays registered; only the user's token goes. */
    public static synchronized void signOut() {
        Registration registration = SessionManager.getInstance().getRegistration();
        if (registration != null && registration.getType() == Registration.Type.USER) {
            SessionManager.getInstance().setRegistration(Registration.create(registration.getClientUuid(),
                    registration.getExpiration(), AppContext.getAppId(), registration.getSignature().getValue(), null));
            SessionEndHandler.getInstance().handle(SessionEndReason.USER_SIGN_OUT);
        }
    }

    /** The pushes the backend sent to this client. */
    public static Task<List<Map<String, Object>>> getPushes() {
        return Tasks.callInBackground(() -> {
            Registration registration = registered();
            return call(service().pushes(signature(registration), registration.getClientUuid()));
        });
    }

    /** Drops the registration and tells the session's listeners. */
    public static void destroySession() {
        SessionManager.getInstance().endSession(SessionEndReason.SESSION_DESTROYED);
    }
}
