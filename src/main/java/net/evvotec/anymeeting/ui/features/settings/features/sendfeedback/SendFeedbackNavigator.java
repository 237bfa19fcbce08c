/*
 * Single-method contract for opening the send-feedback screen.
 */
package net.evvotec.anymeeting.ui.features.settings.features.sendfeedback;

public interface SendFeedbackNavigator {
    void navigateToSendFeedback();
}
