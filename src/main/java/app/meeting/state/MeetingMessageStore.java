/*
 * Declares a message list that can be observed as LiveData, added to, cleared and marked read,
 * plus sending of text whose outcome is reported through a ResultListener.
 */
package app.meeting.state;

import androidx.lifecycle.LiveData;

import net.evvotec.anymeeting.meeting.domain.hardware.AudioDevice;

import java.util.List;

public interface MeetingMessageStore {
    LiveData<AudioDevice> observeMessages();
    void clearMessages();
    void addMessage(AudioDevice message);
    List<AudioDevice> getMessages();
    void sendMessage(String message, ResultListener listener);
    void markAllRead();
}
