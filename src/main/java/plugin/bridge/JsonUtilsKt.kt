/*
 * Adds a Gson-based JSON serializer for any value and typed readers for MethodCall arguments. Each
 * reader looks up an argument by the ArgumentKey's keyName.
 */
package plugin.bridge

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import io.flutter.plugin.common.MethodCall

// Falls back to an empty JSON object when serialization fails.
fun Any?.toJson(fieldNamingPolicy: FieldNamingPolicy = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES): String = runCatching {
    // A new Gson is built on every call. With the default policy, a field named fooBar is written
    // as "foo_bar".
    GsonBuilder().setFieldNamingPolicy(fieldNamingPolicy).create().toJson(this)
}.getOrElse { "{}" }

fun MethodCall.getBoolean(key: PluginMethodHandler.ArgumentKey): Boolean? = findBoolean(key)
fun MethodCall.getString(key: PluginMethodHandler.ArgumentKey): String? = findString(key)
fun MethodCall.getMap(key: PluginMethodHandler.ArgumentKey): Map<String, Any?>? = findMap(key)

/**
 * A value of another type, such as an Int under this key, or a missing argument gives null.
 */
fun MethodCall.findString(key: PluginMethodHandler.ArgumentKey): String? = this.argument<Any>(key.keyName) as? String
fun MethodCall.findBoolean(key: PluginMethodHandler.ArgumentKey): Boolean? = this.argument<Any>(key.keyName) as? Boolean
fun MethodCall.findMap(key: PluginMethodHandler.ArgumentKey): Map<String, Any?>? = this.argument<Any>(key.keyName) as? Map<String, Any?>
