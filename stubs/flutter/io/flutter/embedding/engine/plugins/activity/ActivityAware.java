// Stand-in for the Flutter embedding's ActivityAware (not served to this build): a plugin that
// the engine tells when an Activity is attached to it and when it goes.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {

    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
