/*
 * A static entry point that creates one PushHandler and forwards calls to it. init must run first,
 * because the other forwarding methods dereference instance and throw NullPointerException before
 * it is set. A second init call throws ExceptionInInitializerError.
 */
package app.push2;

import app.identity.SessionClient;
import app.tasks.Task;
import location.LocationProvider;
import stream.DataStream;
import java.util.List;
import java.util.Map;

public abstract class PushSdk {

    public static PushHandler instance;

    public static void init(boolean subscribeOnInit,
                            LocationProvider locationProvider,
                            String mobileIssuerVersion,
                            String mobileClientId,
                            String mobileClientSecret,
                            String senderId) {

        if (instance != null) throw new ExceptionInInitializerError("Init method can be called only once");

        instance = new PushHandler(subscribeOnInit,
                locationProvider,
                mobileIssuerVersion,
                mobileClientId,
                mobileClientSecret,
                senderId
        );
    }

    public static DataStream<List<Object>> observeEvents() {
        return instance.observeEvents();
    }

    /**
     * Returns whether the payload's issuer matched, as computed by processPushMessage, whether or
     * not anything was shown.
     */
    public static boolean handleMessage(Map<String, String> data) {
        return instance.processPushMessage(data);
    }

    /**
     * The pushes the backend sent to this client, newest last.
     */
    public static Task<List<Map<String, Object>>> getPushes() {
        // Does not touch instance, so it works before init.
        return SessionClient.getPushes();
    }
}
