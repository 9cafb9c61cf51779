package com.ixlera.sdk.core.initializer;

import android.app.Application;
import android.content.Context;

import androidx.work.WorkManagerInitializer;

import analytics.ActivityTracker;

import java.util.Arrays;
import java.util.List;

import y1.b_2;

/**
 * Startup initializer that hands the application to the activity tracker once its dependency has
 * run.
 */
public class IxleraSDKInitializer implements b_2<Void> {

    // Initializers that have to run before this one
    @Override
    public List<Class<? extends b_2<?>>> a() {
        // Listing WorkManagerInitializer makes WorkManager ready before the tracker starts.
        return Arrays.asList(new Class[]{WorkManagerInitializer.class});
    }

    // Starts the SDK with the application instance
    @Override
    public Void b(Context context) {
        // The context given here must be the Application itself, or this cast throws.
        ActivityTracker.getInstance().initialize((Application) context);

        return null;
    }
}
