/*
 * Attaches a plugin to a Flutter engine so that code outside the plugin system can follow engine
 * and activity lifecycle events. The constructor creates an ActivityBridge and adds it to the
 * engine's plugin registry, after which the engine drives its callbacks. Each callback records or
 * clears the current bindings and forwards the event to every ActivityListener in the bridge's
 * set.
 */
package flutter.plugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import registry.Registry;

public class ActivityPluginBridge implements Registry {

    public final FlutterEngine flutterEngine;
    public final Map<String, Object> properties = new HashMap<>();
    public final ActivityBridge plugin;

    public ActivityPluginBridge(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
        plugin = new ActivityBridge();

        // Adding the plugin makes the engine call onAttachedToEngine, and the activity callbacks
        // follow once an activity is attached.
        flutterEngine.getPlugins().add(plugin);
    }

    // Forwards engine and activity lifecycle callbacks to all registered listeners.
    public static class ActivityBridge implements FlutterPlugin, ActivityAware {

        public ActivityPluginBinding activityBinding;
        public FlutterPlugin.FlutterPluginBinding engineBinding;
        /**
         * This is a HashSet, so a listener added twice is notified once, and the notification
         * order is unspecified.
         */
        public final Set<ActivityListener> listeners = new HashSet<>();

        public ActivityBridge() {
        }

        @Override
        public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
            engineBinding = binding;
            for (ActivityListener listener : listeners) {
                listener.onAttachedToEngine(binding);
            }
        }

        @Override
        public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
            // Listeners are notified before the bindings are cleared, so the fields still hold the
            // detaching binding during the call; engine detach also drops the activity binding.
            for (ActivityListener listener : listeners) {
                listener.onDetachedFromEngine(binding);
            }
            engineBinding = null;
            activityBinding = null;
        }

        @Override
        public void onAttachedToActivity(ActivityPluginBinding binding) {
            activityBinding = binding;
            for (ActivityListener listener : listeners) {
                listener.onAttachedToActivity(binding);
            }
        }

        @Override
        public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
            activityBinding = binding;
            for (ActivityListener listener : listeners) {
                listener.onReattachedToActivityForConfigChanges(binding);
            }
        }

        @Override
        public void onDetachedFromActivityForConfigChanges() {
            // Listeners get the same onDetachedFromActivity call for a config-change detach, and
            // the new activity arrives through onReattachedToActivityForConfigChanges.
            for (ActivityListener listener : listeners) {
                listener.onDetachedFromActivity();
            }
            activityBinding = null;
        }

        @Override
        public void onDetachedFromActivity() {
            for (ActivityListener listener : listeners) {
                listener.onDetachedFromActivity();
            }
            activityBinding = null;
        }

    }
}
