// Stand-in for the Flutter embedding's io.flutter.plugin.common.BinaryMessenger (not served to this
// build). Messages travel as MethodCall objects instead of encoded bytes: a channel registers its
// handler by name, and send hands a call to the handler of that channel.
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {

    public final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();

    /** A null handler unregisters the channel. */
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * A call on a channel that has no handler answers notImplemented, and a handler's exception
     * answers an error with the exception's message, as the engine does.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            try {
                handler.onMethodCall(call, reply);
            } catch (RuntimeException e) {
                reply.error("error", e.getMessage(), null);
            }
        }
    }
}
