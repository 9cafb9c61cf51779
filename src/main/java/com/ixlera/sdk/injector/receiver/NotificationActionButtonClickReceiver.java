/*
 * Activity with no layout that passes its launching intent, or any later one, to
 * PushIntentHandler.handleActionButton and then finishes at once.
 */
package com.ixlera.sdk.injector.receiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.PushIntentHandler;

/**
 * Receiver to handle clicking action button in notification.
 */
public class NotificationActionButtonClickReceiver extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushIntentHandler.handleActionButton(getIntent());
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        PushIntentHandler.handleActionButton(intent);
        // Covers the case where an instance already exists and is handed a new intent.
        finish();
    }
}
