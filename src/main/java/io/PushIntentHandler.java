package io;

import android.content.Intent;

import com.ixlera.sdk.injector.receiver.ActionButtonClickReceiver;
import com.ixlera.sdk.injector.receiver.NotificationClickReceiver;

import core.AppContext;

/**
 * Handles the intents of the receiver activities that a notification starts from Android 12 on,
 * as the broadcast receivers do below it.
 */
public final class PushIntentHandler {

    public static void handleOpened(Intent intent) {
        new NotificationClickReceiver().onReceive(AppContext.getContext(), intent);
    }

    public static void handleActionButton(Intent intent) {
        new ActionButtonClickReceiver().onReceive(AppContext.getContext(), intent);
    }
}
