/*
 * Keeps one Room database of Event rows for the whole process, built on first use and then reused
 * by every caller. DataConverter handles the field types that Room cannot store directly. When the
 * database file is first created, it is seeded from Event.populateData() on a background thread.
 * Upgrading from schema 1 adds two nullable columns, and moving to a lower version drops and
 * rebuilds the data.
 */
package com.pelmelio.agecalculator

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.pelmelio.agecalculator.helper.DataConverter
import com.pelmelio.agecalculator.models.Event
import java.util.concurrent.Executors

/**
 * Version 2 must match the end version of MIGRATION_1_2, or opening an old version-1 file has no
 * upgrade path.
 */
@Database(entities = [Event::class], version = 2, exportSchema = false)
@TypeConverters(DataConverter::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun eventDao(): EventDao

    companion object {
        private var instance: AppDatabase? = null
        private val LOCK = Any()

        /**
         * The second check inside the lock stops two threads that both saw null from building two
         * databases.
         */
        operator fun invoke(context: Context) =
            instance ?: synchronized(LOCK) {
                instance ?: buildDatabase(context).also {
                    instance = it
                }
            }

        /**
         * The application context is used so the long-lived singleton holds no Activity.
         */
        private fun buildDatabase(context: Context): AppDatabase {
            return Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java, "event_db"
            )
                .addCallback(object : Callback() {
                    // This runs only when the database file is created, not on each open or after
                    // a migration.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                        Executors.newSingleThreadScheduledExecutor().execute {
                            // The seed rows go in through the companion's instance rather than db,
                            // off the thread that is creating the database.
                            instance!!.eventDao().insertAll(Event.populateData())
                        }
                    }

                })
                .addMigrations(MIGRATION_1_2)
                .fallbackToDestructiveMigrationOnDowngrade()
                .build()
        }

        /**
         * Both columns default to NULL, so rows that existed at version 1 get null firebaseId and
         * lastEdited.
         */
        private val MIGRATION_1_2: Migration = object  : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE event ADD COLUMN firebaseId TEXT DEFAULT NULL")
                database.execSQL("ALTER TABLE event ADD COLUMN lastEdited INTEGER DEFAULT NULL")
            }
        }
    }
}
