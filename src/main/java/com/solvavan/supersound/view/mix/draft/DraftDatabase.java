package com.solvavan.supersound.view.mix.draft;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.draft.DraftDao;

/**
 * Room database of the saved edit drafts (one table, `draft`). DraftDatabase_Impl implements it;
 * one instance serves the whole process.
 */
public abstract class DraftDatabase extends RoomDatabase {

    private static volatile DraftDatabase instance;

    public abstract DraftDao draftDao();

    public static DraftDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (DraftDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            DraftDatabase.class, "draft").build();
                }
            }
        }
        return instance;
    }
}
