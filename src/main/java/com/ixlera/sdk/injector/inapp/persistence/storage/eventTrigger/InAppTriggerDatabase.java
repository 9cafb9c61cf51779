/*
 * Creates the shared Room database triggers_db once and returns that same instance afterwards. It
 * uses the application context so the singleton keeps no caller's context alive. A schema version
 * change with no migration wipes the tables.
 */
package com.ixlera.sdk.injector.inapp.persistence.storage.eventTrigger;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import triggerdao.TriggerDao;

public abstract class InAppTriggerDatabase extends RoomDatabase {

    public static InAppTriggerDatabase instance;

    public synchronized static InAppTriggerDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), InAppTriggerDatabase.class, "triggers_db")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }

    public abstract TriggerDao triggerDao();
}
