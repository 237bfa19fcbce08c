/*
 * The handled flag only ever goes from false to true, so once a consuming getter returns the
 * content, every later consuming call returns null.
 */
package app.livedata3;

import kotlin.jvm.functions.Function1;

/**
 * A value posted through LiveData that is to be handled once: getContentIfNotHandled hands it out
 * the first time and null afterwards, peekContent reads it without consuming it.
 */
public class Event<T> {
    private final T content;
    private boolean handled = false;

    public Event(T content) {
        this.content = content;
    }

    public T getContentIfNotHandled() {
        if (handled) {
            // A null content also comes back as null, so callers cannot tell it from an already
            // handled event.
            return null;
        }
        handled = true;
        return content;
    }

    /** Consumes and returns the content only when it is unhandled and the predicate accepts it. */
    public T consumeIf(Function1<? super T, Boolean> predicate) {
        // The predicate is not called once the event is handled; content it rejects stays
        // unhandled for a later call.
        if (handled || !predicate.invoke(content)) {
            return null;
        }
        handled = true;
        return content;
    }

    public T peekContent() {
        return content;
    }

    public boolean hasBeenHandled() {
        return handled;
    }
}
