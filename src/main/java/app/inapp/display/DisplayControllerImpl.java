package app.inapp.display;

import android.os.Handler;
import android.os.Looper;

import analytics.EmptyLifecycleListener;
import analytics.LifecycleListener;

import app.inapp.model.Action;
import app.inapp.storage.Storage;
import app.inapp.storage.StorageFactory;
import app.inapp2.InAppControllerImpl;
import app.inapp2.InAppMessageView;

public class DisplayControllerImpl implements DisplayController {

    public static DisplayController instance;

    public LifecycleListener listener;
    public Boolean enabled = Boolean.FALSE;
    /** Puts messages on screen; null shows nothing, though displays are still recorded. */
    public Presenter presenter = new InAppMessageView((InAppControllerImpl) InAppControllerImpl.getInstance());
    public final Storage storage = StorageFactory.create();

    public static DisplayController getInstance() {
        if (instance == null) {
            instance = new DisplayControllerImpl();
        }
        return instance;
    }

    @Override
    public void setListener(final LifecycleListener listener) {
        this.listener = listener;
        // The activity tracker reports foreground and background through the in-app controller.
        InAppControllerImpl.getInstance().setListener(new EmptyLifecycleListener() {
            @Override public void onStart() { listener.onStart(); }
            @Override public void onStop() { listener.onStop(); }
        });
    }

    @Override
    public Boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Records the display before the message is posted to the main thread, so the capping of the
     * next event already counts it.
     */
    @Override
    public void show(final Action action) {
        storage.saveDisplay(action.getCampaignId());
        final Presenter target = presenter;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.show(action));
        }
    }
}
