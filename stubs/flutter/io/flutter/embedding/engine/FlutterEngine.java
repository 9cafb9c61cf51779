// Stand-in for the Flutter embedding's io.flutter.embedding.engine.FlutterEngine (not served to
// this build): the messenger that the Dart side talks through, and the plugins attached to it.
// There is no Dart VM: a host plays the Dart side by sending calls through getDartExecutor().
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {

    public final BinaryMessenger dartExecutor = new BinaryMessenger();
    public final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(
                new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor));
    }

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** Detaches every plugin, as the engine does when it is destroyed. */
    public void destroy() {
        plugins.removeAll();
    }
}
