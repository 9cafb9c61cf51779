/*
 * Activity with no layout that hands its intent to PushIntentHandler.handleOpened and then
 * finishes, both on first creation and when it receives a new intent.
 */
package com.ixlera.sdk.injector.receiver;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.PushIntentHandler;

/**
 * Receiver to handle clicking notification message in notification.
 */
public class NotificationOpenedReceiver extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PushIntentHandler.handleOpened(getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached even when handling throws, because the exception is caught first, so the
        // activity never stays open.
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            PushIntentHandler.handleOpened(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
