/*
 * Routes Flutter platform-channel calls to SDK setup, session, push and analytics calls, and
 * answers each one through its MethodChannel.Result. onMethodCall matches the call's method string
 * to a handler. Each handler reads its arguments by ArgumentKey, sends a BAD_ARGS error through
 * missingArgument when a required argument is null, and runs the SDK call inside runCatching so
 * that a thrown exception becomes an error reply through replyWithError. Handlers that get a task
 * back reply only when that task's success or failure listener fires. sendEvent picks an event
 * builder by type and passes the result to trackEvent, which sends the reply.
 */
package plugin.bridge

import analytics.CustomEvent
import analytics.Event
import analytics.EventParams
import analytics.EventTracker
import analytics.RecommendationEvent
import analytics.RegisteredEvent
import android.app.Application
import app.common.PushService
import app.identity.SessionClient
import app.push2.PushSdk
import core.IxleraSdk
import events.PushEvent
import events.ViewEvent
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import net.sydalor.ApiError
import retrofit2.HttpException

/**
 * Handles Flutter MethodChannel method calls and delegates to the Ixlera SDK.
 */
object PluginMethodHandler {

    /**
     * Each keyName is the literal argument key looked up in the call's arguments. missingArgument
     * also puts it in the error details, so renaming a value changes both the key read from Dart
     * and the reported text.
     */
    enum class ArgumentKey(val keyName: String) {
        ANDROID_MESSAGING_SERVICE_TYPE("androidMessagingServiceType"),
        APP_NAME("appName"),
        ARE_NOTIFICATIONS_ENABLED("areNotificationsEnabled"),
        CLIENT_API_KEY("clientApiKey"),
        DEBUG_MODE("debugMode"),
        EMAIL("email"),
        EVENT_ACTION("eventAction"),
        EVENT_LABEL("eventLabel"),
        EVENT_PARAMETERS("eventParameters"),
        EVENT_TYPE("eventType"),
        LOGIN("login"),
        PASSWORD("password"),
        PUSH("push"),
        TOKEN("token");
    }

    /**
     * typeName is matched against the androidMessagingServiceType argument, and toServiceType
     * turns the match into the PushService handed to the SDK builder.
     */
    enum class MessagingService(val typeName: String) {
        GMS("GMS"),
        HMS("HMS");

        fun toServiceType(): PushService = when (this) {
            GMS -> PushService.GMS
            HMS -> PushService.HMS
        }

        companion object {
            /**
             * Matching is exact and case-sensitive, so "gms" or "Gms" gives null. initializeSdk
             * treats null the same as a missing argument.
             */
            fun find(type: String): MessagingService? =
                values().find { it.typeName == type }
        }
    }

    /**
     * Each methodName is the literal string that onMethodCall compares with call.method.
     */
    @Suppress("MagicNumber")
    enum class MethodName(val methodName: String) {
        AUTHENTICATE_BY_OAUTH("authenticateByOAuth"),
        DESTROY_SESSION("destroySession"),
        FLUSH("flush"),
        GET_CLIENT_UUID("getClientUuid"),
        GET_PUSHES("getPushes"),
        HANDLE_PUSH_PAYLOAD("handlePushPayload"),
        INITIALIZE_SDK("initializeSDK"),
        IS_SIGNED_IN("isSignedIn"),
        REGENERATE_CLIENT_UUID("regenerateClientUuid"),
        REGISTER_FOR_PUSH("registerForPush"),
        SEND_EVENT("sendEvent"),
        SET_CUSTOM_EMAIL("setCustomEmail"),
        SIGN_IN("signIn"),
        SIGN_OUT("signOut");
    }

    /**
     * sendEvent resolves the incoming type with valueOf on the constant name, not on eventName.
     * The two are identical here, and they must stay identical for the Dart strings to match.
     */
    enum class EventType(val eventName: String) {
        ADDED_TO_CART_EVENT("ADDED_TO_CART_EVENT"),
        CUSTOM_EVENT("CUSTOM_EVENT"),
        PUSH_CLICK_EVENT("PUSH_CLICK_EVENT"),
        PUSH_VIEW_EVENT("PUSH_VIEW_EVENT"),
        RECOMMENDATION_CLICK_EVENT("RECOMMENDATION_CLICK_EVENT"),
        RECOMMENDATION_SEEN_EVENT("RECOMMENDATION_SEEN_EVENT"),
        REGISTERED_EVENT("REGISTERED_EVENT"),
        REMOVED_FROM_CART_EVENT("REMOVED_FROM_CART_EVENT"),
        VISITED_SCREEN_EVENT("VISITED_SCREEN_EVENT");
    }

    /**
     * Exactly one handler runs per call. A method string that matches none of these entries falls
     * through the when, and nothing is written to result.
     */
    fun onMethodCall(call: MethodCall, result: MethodChannel.Result, application: Application) {
        when (call.method) {
            MethodName.INITIALIZE_SDK.methodName -> initializeSdk(call, result, application)
            MethodName.HANDLE_PUSH_PAYLOAD.methodName -> handlePushPayload(call, result)
            MethodName.REGISTER_FOR_PUSH.methodName -> registerForPush(call, result)
            MethodName.DESTROY_SESSION.methodName -> destroySession(result)
            MethodName.FLUSH.methodName -> flush(result)
            MethodName.SEND_EVENT.methodName -> sendEvent(result, call)
            MethodName.AUTHENTICATE_BY_OAUTH.methodName -> authenticateByOAuth(call, result)
            MethodName.GET_CLIENT_UUID.methodName -> getClientUuid(result)
            MethodName.REGENERATE_CLIENT_UUID.methodName -> regenerateClientUuid(result)
            MethodName.GET_PUSHES.methodName -> getPushes(result)
            MethodName.IS_SIGNED_IN.methodName -> isSignedIn(result)
            MethodName.SIGN_IN.methodName -> signIn(call, result)
            MethodName.SIGN_OUT.methodName -> signOut(result)
            MethodName.SET_CUSTOM_EMAIL.methodName -> setCustomEmail(call, result)
        }
    }

    @Suppress("FunctionMaxLength")
    fun initializeSdk(call: MethodCall, result: MethodChannel.Result, application: Application) {
        // Arguments are checked in this order, and the first null one ends the call. A request
        // missing both clientApiKey and appName reports only clientApiKey.
        val apiKey = call.getString(ArgumentKey.CLIENT_API_KEY) ?: run {
            result.missingArgument(ArgumentKey.CLIENT_API_KEY)
            return
        }
        val appName = call.getString(ArgumentKey.APP_NAME) ?: run {
            result.missingArgument(ArgumentKey.APP_NAME)
            return
        }
        val debugMode = call.getBoolean(ArgumentKey.DEBUG_MODE) ?: run {
            result.missingArgument(ArgumentKey.DEBUG_MODE)
            return
        }
        val messagingServiceType = call.getString(ArgumentKey.ANDROID_MESSAGING_SERVICE_TYPE) ?: run {
            result.missingArgument(ArgumentKey.ANDROID_MESSAGING_SERVICE_TYPE)
            return
        }
        // A type string that is present but is neither "GMS" nor "HMS" gets the same BAD_ARGS
        // reply as an absent one.
        val service = MessagingService.find(messagingServiceType)?.toServiceType() ?: run {
            result.missingArgument(ArgumentKey.ANDROID_MESSAGING_SERVICE_TYPE)
            return
        }

        // The builder steps run in order: with, pushService, debugMode, then start. An exception
        // from any step is sent as an error, and Flutter receives true only after start returns.
        runCatching {
            // Configure the SDK with the messaging service and debug mode, then initialize it
            IxleraSdk
                .with(application, apiKey, appName)
                .pushService(service)
                .debugMode(debugMode)
                .start()
        }.onSuccess {
            result.success(true)
        }.onFailure { exception ->
            result.replyWithError(exception)
        }
    }

    fun handlePushPayload(call: MethodCall, result: MethodChannel.Result) {
        // Every value is turned into a string with toString, so the payload {"id": 7, "x": null}
        // becomes {"id": "7", "x": "null"}. Only an absent push map is reported as missing.
        val body = call.getMap(ArgumentKey.PUSH)?.map { (key, value) ->
            key to value.toString()
        }?.toMap() ?: run {
            result.missingArgument(ArgumentKey.PUSH)
            return
        }

        runCatching {
            PushSdk.handleMessage(body)
        }.onSuccess {
            // The value returned by handleMessage goes back to Flutter unchanged.
            result.success(it)
        }.onFailure {
            result.replyWithError(it)
        }
    }

    @Suppress("FunctionMaxLength")
    fun registerForPush(call: MethodCall, result: MethodChannel.Result) {
        // Both the notification flag and the token are required. The flag is read first, so it is
        // the one reported when both are missing.
        val areNotificationsEnabled = call.getBoolean(ArgumentKey.ARE_NOTIFICATIONS_ENABLED) ?: run {
            result.missingArgument(ArgumentKey.ARE_NOTIFICATIONS_ENABLED)
            return
        }
        val token = call.getString(ArgumentKey.TOKEN) ?: run {
            result.missingArgument(ArgumentKey.TOKEN)
            return
        }

        // There are two failure paths. A synchronous throw from registerForPush is replied through
        // onFailure, and a failed task is replied through its failure listener. That listener
        // forwards only the cause of an ApiError, so any other error reaches replyWithError as
        // null and yields code "IXLERA" with a null message.
        runCatching {
            SessionClient.registerForPush(token, areNotificationsEnabled)
        }.onSuccess { task ->
            task.addOnSuccessListener { result.success(true) }
                .addOnFailureListener { error -> result.replyWithError((error as? ApiError)?.cause) }
        }.onFailure { exception ->
            result.replyWithError(exception)
        }
    }

    fun destroySession(result: MethodChannel.Result) {
        runCatching {
            SessionClient.destroySession()
        }.onSuccess {
            result.success(true)
        }.onFailure { exception ->
            result.replyWithError(exception)
        }
    }

    fun flush(result: MethodChannel.Result) {
        runCatching {
            EventTracker.flush()
        }.onSuccess {
            result.success(true)
        }.onFailure { exception ->
            result.replyWithError(exception)
        }
    }

    fun sendEvent(result: MethodChannel.Result, call: MethodCall) {
        // Action and label are optional at this point. Each branch below decides whether the label
        // is required or defaults to an empty string.
        val eventAction = call.getString(ArgumentKey.EVENT_ACTION)
        val eventLabel = call.getString(ArgumentKey.EVENT_LABEL)
        val eventType = call.getString(ArgumentKey.EVENT_TYPE) ?: run {
            result.missingArgument(ArgumentKey.EVENT_TYPE)
            return
        }
        val eventParameters = call.getMap(ArgumentKey.EVENT_PARAMETERS)
        // The builder takes every parameter as given. Only the CUSTOM, REGISTERED and
        // VISITED_SCREEN branches build it, and the other branches pass the raw map to their own
        // builders.
        val eventParams = EventParams.Builder().apply {
            eventParameters?.forEach { (key, value) -> putObject(key, value) }
        }
        // eventType must be an exact constant name such as "CUSTOM_EVENT". Any other string makes
        // valueOf throw IllegalArgumentException.
        when (EventType.valueOf(eventType)) {
            // The cart and push branches require a label. The recommendation, custom, registered
            // and visited-screen branches use an empty string when it is absent.
            EventType.ADDED_TO_CART_EVENT -> {
                val label = eventLabel ?: run {
                    result.missingArgument(ArgumentKey.EVENT_LABEL)
                    return
                }

                runCatching {
                    // The added-to-cart case calls buildEvent, while the removed-from-cart case
                    // below calls buildAlternateEvent on the same label and parameter map. An
                    // absent map is passed as an empty one.
                    val analyticsEvent = AnalyticsEvent(label, eventParameters ?: emptyMap())
                    analyticsEvent.buildEvent()
                }.onSuccess { event ->
                    trackEvent(result, event)
                }.onFailure { exception ->
                    result.replyWithError(exception)
                }
            }
            EventType.CUSTOM_EVENT -> {
                // Missing action or label become empty strings, so a custom event is tracked even
                // with only eventType set.
                trackEvent(result, CustomEvent(eventAction ?: "", eventLabel ?: "", eventParams.build()))
            }
            EventType.PUSH_CLICK_EVENT -> {
                val label = eventLabel ?: run {
                    result.missingArgument(ArgumentKey.EVENT_LABEL)
                    return
                }

                runCatching {
                    // Only errors raised while building the event are caught here. trackEvent
                    // catches and replies to errors from tracking itself.
                    buildPushClickEvent(label, eventParameters ?: emptyMap())
                }.onSuccess { event ->
                    trackEvent(result, event)
                }.onFailure { exception ->
                    result.replyWithError(exception)
                }
            }
            EventType.PUSH_VIEW_EVENT -> {
                val label = eventLabel ?: run {
                    result.missingArgument(ArgumentKey.EVENT_LABEL)
                    return
                }

                runCatching {
                    buildPushViewEvent(label, eventParameters ?: emptyMap())
                }.onSuccess { event ->
                    trackEvent(result, event)
                }.onFailure { exception ->
                    result.replyWithError(exception)
                }
            }
            EventType.REMOVED_FROM_CART_EVENT -> {
                val label = eventLabel ?: run {
                    result.missingArgument(ArgumentKey.EVENT_LABEL)
                    return
                }

                runCatching {
                    // This uses the same construction as the added-to-cart branch, but builds the
                    // event with buildAlternateEvent.
                    val analyticsEvent = AnalyticsEvent(label, eventParameters ?: emptyMap())
                    analyticsEvent.buildAlternateEvent()
                }.onSuccess { event ->
                    trackEvent(result, event)
                }.onFailure { exception ->
                    result.replyWithError(exception)
                }
            }
            EventType.RECOMMENDATION_CLICK_EVENT -> {
                runCatching {
                    // The recommendation builders return the event without throwing for missing
                    // fields. runCatching here catches failures from the RecommendationEvent
                    // constructor or the parameter builder.
                    buildRecommendationClickEvent(eventLabel ?: "", eventParameters ?: emptyMap())
                }.onSuccess { event ->
                    trackEvent(result, event)
                }.onFailure { exception ->
                    result.replyWithError(exception)
                }
            }
            EventType.RECOMMENDATION_SEEN_EVENT -> {
                runCatching {
                    buildRecommendationSeenEvent(eventLabel ?: "", eventParameters ?: emptyMap())
                }.onSuccess { event ->
                    trackEvent(result, event)
                }.onFailure { exception ->
                    result.replyWithError(exception)
                }
            }
            // The registered event carries only the label, defaulting to an empty string, and the
            // full parameter set.
            EventType.REGISTERED_EVENT -> trackEvent(result, RegisteredEvent(eventLabel ?: "", eventParams.build()))
            // A visited-screen event is always created with the Visited action type, and the label
            // serves as its screen text.
            EventType.VISITED_SCREEN_EVENT -> trackEvent(result, ViewEvent.create(ViewEvent.ActionType.ViewTrackerEventViewActionTypeVisited, eventLabel ?: "", eventParams.build()))
        }
    }

    fun setCustomEmail(call: MethodCall, result: MethodChannel.Result) {
        // Unlike most arguments, email is not required. A null value is passed through to
        // setCustomEmail unchanged.
        val email = call.getString(ArgumentKey.EMAIL)

        runCatching {
            EventTracker.setCustomEmail(email)
        }.onSuccess {
            result.success(true)
        }.onFailure { exception ->
            result.replyWithError(exception)
        }
    }

    /**
     * Login and password are both required strings, and login is checked first. The reply comes
     * from the task listeners, not from the signIn call returning.
     */
    fun signIn(call: MethodCall, result: MethodChannel.Result) {
        val username = call.getString(ArgumentKey.LOGIN) ?: run {
            result.missingArgument(ArgumentKey.LOGIN)
            return
        }
        val password = call.getString(ArgumentKey.PASSWORD) ?: run {
            result.missingArgument(ArgumentKey.PASSWORD)
            return
        }

        runCatching {
            SessionClient.signIn(username, password)
        }.onSuccess { task ->
            task.addOnSuccessListener { result.success(true) }
                .addOnFailureListener { error -> result.replyWithError((error as? ApiError)?.cause) }
        }.onFailure { exception ->
            result.replyWithError(exception)
        }
    }

    /**
     * signOut returns synchronously, so true is sent as soon as the call returns without throwing.
     */
    fun signOut(result: MethodChannel.Result) {
        runCatching {
            SessionClient.signOut()
        }.onSuccess {
            result.success(true)
        }.onFailure { exception ->
            result.replyWithError(exception)
        }
    }

    fun isSignedIn(result: MethodChannel.Result) {
        runCatching {
            // The boolean comes straight from the session client, and an exception turns into an
            // error reply instead of false.
            SessionClient.isSignedIn()
        }.onSuccess { isSignedIn ->
            result.success(isSignedIn)
        }.onFailure { exception ->
            result.replyWithError(exception)
        }
    }

    @Suppress("FunctionMaxLength")
    fun getClientUuid(result: MethodChannel.Result) {
        runCatching {
            // The identifier is returned to Flutter as the session client gives it, with no
            // conversion.
            SessionClient.getClientUuid()
        }.onSuccess { uuid ->
            result.success(uuid)
        }.onFailure { exception ->
            result.replyWithError(exception)
        }
    }

    @Suppress("FunctionMaxLength")
    fun regenerateClientUuid(result: MethodChannel.Result) {
        runCatching {
            // The reply is the value regenerateClientUuid returns, sent without conversion.
            SessionClient.regenerateClientUuid()
        }.onSuccess { isRegenerated ->
            result.success(isRegenerated)
        }.onFailure { exception ->
            result.replyWithError(exception)
        }
    }

    fun getPushes(result: MethodChannel.Result) {
        runCatching {
            // The push list is turned into JSON with toJson before it is sent, because the channel
            // reply carries that JSON form and not the SDK's list object.
            PushSdk.getPushes()
        }.onSuccess { task ->
            task.addOnSuccessListener { list -> result.success(list.toJson()) }
                .addOnFailureListener { error -> result.replyWithError((error as? ApiError)?.cause) }
        }.onFailure { exception ->
            result.replyWithError(exception)
        }
    }

    fun authenticateByOAuth(call: MethodCall, result: MethodChannel.Result) {
        val token = call.getString(ArgumentKey.TOKEN) ?: run {
            result.missingArgument(ArgumentKey.TOKEN)
            return
        }

        runCatching {
            // Only the OAuth token comes from Flutter, and the remaining three arguments are
            // always null.
            SessionClient.authenticateByOAuth(token, null, null, null)
        }.onSuccess { task ->
            task.addOnSuccessListener { result.success(true) }
                .addOnFailureListener { error -> result.replyWithError((error as? ApiError)?.cause) }
        }.onFailure { exception ->
            result.replyWithError(exception)
        }
    }

    /**
     * This is the final step for every sendEvent branch. It replies true once track returns, and
     * it replies with an error if track throws.
     */
    fun trackEvent(result: MethodChannel.Result, event: Event) {
        runCatching {
            EventTracker.track(event)
        }.onSuccess {
            result.success(true)
        }.onFailure { exception ->
            result.replyWithError(exception)
        }
    }

    /**
     * productId, productName and campaignId become empty strings when they are absent or not
     * strings. campaignHash falls back to campaignId. For example,
     * {"productId":"p1","campaignId":"c9","color":"red"} gives productId "p1", productName "",
     * campaignId "c9", hash "c9" and extra parameters {color: red}.
     */
    fun buildRecommendationClickEvent(label: String, parameters: Map<String, Any?>): RecommendationEvent {
        val productId = parameters["productId"] as? String ?: ""
        val productName = parameters["productName"] as? String ?: ""
        val campaignId = parameters["campaignId"] as? String ?: ""
        val campaignHash = parameters["campaignHash"] as? String

        // The four keys already read above are skipped, so they are not sent a second time as
        // generic parameters.
        val eventParams = EventParams.Builder().apply {
            parameters.forEach { (key, value) ->
                when (key) {
                    "productId", "productName", "campaignId", "campaignHash" -> {}
                    else -> putObject(key, value)
                }
            }
        }.build()

        return RecommendationEvent(
            RecommendationEvent.CLICK,
            label,
            productId,
            productName,
            campaignId,
            campaignHash ?: campaignId,
            eventParams
        )
    }

    /**
     * The click event uses the type string "push.click" and carries every parameter, with no keys
     * removed.
     */
    fun buildPushClickEvent(label: String, parameters: Map<String, Any?>): PushEvent {
        val eventParams = buildPushParams(parameters)

        return PushEvent("push.click", label, eventParams.build())
    }

    /**
     * It returns the builder unbuilt, so each caller must call build itself, as the click and view
     * builders do.
     */
    fun buildPushParams(parameters: Map<String, Any?>): EventParams.Builder {
        val eventParams = EventParams.Builder()
        parameters.forEach { (key, value) ->
            eventParams.putObject(key, value)
        }

        return eventParams
    }

    /**
     * This matches buildPushClickEvent except that the type string is "push.view".
     */
    fun buildPushViewEvent(label: String, parameters: Map<String, Any?>): PushEvent {
        val eventParams = buildPushParams(parameters)

        return PushEvent("push.view", label, eventParams.build())
    }

    /**
     * The field extraction and fallbacks are the same as in buildRecommendationClickEvent. The
     * only difference is the SEEN constant passed to RecommendationEvent.
     */
    fun buildRecommendationSeenEvent(label: String, parameters: Map<String, Any?>): RecommendationEvent {
        val productId = parameters["productId"] as? String ?: ""
        val productName = parameters["productName"] as? String ?: ""
        val campaignId = parameters["campaignId"] as? String ?: ""
        val campaignHash = parameters["campaignHash"] as? String

        val eventParams = EventParams.Builder().apply {
            parameters.forEach { (key, value) ->
                when (key) {
                    "productId", "productName", "campaignId", "campaignHash" -> {}
                    else -> putObject(key, value)
                }
            }
        }.build()

        return RecommendationEvent(
            RecommendationEvent.SEEN,
            label,
            productId,
            productName,
            campaignId,
            campaignHash ?: campaignId,
            eventParams
        )
    }

    /**
     * The error code is always BAD_ARGS. The details name the key, for example "Key [token] is
     * null" for TOKEN, even when the value was present but invalid, as with an unknown messaging
     * service type.
     */
    fun MethodChannel.Result.missingArgument(key: ArgumentKey) {
        error("BAD_ARGS", "Missing arguments", "Key [${key.keyName}] is null")
    }

    /**
     * An HttpException supplies its own code and message. Anything else, including
     * null, gets code "IXLERA". A null exception yields a null message and null details.
     */
    fun MethodChannel.Result.replyWithError(exception: Throwable?) {
        // For an HttpException with status 404, the code sent is "404" and the message is its
        // message() value. The exception object itself is passed as the error details.
        if (exception is HttpException) {
            error(exception.code().toString(), exception.message(), exception)
        } else {
            error("IXLERA", exception?.message, exception)
        }
    }
}
