/*
 * Callback contract for a Flutter plugin's lifecycle: attach to and detach from the engine with
 * the plugin binding, then attach to, reattach after configuration changes and detach from the
 * Activity, with the activity binding where one exists.
 */
package flutter.plugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * Told by ActivityPluginBridge of the engine's and the Activity's lifecycle.
 */
public interface ActivityListener {

    void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding);

    void onAttachedToActivity(ActivityPluginBinding binding);

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
