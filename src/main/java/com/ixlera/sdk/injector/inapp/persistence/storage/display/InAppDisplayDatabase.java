/*
 * Builds one shared Room database named inapp_display_db on first request and returns it on later
 * calls. Room deletes and recreates the tables whenever it finds no migration path between schema
 * versions.
 */
package com.ixlera.sdk.injector.inapp.persistence.storage.display;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import displaydao.DisplayDao;

public abstract class InAppDisplayDatabase extends RoomDatabase {

    public static InAppDisplayDatabase instance;

    public synchronized static InAppDisplayDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), InAppDisplayDatabase.class, "inapp_display_db")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }

    public abstract DisplayDao displayDao();
}
