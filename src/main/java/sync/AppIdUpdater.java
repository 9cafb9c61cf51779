package sync;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Hands a changed app id on to the parts that registered for it, and keeps the last one.
 */
public final class AppIdUpdater {

    public static AppIdUpdater instance;

    public final List<Consumer<String>> listeners = new CopyOnWriteArrayList<>();
    public volatile String appId;

    public static synchronized AppIdUpdater getInstance() {
        if (instance == null) {
            instance = new AppIdUpdater();
        }
        return instance;
    }

    public void update(String appId) {
        this.appId = appId;
        for (Consumer<String> listener : listeners) {
            listener.accept(appId);
        }
    }
}
