/*
 * WebView subclass that calls a registered listener when the view is detached from its window,
 * before WebView runs its own detach handling. Every other override only forwards to WebView and
 * changes nothing.
 */
package com.ixlera.sdk.injector.inapp.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import app.inapp2.WindowDetachListener;

/**
 * WebView with detach listener
 */
public class IxleraInAppWebView extends WebView {

    /**
     * Stays null until setOnWindowDetachListener is called.
     */
    public WindowDetachListener windowDetachListener;

    /**
     * Two-argument constructor, the form used when the view is inflated from layout XML.
     */
    public IxleraInAppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnWindowDetachListener(WindowDetachListener windowDetachListener) {
        this.windowDetachListener = windowDetachListener;
    }

    @Override
    public void onDetachedFromWindow() {
        // The listener is called without a null check, so it must be set before the view leaves
        // its window; it runs before the view's own teardown.
        windowDetachListener.onWindowDetached();
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onWindowSystemUiVisibilityChanged(int visible) {
        super.onWindowSystemUiVisibilityChanged(visible);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
