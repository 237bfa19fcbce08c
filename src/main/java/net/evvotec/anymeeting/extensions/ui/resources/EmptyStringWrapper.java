/*
 * Wraps a fixed empty string as a StringObjectWrapper; construction takes no arguments.
 */
package net.evvotec.anymeeting.extensions.ui.resources;

public final class EmptyStringWrapper extends StringObjectWrapper {
    public EmptyStringWrapper() {
        super("");
    }
}
