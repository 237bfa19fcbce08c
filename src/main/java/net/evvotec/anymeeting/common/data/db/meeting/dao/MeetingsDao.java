/*
 * Declares the storage operations for meeting records. They cover bulk insert, and deletion by
 * entity, by start-time range or of everything. They also set the started flag by meeting code and
 * look meetings up by external id, code or date range. Each method takes a Kotlin Continuation and
 * returns Object, which is how a suspend function appears to Java.
 */
package net.evvotec.anymeeting.common.data.db.meeting.dao;

import java.util.Collection;
import java.util.List;

import net.evvotec.anymeeting.common.data.db.meeting.entity.MeetingEntity;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface MeetingsDao {
    Object insertAll(Collection<MeetingEntity> collection, Continuation<? super Unit> continuation);

    Object delete(MeetingEntity meetingEntity, Continuation<? super Unit> continuation);

    Object delete(long startTime, long endTime, Continuation<? super Unit> continuation);

    Object deleteAll(Continuation<? super Unit> continuation);

    Object setIsStarted(String code, boolean isStarted, Continuation<? super Unit> continuation);

    Object queryExternalId(String externalId, Continuation<? super MeetingEntity> continuation);

    Object queryByDate(long startTime, long endTime, Continuation<? super List<MeetingEntity>> continuation);

    Object queryByCode(String code, Continuation<? super MeetingEntity> continuation);
}
