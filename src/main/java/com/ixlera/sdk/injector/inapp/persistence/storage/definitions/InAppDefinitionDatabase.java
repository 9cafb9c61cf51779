package com.ixlera.sdk.injector.inapp.persistence.storage.definitions;

import android.content.Context;

import app.definition.DefinitionDao;

import q1.k0_2;
import q1.n0_2;

public abstract class InAppDefinitionDatabase extends n0_2 {

    public static InAppDefinitionDatabase instance;

    /**
     * Lazy singleton guarded by the class lock. It is built from the application context, so it
     * never holds an activity.
     */
    public static synchronized InAppDefinitionDatabase getInstance(Context context) {
        if (instance == null) {
            instance = (InAppDefinitionDatabase) k0_2.a(context.getApplicationContext(),
                    InAppDefinitionDatabase.class, "inapp_definitions_db")
                    .e()
                    .d();
        }
        return instance;
    }

    public abstract DefinitionDao getDefinitionDao();
}
