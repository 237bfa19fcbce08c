/*
 * Implements the meeting store on a Room database, mapping MeetingEntity objects to rows of the
 * meetings table and back. The constructor builds one insertion adapter, one deletion adapter and
 * three shared statements, and the methods reuse them against the same database. Write methods
 * pass CoroutinesRoom.execute a callable that begins a transaction, runs its statement, marks
 * success and ends the transaction, so a thrown error rolls the change back. Read methods acquire
 * a pooled query and bind its arguments on the calling thread. Inside the callable they map cursor
 * rows to entities and release the cursor and query in finally.
 */
package net.evvotec.anymeeting.common.data.db.meeting.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;

import net.evvotec.anymeeting.common.data.db.meeting.entity.MeetingEntity;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class MeetingsDao_Impl implements MeetingsDao {
    /**
     * Writes whole entities with INSERT OR REPLACE. A row that clashes with an existing one on a
     * uniqueness constraint replaces the old row instead of failing the insert.
     */
    private final EntityInsertionAdapter<MeetingEntity> __insertionAdapterOfMeetingEntity;
    /**
     * The database that every statement, transaction and query in this class runs against. It is
     * set once in the constructor.
     */
    private final RoomDatabase __db;
    /**
     * Reused compiled statement for the start-time range delete. Each call acquires it and
     * releases it in finally, so a later call can take it again.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    /**
     * Deletes by external_id alone, so no other field of the entity passed in affects which row is
     * removed.
     */
    private final EntityDeletionOrUpdateAdapter<MeetingEntity> __deletionAdapterOfMeetingEntity;
    private final SharedSQLiteStatement __preparedStmtOfSetIsStarted;

    /**
     * Only builds the adapters and shared statements here. Their SQL runs when a method below uses
     * them.
     */
    public MeetingsDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfMeetingEntity = new EntityInsertionAdapter<MeetingEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // The sixteen placeholders are filled by bind in this exact column order. Adding
                // or moving a column means changing this SQL and the bind indices together.
                return "INSERT OR REPLACE INTO `meetings` (`external_id`,`meeting_code`,`start_time`,`end_time`,`shortcut`,`meeting_url`,`organizer_name`,`is_organiser`,`title`,`meeting_password`,`duration`,`is_phone_call`,`external_email`,`external_meeting_type`,`attendees`,`is_started`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, MeetingEntity meetingEntity) {
                // Nullable strings bind SQL NULL instead of passing null to bindString. The same
                // check repeats for every string column below.
                if (meetingEntity.getExternalId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, meetingEntity.getExternalId());
                }
                if (meetingEntity.getMeetingCode() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, meetingEntity.getMeetingCode());
                }
                // Times are bound as raw longs with no conversion, and so is the duration further
                // down. Whatever unit the entity holds is what the table stores and what the range
                // queries compare against.
                supportSQLiteStatement.bindLong(3, meetingEntity.getStartTime());
                supportSQLiteStatement.bindLong(4, meetingEntity.getEndTime());
                if (meetingEntity.getShortcut() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, meetingEntity.getShortcut());
                }
                if (meetingEntity.getMeetingUrl() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, meetingEntity.getMeetingUrl());
                }
                if (meetingEntity.getOrganizerName() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, meetingEntity.getOrganizerName());
                }
                // Booleans are stored as the integers 1 and 0. The readers below turn any non-zero
                // value back into true.
                supportSQLiteStatement.bindLong(8, meetingEntity.isOrganiser() ? (long) 1 : 0);
                if (meetingEntity.getTitle() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, meetingEntity.getTitle());
                }
                if (meetingEntity.getMeetingPassword() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, meetingEntity.getMeetingPassword());
                }
                supportSQLiteStatement.bindLong(11, meetingEntity.getDuration());
                supportSQLiteStatement.bindLong(12, meetingEntity.isPhoneCall() ? (long) 1 : 0);
                if (meetingEntity.getExternalEmail() == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, meetingEntity.getExternalEmail());
                }
                if (meetingEntity.getExternalMeetingType() == null) {
                    supportSQLiteStatement.bindNull(14);
                } else {
                    supportSQLiteStatement.bindString(14, meetingEntity.getExternalMeetingType());
                }
                if (meetingEntity.getAttendees() == null) {
                    supportSQLiteStatement.bindNull(15);
                } else {
                    supportSQLiteStatement.bindString(15, meetingEntity.getAttendees());
                }
                supportSQLiteStatement.bindLong(16, meetingEntity.isStarted() ? (long) 1 : 0);
            }
        };
        this.__deletionAdapterOfMeetingEntity = new EntityDeletionOrUpdateAdapter<MeetingEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `meetings` WHERE `external_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, MeetingEntity meetingEntity) {
                // A null external id binds NULL. Because external_id = NULL is never true in SQL,
                // such an entity deletes nothing.
                if (meetingEntity.getExternalId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, meetingEntity.getExternalId());
                }
            }
        };
        this.__preparedStmtOfSetIsStarted = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Parameter 1 is the new flag as 1 or 0 and parameter 2 is the meeting code. Every
                // row with that code is updated, not just the first.
                String str = "UPDATE meetings SET is_started = ? WHERE meeting_code = ?";
                return str;
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // The first placeholder is the upper bound on start_time and the second is the
                // lower bound, which is why the range delete binds endTime before startTime.
                // end_time plays no part in this delete.
                String str = "DELETE FROM meetings WHERE start_time < ? AND start_time > ?";
                return str;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so it empties the whole table.
                String str = "DELETE FROM meetings";
                return str;
            }
        };
    }

    @Override
    public Object insertAll(Collection<MeetingEntity> collection, Continuation<? super Unit> continuation) {
        // The true flag tells Room that the callable runs its own transaction.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // If insert throws for any entity, setTransactionSuccessful is skipped and
                // endTransaction rolls back. The collection is therefore stored entirely or not at
                // all, and an empty collection commits with no rows changed.
                MeetingsDao_Impl.this.__db.beginTransaction();
                try {
                    MeetingsDao_Impl.this.__insertionAdapterOfMeetingEntity.insert(collection);
                    MeetingsDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    MeetingsDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object delete(MeetingEntity meetingEntity, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                MeetingsDao_Impl.this.__db.beginTransaction();
                try {
                    // The number of deleted rows is discarded, so deleting a meeting that is not
                    // stored completes normally.
                    MeetingsDao_Impl.this.__deletionAdapterOfMeetingEntity.handle(meetingEntity);
                    MeetingsDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    MeetingsDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object setIsStarted(final String code, final boolean isStarted, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Binding happens before the transaction opens. The finally block releases the
                // statement so the next call can reuse the compiled form.
                SupportSQLiteStatement acquire = MeetingsDao_Impl.this.__preparedStmtOfSetIsStarted.acquire();
                acquire.bindLong(1, isStarted ? (long) 1 : 0);
                String meetingCode = code;
                // A null code binds NULL. Since meeting_code = NULL matches no row, the call then
                // changes nothing.
                if (meetingCode == null) {
                    acquire.bindNull(2);
                } else {
                    acquire.bindString(2, meetingCode);
                }
                MeetingsDao_Impl.this.__db.beginTransaction();
                try {
                    // For example, code X with isStarted true sets is_started to 1 on every row
                    // whose meeting_code is X. Zero matching rows is not an error.
                    acquire.executeUpdateDelete();
                    MeetingsDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    MeetingsDao_Impl.this.__db.endTransaction();
                    // Released after endTransaction inside finally, so the statement is returned
                    // even when the update throws.
                    MeetingsDao_Impl.this.__preparedStmtOfSetIsStarted.release(acquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object delete(final long startTime, final long endTime, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SupportSQLiteStatement acquire = MeetingsDao_Impl.this.__preparedStmtOfDelete.acquire();
                // Removes meetings whose start lies strictly between startTime and endTime
                acquire.bindLong(1, endTime);
                // Example: with startTime 100 and endTime 200, a meeting starting at 150 is
                // removed, while ones starting at exactly 100 or 200 stay. If startTime is not
                // below endTime, no row can pass both tests and nothing is deleted.
                acquire.bindLong(2, startTime);
                MeetingsDao_Impl.this.__db.beginTransaction();
                try {
                    acquire.executeUpdateDelete();
                    MeetingsDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    MeetingsDao_Impl.this.__db.endTransaction();
                    MeetingsDao_Impl.this.__preparedStmtOfDelete.release(acquire);
                }
            }
        }, continuation);
    }

    /**
     * Lists no type converter classes. Every column is bound and read directly as a string, a long
     * or a 0/1 integer.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Follows the same acquire, transaction and release-in-finally pattern as the
                // other shared-statement writes.
                SupportSQLiteStatement acquire = MeetingsDao_Impl.this.__preparedStmtOfDeleteAll.acquire();
                MeetingsDao_Impl.this.__db.beginTransaction();
                try {
                    acquire.executeUpdateDelete();
                    MeetingsDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    MeetingsDao_Impl.this.__db.endTransaction();
                    MeetingsDao_Impl.this.__preparedStmtOfDeleteAll.release(acquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object queryExternalId(String externalId, Continuation<? super MeetingEntity> continuation) {
        // Pooled query with one argument slot. It is bound here on the calling thread and released
        // in the callable's finally, so it must not be touched after the callable has run.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM meetings WHERE external_id = ?", 1);
        // A null id binds NULL, and external_id = NULL is never true, so the lookup then yields
        // null.
        if (externalId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, externalId);
        }
        // A new signal is created for each call and handed to CoroutinesRoom.execute together with
        // the callable.
        final CancellationSignal cancellationSignal = new CancellationSignal();
        Callable<MeetingEntity> callable = new Callable<MeetingEntity>() {
            @Override
            public MeetingEntity call() throws Exception {
                boolean organiser;
                MeetingEntity meetingEntity;
                // The cursor is opened inside the callable, so it runs wherever
                // CoroutinesRoom.execute runs the callable, not on the caller's thread.
                Cursor query = MeetingsDao_Impl.this.__db.query(acquire, null);
                try {
                    // Columns are found by name, so the order in which SELECT * returns them does
                    // not matter. A missing column makes getColumnIndexOrThrow throw before any
                    // row is read.
                    int externalIdColumn = CursorUtil.getColumnIndexOrThrow(query, "external_id");
                    int meetingCodeColumn = CursorUtil.getColumnIndexOrThrow(query, "meeting_code");
                    int startTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "start_time");
                    int endTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "end_time");
                    int shortcutColumn = CursorUtil.getColumnIndexOrThrow(query, "shortcut");
                    int meetingUrlColumn = CursorUtil.getColumnIndexOrThrow(query, "meeting_url");
                    int organizerNameColumn = CursorUtil.getColumnIndexOrThrow(query, "organizer_name");
                    int isOrganiserColumn = CursorUtil.getColumnIndexOrThrow(query, "is_organiser");
                    int titleColumn = CursorUtil.getColumnIndexOrThrow(query, "title");
                    int meetingPasswordColumn = CursorUtil.getColumnIndexOrThrow(query, "meeting_password");
                    int durationColumn = CursorUtil.getColumnIndexOrThrow(query, "duration");
                    int isPhoneCallColumn = CursorUtil.getColumnIndexOrThrow(query, "is_phone_call");
                    int externalEmailColumn = CursorUtil.getColumnIndexOrThrow(query, "external_email");
                    int externalMeetingTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "external_meeting_type");
                    int attendeesColumn = CursorUtil.getColumnIndexOrThrow(query, "attendees");
                    int isStartedColumn = CursorUtil.getColumnIndexOrThrow(query, "is_started");
                    // Maps only the first row: extra rows with the same id are ignored, and with
                    // no row the result is null.
                    if (query.moveToFirst()) {
                        String externalMeetingType = null;
                        String id = query.isNull(externalIdColumn) ? null : query.getString(externalIdColumn);
                        String meetingCode = query.isNull(meetingCodeColumn) ? null : query.getString(meetingCodeColumn);
                        long start = query.getLong(startTimeColumn);
                        long end = query.getLong(endTimeColumn);
                        String shortcut = query.isNull(shortcutColumn) ? null : query.getString(shortcutColumn);
                        String meetingUrl = query.isNull(meetingUrlColumn) ? null : query.getString(meetingUrlColumn);
                        String organizerName = query.isNull(organizerNameColumn) ? null : query.getString(organizerNameColumn);
                        // Any non-zero integer counts as true, which matches the 1 that bind
                        // writes.
                        if (query.getInt(isOrganiserColumn) != 0) {
                            organiser = true;
                        } else {
                            organiser = false;
                        }
                        String title = query.isNull(titleColumn) ? null : query.getString(titleColumn);
                        String meetingPassword = query.isNull(meetingPasswordColumn) ? null : query.getString(meetingPasswordColumn);
                        long duration = query.getLong(durationColumn);
                        boolean phoneCall = query.getInt(isPhoneCallColumn) != 0;
                        String externalEmail = query.isNull(externalEmailColumn) ? null : query.getString(externalEmailColumn);
                        if (!query.isNull(externalMeetingTypeColumn)) {
                            externalMeetingType = query.getString(externalMeetingTypeColumn);
                        }
                        String attendees = query.isNull(attendeesColumn) ? null : query.getString(attendeesColumn);
                        boolean started = query.getInt(isStartedColumn) != 0;
                        // Arguments follow the same column order as the insert SQL. Swapping two
                        // of the same type, such as two strings, would compile but silently
                        // exchange those fields.
                        meetingEntity = new MeetingEntity(id, meetingCode, start, end, shortcut, meetingUrl, organizerName, organiser, title, meetingPassword, duration, phoneCall, externalEmail, externalMeetingType, attendees, started);
                    } else {
                        meetingEntity = null;
                    }
                    return meetingEntity;
                } finally {
                    // Closes the cursor and releases the pooled query whether mapping succeeds or
                    // throws.
                    query.close();
                    acquire.release();
                }
            }
        };
        // The false flag means the read runs without a transaction.
        return CoroutinesRoom.execute(this.__db, false, cancellationSignal, callable, continuation);
    }

    @Override
    public Object queryByDate(long startTime, long endTime, Continuation<? super List<MeetingEntity>> continuation) {
        // Slot 1 takes endTime and slot 2 takes startTime, matching the order of the placeholders.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM meetings WHERE start_time < ? AND end_time > ?", 2);
        // Selects meetings that overlap the range from startTime to endTime
        acquire.bindLong(1, endTime);
        // Example: with startTime 100 and endTime 200, a meeting from 50 to 120 matches. One from
        // 200 to 300 does not, since its start is not below 200, and one from 20 to 100 does not,
        // since its end is not above 100. Reversed bounds such as 200 and 100 match only meetings
        // that start before 100 and end after 200.
        acquire.bindLong(2, startTime);
        final CancellationSignal cancellationSignal = new CancellationSignal();
        Callable<List<MeetingEntity>> callable = new Callable<List<MeetingEntity>>() {
            @Override
            public List<MeetingEntity> call() throws Exception {
                Cursor query = MeetingsDao_Impl.this.__db.query(acquire, null);
                try {
                    int externalIdColumn = CursorUtil.getColumnIndexOrThrow(query, "external_id");
                    int meetingCodeColumn = CursorUtil.getColumnIndexOrThrow(query, "meeting_code");
                    int startTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "start_time");
                    int endTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "end_time");
                    int shortcutColumn = CursorUtil.getColumnIndexOrThrow(query, "shortcut");
                    int meetingUrlColumn = CursorUtil.getColumnIndexOrThrow(query, "meeting_url");
                    int organizerNameColumn = CursorUtil.getColumnIndexOrThrow(query, "organizer_name");
                    int isOrganiserColumn = CursorUtil.getColumnIndexOrThrow(query, "is_organiser");
                    int titleColumn = CursorUtil.getColumnIndexOrThrow(query, "title");
                    int meetingPasswordColumn = CursorUtil.getColumnIndexOrThrow(query, "meeting_password");
                    int durationColumn = CursorUtil.getColumnIndexOrThrow(query, "duration");
                    int isPhoneCallColumn = CursorUtil.getColumnIndexOrThrow(query, "is_phone_call");
                    int externalEmailColumn = CursorUtil.getColumnIndexOrThrow(query, "external_email");
                    int externalMeetingTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "external_meeting_type");
                    int attendeesColumn = CursorUtil.getColumnIndexOrThrow(query, "attendees");
                    int isStartedColumn = CursorUtil.getColumnIndexOrThrow(query, "is_started");
                    // Sized from the row count. No rows gives an empty list, never null.
                    ArrayList<MeetingEntity> arrayList = new ArrayList<>(query.getCount());
                    // moveToNext starts from the position before the first row, so each row is
                    // visited exactly once.
                    while (query.moveToNext()) {
                        String id = query.isNull(externalIdColumn) ? null : query.getString(externalIdColumn);
                        String meetingCode = query.isNull(meetingCodeColumn) ? null : query.getString(meetingCodeColumn);
                        long start = query.getLong(startTimeColumn);
                        long end = query.getLong(endTimeColumn);
                        String shortcut = query.isNull(shortcutColumn) ? null : query.getString(shortcutColumn);
                        String meetingUrl = query.isNull(meetingUrlColumn) ? null : query.getString(meetingUrlColumn);
                        String organizerName = query.isNull(organizerNameColumn) ? null : query.getString(organizerNameColumn);
                        // Builds each entity inline with the same null checks, 0/1 boolean reads
                        // and constructor order as the single-row lookups.
                        arrayList.add(new MeetingEntity(id, meetingCode, start, end, shortcut, meetingUrl, organizerName, query.getInt(isOrganiserColumn) != 0, query.isNull(titleColumn) ? null : query.getString(titleColumn), query.isNull(meetingPasswordColumn) ? null : query.getString(meetingPasswordColumn), query.getLong(durationColumn), query.getInt(isPhoneCallColumn) != 0, query.isNull(externalEmailColumn) ? null : query.getString(externalEmailColumn), query.isNull(externalMeetingTypeColumn) ? null : query.getString(externalMeetingTypeColumn), query.isNull(attendeesColumn) ? null : query.getString(attendeesColumn), query.getInt(isStartedColumn) != 0));
                    }
                    // The query has no ORDER BY, so rows come back in whatever order SQLite
                    // returns them.
                    return arrayList;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        };
        return CoroutinesRoom.execute(this.__db, false, cancellationSignal, callable, continuation);
    }

    @Override
    public Object queryByCode(String code, Continuation<? super MeetingEntity> continuation) {
        // Same single-row mapping as queryExternalId but keyed on meeting_code. If several
        // meetings share a code, only the first row returned is mapped.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM meetings WHERE meeting_code = ?", 1);
        // A null code binds NULL, which matches no row, so the result is null.
        if (code == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, code);
        }
        final CancellationSignal cancellationSignal = new CancellationSignal();
        Callable<MeetingEntity> callable = new Callable<MeetingEntity>() {
            @Override
            public MeetingEntity call() throws Exception {
                boolean organiser;
                MeetingEntity meetingEntity;
                Cursor query = MeetingsDao_Impl.this.__db.query(acquire, null);
                try {
                    int externalIdColumn = CursorUtil.getColumnIndexOrThrow(query, "external_id");
                    int meetingCodeColumn = CursorUtil.getColumnIndexOrThrow(query, "meeting_code");
                    int startTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "start_time");
                    int endTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "end_time");
                    int shortcutColumn = CursorUtil.getColumnIndexOrThrow(query, "shortcut");
                    int meetingUrlColumn = CursorUtil.getColumnIndexOrThrow(query, "meeting_url");
                    int organizerNameColumn = CursorUtil.getColumnIndexOrThrow(query, "organizer_name");
                    int isOrganiserColumn = CursorUtil.getColumnIndexOrThrow(query, "is_organiser");
                    int titleColumn = CursorUtil.getColumnIndexOrThrow(query, "title");
                    int meetingPasswordColumn = CursorUtil.getColumnIndexOrThrow(query, "meeting_password");
                    int durationColumn = CursorUtil.getColumnIndexOrThrow(query, "duration");
                    int isPhoneCallColumn = CursorUtil.getColumnIndexOrThrow(query, "is_phone_call");
                    int externalEmailColumn = CursorUtil.getColumnIndexOrThrow(query, "external_email");
                    int externalMeetingTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "external_meeting_type");
                    int attendeesColumn = CursorUtil.getColumnIndexOrThrow(query, "attendees");
                    int isStartedColumn = CursorUtil.getColumnIndexOrThrow(query, "is_started");
                    // With no matching row, meetingEntity is null and the callable returns null.
                    if (query.moveToFirst()) {
                        String externalMeetingType = null;
                        String id = query.isNull(externalIdColumn) ? null : query.getString(externalIdColumn);
                        String meetingCode = query.isNull(meetingCodeColumn) ? null : query.getString(meetingCodeColumn);
                        long start = query.getLong(startTimeColumn);
                        long end = query.getLong(endTimeColumn);
                        String shortcut = query.isNull(shortcutColumn) ? null : query.getString(shortcutColumn);
                        String meetingUrl = query.isNull(meetingUrlColumn) ? null : query.getString(meetingUrlColumn);
                        String organizerName = query.isNull(organizerNameColumn) ? null : query.getString(organizerNameColumn);
                        if (query.getInt(isOrganiserColumn) != 0) {
                            organiser = true;
                        } else {
                            organiser = false;
                        }
                        String title = query.isNull(titleColumn) ? null : query.getString(titleColumn);
                        String meetingPassword = query.isNull(meetingPasswordColumn) ? null : query.getString(meetingPasswordColumn);
                        long duration = query.getLong(durationColumn);
                        boolean phoneCall = query.getInt(isPhoneCallColumn) != 0;
                        String externalEmail = query.isNull(externalEmailColumn) ? null : query.getString(externalEmailColumn);
                        if (!query.isNull(externalMeetingTypeColumn)) {
                            externalMeetingType = query.getString(externalMeetingTypeColumn);
                        }
                        String attendees = query.isNull(attendeesColumn) ? null : query.getString(attendeesColumn);
                        boolean started = query.getInt(isStartedColumn) != 0;
                        meetingEntity = new MeetingEntity(id, meetingCode, start, end, shortcut, meetingUrl, organizerName, organiser, title, meetingPassword, duration, phoneCall, externalEmail, externalMeetingType, attendees, started);
                    } else {
                        meetingEntity = null;
                    }
                    return meetingEntity;
                } finally {
                    // The cursor is closed and the pooled query released even if mapping throws,
                    // as in the other reads.
                    query.close();
                    acquire.release();
                }
            }
        };
        // Like the other reads, this runs without a transaction.
        return CoroutinesRoom.execute(this.__db, false, cancellationSignal, callable, continuation);
    }
}
