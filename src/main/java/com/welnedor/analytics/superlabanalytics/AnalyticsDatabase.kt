/*
 * Provides one shared Room database named "analytics" per process and exposes its EventDao through
 * analyticsDao(); callers obtain it with AnalyticsDatabase[context].
 */
package com.welnedor.analytics.superlabanalytics

import analytics2.EventDao
import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

internal abstract class AnalyticsDatabase : RoomDatabase() {
    abstract fun analyticsDao(): EventDao

    companion object {
        @Volatile
        private var INSTANCE: AnalyticsDatabase? = null

        /**
         * Double-checked locking: the unlocked check skips the lock once the database exists, and
         * the second check inside the lock stops two threads that both saw null from building two
         * databases; the context passed on later calls is ignored.
         */
        internal operator fun get(context: Context): AnalyticsDatabase {
            if (INSTANCE == null) {
                synchronized(AnalyticsDatabase::class.java) {
                    if (INSTANCE == null) {
                        val instance = Room.databaseBuilder(
                            context,
                            AnalyticsDatabase::class.java,
                            "analytics"
                        )
                            .build()
                        INSTANCE = instance
                    }
                }
            }
            return INSTANCE as AnalyticsDatabase
        }
    }
}
