/*
 * Lists the feedback categories, each carrying a display label returned by getValue.
 */
package app.feedback;

public enum FeedbackType {
    PROBLEM("Problem"),
    IDEA("Idea"),
    OTHER("Other");

    private final String value;

    FeedbackType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
