/*
 * Puts an HTML message over the most recent tracked activity in a JavaScript-enabled web view,
 * loading the controller's style template, then its script template, then the action's HTML as one
 * page. Each call to show removes the message it put up before, so this presenter keeps at most
 * one view attached, held in the shared view field. A window-detach listener clears that field
 * only when it still points at the view the listener was set on. The Bridge object lets the page
 * close or hide the message, open links, track custom events and pass custom actions to the static
 * listener.
 */
package app.inapp2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import analytics.ActivityTracker;
import analytics.CustomEvent;
import analytics.EventParams;
import analytics.EventTracker;

import app.inapp.display.DisplayController;
import app.inapp.model.Action;

import com.google.gson.reflect.TypeToken;
import com.ixlera.sdk.injector.inapp.ui.IxleraInAppWebView;

import di.AppComponent;

import java.util.HashMap;

/**
 * Shows an in-app message over the top activity in an IxleraInAppWebView, with the controller's
 * script and style templates; the page's IxleraAndroidSdk object is joined to this view.
 */
public class InAppMessageView implements DisplayController.Presenter {

    /** What the page asks of the host app: run a custom action. */
    public interface Listener {
        void handleCustomAction(String name, HashMap<String, Object> params);
    }

    /**
     * Static, so one listener serves every instance; while it is null, custom actions from the
     * page are dropped.
     */
    public static Listener listener;

    public final InAppControllerImpl controller;
    /**
     * The message this presenter has on screen, or null; show, close and the detach listener each
     * reset it.
     */
    public IxleraInAppWebView view;

    public InAppMessageView(InAppControllerImpl controller) {
        this.controller = controller;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void show(Action action) {
        // The controller's sdk must be an ActivityTracker or the cast throws; with no tracked
        // activity there is nothing to attach to, so no message is shown.
        ActivityTracker tracker = (ActivityTracker) controller.sdk;
        if (tracker.activities.isEmpty()) {
            return;
        }
        final Activity activity = tracker.activities.peek();
        // Removes the previous message first, so two calls to show leave only the second view
        // attached.
        close();
        view = new IxleraInAppWebView(activity, null);
        view.getSettings().setJavaScriptEnabled(true);
        view.addJavascriptInterface(new Bridge(activity), "IxleraAndroidSdk");
        // Captured so that when an older view detaches after a newer one was shown, its listener
        // finds view != shown and leaves the newer view in place.
        final IxleraInAppWebView shown = view;
        view.setOnWindowDetachListener(() -> {
            if (view == shown) {
                view = null;
            }
        });
        // The null base URL means the page has no origin to resolve relative links against; the
        // order style, script, HTML lets the message use the templates' styles and functions.
        view.loadDataWithBaseURL(null, controller.styleTemplate + controller.scriptTemplate + action.getHtml(),
                "text/html", "UTF-8", null);
        // MATCH_PARENT in both directions lays the message over the whole content area of the
        // activity.
        activity.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void close() {
        // The parent check covers a view that is already detached, for example after its window
        // went away; view is reset to null either way.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }

    /**
     * Gson gives null for null or empty JSON, which becomes an empty map, so callers never get
     * null. JSON numbers arrive as Double: {"n":1} yields n=1.0.
     */
    static HashMap<String, Object> params(String json) {
        HashMap<String, Object> params = AppComponent.getInstance().getGson()
                .fromJson(json, new TypeToken<HashMap<String, Object>>() { }.getType());
        return params == null ? new HashMap<>() : params;
    }

    /** The page's IxleraAndroidSdk object; the page calls it off the main thread. */
    public class Bridge {
        public final Activity activity;

        Bridge(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void close() {
            // Posted to the UI thread because a view may only be removed from its parent on the
            // main thread.
            activity.runOnUiThread(InAppMessageView.this::close);
        }

        @JavascriptInterface
        public void hide() {
            // Reads view once, so a close that runs before the posted step can't make it act on
            // null. Unlike close, hide keeps the view attached and the field set.
            final IxleraInAppWebView shown = view;
            if (shown != null) {
                activity.runOnUiThread(() -> shown.setVisibility(View.GONE));
            }
        }

        @JavascriptInterface
        public void openUrl(String url) {
            // No package is set, so any installed app that handles the URI can open it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

        @JavascriptInterface
        public void openDeepLink(String deepLink) {
            // setPackage limits the intent to the host app, so a link no activity of the app
            // handles is not passed to another app.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).setPackage(activity.getPackageName()));
        }

        @JavascriptInterface
        public void trackCustomEvent(String action, String params, String label) {
            // The page's JSON params string is turned into a map first; an empty or null string
            // tracks the event with empty params.
            EventTracker.track(new CustomEvent(action, label, new EventParams(params(params))));
        }

        @JavascriptInterface
        public void closeAndTrigger(String action, String params, String label) {
            // close only posts the removal, so the event is tracked on the calling thread,
            // possibly before the view is gone.
            close();
            trackCustomEvent(action, params, label);
        }

        @JavascriptInterface
        public void handleCustomAction(String name, String params) {
            // Without a listener the action is ignored and its params are not parsed.
            if (listener != null) {
                listener.handleCustomAction(name, params(params));
            }
        }
    }
}
