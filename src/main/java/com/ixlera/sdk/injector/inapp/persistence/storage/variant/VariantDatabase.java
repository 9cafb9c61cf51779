/*
 * Room database for variant records, built once per process through a synchronized, lazily created
 * singleton that hands out the VariantDao.
 */
package com.ixlera.sdk.injector.inapp.persistence.storage.variant;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import dao.VariantDao;

public abstract class VariantDatabase extends RoomDatabase {

    public static VariantDatabase instance;

    public static synchronized VariantDatabase getInstance(final Context context) {
        if (instance == null) {
            // Uses the application context so the singleton holds no activity, and lets Room drop
            // and recreate the tables when a schema version change has no migration, which loses
            // stored variants.
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    VariantDatabase.class, "variants_db")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }

    public abstract VariantDao variantDao();
}
