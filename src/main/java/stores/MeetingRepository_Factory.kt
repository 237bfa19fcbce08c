/*
 * A Provider that builds a new MeetingApiRepository on each get and returns it typed as
 * app.meeting.state.MeetingRepository. It asks its four providers in order for the plain API, the
 * authenticated API, the mapper and the dispatcher. No instance is kept between calls.
 */
package stores

import app.meeting.repository.MeetingApiRepository
import app.meeting.state.MeetingRepository
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import meeting.mapper.MeetingMapper
import net.evvotec.anymeeting.meeting.data.datasource.rest.FirebirdApi
import net.evvotec.anymeeting.meeting.data.datasource.rest.FirebirdAuthenticatedApi

/**
 * Builds the meeting REST repository (MeetingApiRepository) from the two APIs, the mapper and the
 * dispatcher its calls run on.
 */
class MeetingRepository_Factory(
    private val firebirdApiProvider: Provider<FirebirdApi>,
    private val firebirdHostApiProvider: Provider<FirebirdAuthenticatedApi>,
    private val mapperProvider: Provider<MeetingMapper>,
    private val dispatcherProvider: Provider<CoroutineDispatcher>
) : Provider<MeetingRepository> {
    override fun get(): MeetingRepository = MeetingApiRepository(
        firebirdApiProvider.get(), firebirdHostApiProvider.get(), mapperProvider.get(), dispatcherProvider.get()
    )
}
