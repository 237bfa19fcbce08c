package app.emoji3;

import app.call.participants.ParticipantListener;
import app.emoji2.AttendeeEmoji;

import java.util.List;

import kotlinx.coroutines.flow.h_2;

/**
 * Participant listener that also exposes loading, enabled, recordings and emoji state as flows,
 * plus setters for title and selected id.
 */
public interface MeetingController extends ParticipantListener {
    h_2<Boolean> isLoading();

    void clear();

    h_2<List<Long>> getRecordings();

    h_2<Boolean> isEnabled();

    void setSelectedId(Long value);

    /// Получаем стейт
    h_2<AttendeeEmoji> getState();

    void setTitle(String value);
}
