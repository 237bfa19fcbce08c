/*
 * Maps each implementation to the interface callers depend on. Each method's parameter names the
 * concrete type and its return type names the abstraction, so CalendarRepositoryImpl serves
 * CalendarApiRepository, FirebirdHostRepositoryImpl serves MeetingApiRepository and
 * RefreshTokenRepository serves ITokenProvider.
 */
package net.evvotec.anymeeting.di.application.api;

import auth.repository.RefreshTokenRepository;

import app.meeting.ui2.CalendarApiRepository;
import app.meeting.ui2.MeetingApiRepository;

import net.evvotec.anymeeting.common.data.auth.ITokenProvider;

import app.data.repository.CalendarRepositoryImpl;
import app.data.repository.FirebirdHostRepositoryImpl;

public interface RestApiRepositoryModule {
    CalendarApiRepository bindCalendarApiRepository(CalendarRepositoryImpl repositoryImpl);

    MeetingApiRepository bindMeetingApiRepository(FirebirdHostRepositoryImpl repositoryImpl);

    /**
     * The method name refers to the refresh-token repository, but what it exposes is
     * ITokenProvider.
     */
    ITokenProvider bindRefreshTokenRepository(RefreshTokenRepository repositoryImpl);
}
