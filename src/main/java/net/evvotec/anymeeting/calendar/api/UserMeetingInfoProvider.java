/*
 * Fetches the user's meeting info asynchronously, reporting the result to onSuccess or the failure
 * to onError.
 */
package net.evvotec.anymeeting.calendar.api;

import kotlin.jvm.functions.Function1;

import meetingdata.UserMeetingInfo;

import kotlin.Unit;

public interface UserMeetingInfoProvider {
    void getUserMeetingInfo(Function1<? super UserMeetingInfo, Unit> onSuccess, Function1<? super Throwable, Unit> onError);
}
