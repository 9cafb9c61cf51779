package com.ixlera.sdk.core.initializer;

import android.app.Application;
import android.content.Context;

import androidx.startup.Initializer;
import androidx.work.WorkManagerInitializer;

import analytics.ActivityTracker;

import java.util.Arrays;
import java.util.List;

/**
 * Startup initializer that hands the application to the activity tracker once its dependency has
 * run.
 */
public class IxleraSDKInitializer implements Initializer<Void> {

    // Initializers that have to run before this one
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // Listing WorkManagerInitializer makes WorkManager ready before the tracker starts.
        return Arrays.asList(new Class[]{WorkManagerInitializer.class});
    }

    // Starts the SDK with the application instance
    @Override
    public Void create(Context context) {
        // The context given here must be the Application itself, or this cast throws.
        ActivityTracker.getInstance().initialize((Application) context);

        return null;
    }
}
