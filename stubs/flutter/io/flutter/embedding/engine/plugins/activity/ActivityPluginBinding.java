// Stand-in for the Flutter embedding's ActivityPluginBinding (not served to this build): the
// Activity that the engine is attached to.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {

    Activity getActivity();
}
