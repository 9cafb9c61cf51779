/*
 * Holds one process-wide Room database named "inapp_definitions_db". It is built lazily on first
 * request and exposes DefinitionDao for in-app definitions.
 */
package com.ixlera.sdk.injector.inapp.persistence.storage.definitions;

import android.content.Context;

import app.definition.DefinitionDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class InAppDefinitionDatabase extends RoomDatabase {

    public static InAppDefinitionDatabase instance;

    public static synchronized InAppDefinitionDatabase getInstance(Context context) {
        if (instance == null) {
            // Uses the application context, so the static instance holds no Activity; a schema
            // change without a migration wipes the stored data.
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    InAppDefinitionDatabase.class, "inapp_definitions_db")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }

    public abstract DefinitionDao getDefinitionDao();
}
