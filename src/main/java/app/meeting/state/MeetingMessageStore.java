package app.meeting.state;

import androidx.lifecycle.LiveData;

import core.model.TypedValue;

import java.util.List;

public interface MeetingMessageStore {
    LiveData<TypedValue> observeMessages();
    void clearMessages();
    void addMessage(TypedValue message);
    List<TypedValue> getMessages();
    /**
     * The outcome is reported through the listener rather than returned.
     */
    void sendMessage(String message, ResultListener listener);
    void markAllRead();
}
