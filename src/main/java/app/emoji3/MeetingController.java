/*
 * Contract for a meeting controller that also receives participant callbacks: loading, enabled,
 * recordings and emoji state are exposed as flows, while the selected id and title are pushed in
 * through setters.
 */
package app.emoji3;

import app.call.participants.ParticipantListener;
import app.emoji2.AttendeeEmoji;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

public interface MeetingController extends ParticipantListener {
    Flow<Boolean> isLoading();

    void clear();

    Flow<List<Long>> getRecordings();

    Flow<Boolean> isEnabled();

    void setSelectedId(Long value);

    /// Получаем стейт
    Flow<AttendeeEmoji> getState();

    void setTitle(String value);
}
