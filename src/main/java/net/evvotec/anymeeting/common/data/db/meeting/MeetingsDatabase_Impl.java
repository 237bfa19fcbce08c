/*
 * Opens the meetings SQLite database through Room and hands out its DAO. createOpenHelper supplies
 * the callbacks Room runs on create, open and validation, and createInvalidationTracker watches
 * the single meetings table. clearAllTables empties that table inside a transaction, and
 * meetingDao builds one DAO lazily and shares it.
 */
package net.evvotec.anymeeting.common.data.db.meeting;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import net.evvotec.anymeeting.common.data.db.meeting.dao.MeetingsDao;
import net.evvotec.anymeeting.common.data.db.meeting.dao.MeetingsDao_Impl;

/**
 * The implementation Room.databaseBuilder looks up for MeetingsDatabase (Room's annotation
 * processor would generate it; the tree holds MeetingsDao_Impl, not this): it creates the
 * meetings table that MeetingsDao_Impl reads and writes (version 1, no migrations).
 */
public final class MeetingsDatabase_Impl extends MeetingsDatabase {
    /**
     * Stored in room_master_table and passed to RoomOpenHelper as both hashes. On open, Room
     * compares it with the stored value and refuses a file whose hash differs at the same version.
     */
    private static final String IDENTITY_HASH = "meetings-v1";

    /**
     * volatile, so the unlocked first read in meetingDao sees a fully built DAO published by
     * another thread.
     */
    private volatile MeetingsDao _meetingsDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // external_id is the primary key, and the NOT NULL text columns title and
                // meeting_url match MeetingEntityMapper, which turns null into an empty string for
                // both.
                db.execSQL("CREATE TABLE IF NOT EXISTS `meetings` (`external_id` TEXT NOT NULL, `meeting_code` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `shortcut` TEXT, `meeting_url` TEXT NOT NULL, `organizer_name` TEXT, `is_organiser` INTEGER NOT NULL, `title` TEXT NOT NULL, `meeting_password` TEXT, `duration` INTEGER NOT NULL, `is_phone_call` INTEGER NOT NULL, `external_email` TEXT, `external_meeting_type` TEXT, `attendees` TEXT, `is_started` INTEGER NOT NULL, PRIMARY KEY(`external_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single hash row however often this runs.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `meetings`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Reports the schema as valid without reading the database, so only the version
                // and identity hash decide whether an existing file is accepted.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(new RoomOpenHelper(configuration, delegate, IDENTITY_HASH, IDENTITY_HASH))
                .build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "meetings");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // DELETE keeps the table and its schema, and because setTransactionSuccessful is
            // skipped when the statement throws, endTransaction then rolls the delete back.
            db.execSQL("DELETE FROM `meetings`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public MeetingsDao meetingDao() {
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
        // check inside the lock stops two threads from creating two DAOs.
        if (_meetingsDao != null) {
            return _meetingsDao;
        }
        synchronized (this) {
            if (_meetingsDao == null) {
                _meetingsDao = new MeetingsDao_Impl(this);
            }
            return _meetingsDao;
        }
    }
}
