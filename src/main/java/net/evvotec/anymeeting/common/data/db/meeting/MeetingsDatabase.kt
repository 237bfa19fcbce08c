/*
 * Declares the Room database that holds the meetings table and builds its instance under a fixed
 * file name.
 */
package net.evvotec.anymeeting.common.data.db.meeting

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import net.evvotec.anymeeting.common.data.db.meeting.dao.MeetingsDao
import net.evvotec.anymeeting.common.data.db.meeting.entity.MeetingEntity

/**
 * Changing MeetingEntity's columns requires raising this version, and build() adds no migration,
 * so Room will refuse to open an existing older database.
 */
@Database(entities = [MeetingEntity::class], version = 1, exportSchema = false)
abstract class MeetingsDatabase : RoomDatabase() {
    abstract fun meetingDao(): MeetingsDao

    companion object {
        const val DATABASE_NAME = "meetings_database"

        fun build(context: Context): MeetingsDatabase {
            return Room.databaseBuilder(context, MeetingsDatabase::class.java, DATABASE_NAME).build()
        }
    }
}
