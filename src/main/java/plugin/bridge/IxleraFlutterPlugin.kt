/*
 * Connects a Flutter method channel to PluginMethodHandler. Attaching to the engine registers this
 * object as the channel's handler and keeps the application context when it is an Application.
 * Each incoming call is passed on with that Application. Detaching unregisters the handler and
 * drops the Application.
 */
package plugin.bridge

import android.app.Application
import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class IxleraFlutterPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    /**
     * Set in onAttachedToEngine only when the binding's context is an Application, and cleared
     * again in onDetachedFromEngine.
     */
    var application: Application? = null

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.appchance.ixlera.flutter.sdk/channel")
        channel.setMethodCallHandler(this)

        (flutterPluginBinding.applicationContext as? Application)?.let { application = it }
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        this.application = null
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        // A call is forwarded only while an Application is held.
        this.application?.let { PluginMethodHandler.onMethodCall(call, result, it) }
    }
}
