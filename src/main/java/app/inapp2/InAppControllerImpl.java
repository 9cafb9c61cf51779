/*
 * Lazily created singleton whose getter, unlike the identity singletons, is not synchronized. The
 * enabled flag is a plain field that starts false, and setListener forwards the listener to the
 * SdkCore singleton from ActivityTracker. It also holds storage from StorageFactory, a config
 * provider defaulting to DefaultConfigProvider.DEFAULT, and two HTML fragments for in-app pages.
 */
package app.inapp2;

import analytics.ActivityTracker;
import analytics.EmptyLifecycleListener;
import analytics.SdkCore;

import app.inapp.ConfigProvider;
import app.inapp.DefaultConfigProvider;

import app.inapp.storage.Storage;
import app.inapp.storage.StorageFactory;

public class InAppControllerImpl implements InAppController {

    public static InAppController instance;
    public final SdkCore sdk = ActivityTracker.getInstance();
    public final Storage storage = StorageFactory.create();

    public ConfigProvider configProvider = DefaultConfigProvider.DEFAULT;
    public boolean enabled = false;
    // JavaScript bridge object exposed to in-app message pages
    public final String scriptTemplate = "<script>\nconst SRInApp = {\n\n    close() {\n\n      console.log(\"close\")\n      IxleraAndroidSdk.close()\n        return false;\n\n    },\n\n\n    hide() {\n\n      console.log(\"hide\")\n      IxleraAndroidSdk.hide()\n        return false;\n\n    },\n\n    openUrl(url) { \n      IxleraAndroidSdk.openUrl(url)\n      console.log(\"url\")\n        return false; \n\n    }, \n\n\n\n    openDeeplink(deeplink) { \n\n      IxleraAndroidSdk.openDeepLink(deeplink)\n      console.log(\"deep link\")\n      \n\n        return false; \n\n    }, \n\n\n\n    trackCustomEvent(action, params, label) { \n\n      const hashMapAsString = JSON.stringify(params)\n      IxleraAndroidSdk.trackCustomEvent(action, hashMapAsString, label)\n      console.log(\"track custom event\")\n        \n        return false; \n\n    },\n    closeAndTrigger(action, params, label) { \n\n      const hashMapAsString = JSON.stringify(params)\n      IxleraAndroidSdk.closeAndTrigger(action, hashMapAsString, label)\n      console.log(\"close and trigger\")\n        \n        return false; \n\n    },\n\n\n    handleCustomAction(name, params) { \n\n      const hashMapAsString = JSON.stringify(params)\n      IxleraAndroidSdk.handleCustomAction(name, hashMapAsString)\n      console.log(\"handle custom action\")\n    \n\n        return false;\n\n    }\n\n}; </script>\n";
    /**
     * Zeroes the body's margin and padding so message content reaches the page edges.
     */
    public final String styleTemplate = "<style>body { margin: 0; padding: 0; }</style>";

    public static InAppController getInstance() {
        if (instance == null) instance = new InAppControllerImpl();
        return instance;
    }

    public InAppControllerImpl() {
    }

    @Override
    public void setListener(EmptyLifecycleListener listener) {
        // This controller keeps no reference to the listener; registration lives only in SdkCore.
        sdk.addListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled( ) {
        return enabled;
    }


}
