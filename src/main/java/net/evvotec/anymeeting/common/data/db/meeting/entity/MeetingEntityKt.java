/*
 * Holds the table name and the column names for stored meetings as string constants, so queries
 * and entity mappings share one spelling of each.
 */
package net.evvotec.anymeeting.common.data.db.meeting.entity;

public final class MeetingEntityKt {
    public static final String COLUMN_END_TIME = "end_time";
    public static final String COLUMN_EXTERNAL_ID = "external_id";
    public static final String COLUMN_IS_STARTED = "is_started";
    public static final String COLUMN_MEETING_CODE = "meeting_code";
    public static final String COLUMN_START_TIME = "start_time";
    public static final String TABLE_MEETINGS = "meetings";
}
