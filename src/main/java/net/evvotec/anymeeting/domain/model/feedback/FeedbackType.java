/*
 * Defines three feedback kinds, each carrying a fixed label string that getValue returns
 * unchanged.
 */
package net.evvotec.anymeeting.domain.model.feedback;

public enum FeedbackType {
    PROBLEM("Problem"), IDEA("Idea"), OTHER("Other");

    private final String value;

    FeedbackType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
