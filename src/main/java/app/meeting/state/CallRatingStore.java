/*
 * Declares storage for a post-call rating: star count, comment, feedback strings, anonymity, a
 * session id and a BackgroundEffect session that observers can watch as LiveData. It also offers
 * checks for whether a rating is required, submitted or active, and a submit call that takes a
 * context, a file, rating data and security settings.
 */
package app.meeting.state;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.call.media.BackgroundEffect;
import app.call.media.MeetingSecuritySettings;

import app.meeting3.MeetingSettings;

import java.io.File;

import net.evvotec.anymeeting.common.data.model.CallRatingData;

public interface CallRatingStore {
    void setSession(BackgroundEffect session);

    boolean isRatingRequired();

    void clearSession();

    boolean isSubmitted();

    void setSessionId(String sessionId);
    void saveFeedback(String feedback, String url, String allowUrl);

    void setAnonymous(boolean anonymous);

    MeetingSettings getCallSecurity();

    void submitRating(Context context, File definition, CallRatingData ratingData, MeetingSecuritySettings securitySettings);

    void setStarRating(int stars);

    LiveData<BackgroundEffect> observeSession();

    boolean isActive();

    String getSessionId();

    int getStarRating();

    String getComment();
}
