/*
 * Declares room join, leave and send operations as Kotlin suspend calls, plus flows for room id,
 * mute, camera, screen sharing, unread count and E2eeState. It also receives participant events
 * through ParticipantListener.
 */
package app.network;

import androidx.annotation.NonNull;

import app.call.media.E2eeState;
import app.call.participants.ParticipantListener;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import kotlin.Unit;

public interface E2eeManager2 extends ParticipantListener {
    /**
     * Seen from Java, each suspend call takes a Continuation and returns either its result or the
     * coroutine suspension marker.
     */
    Object joinRoom(@NonNull String roomId, @NonNull String password, @NonNull Continuation<? super Unit> continuation);
    Object leaveRoom(@NonNull Continuation<? super Unit> continuation);
    Object sendMessage(@NonNull String mediaType, @NonNull Continuation<? super Unit> continuation);

    Flow<String> observeRoomId();
    Flow<Boolean> observeMuted();
    Flow<Boolean> observeCameraOn();
    Flow<Boolean> observeScreenShared();
    Flow<Integer> observeUnread();
    Flow<E2eeState> observeState();
}
