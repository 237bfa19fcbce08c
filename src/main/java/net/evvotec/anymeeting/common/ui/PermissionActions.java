/*
 * Mutable holder for two Kotlin callbacks, one for allow and one for decline. The setters can
 * replace either at any time without null checks, so callers must handle a null callback
 * themselves.
 */
package net.evvotec.anymeeting.common.ui;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class PermissionActions {
    private Function0<Unit> onAllow;
    private Function0<Unit> onDecline;

    public PermissionActions(Function0<Unit> onAllow, Function0<Unit> onDecline) {
        this.onAllow = onAllow;
        this.onDecline = onDecline;
    }

    public final Function0<Unit> getOnAllow() {
        return this.onAllow;
    }

    public final Function0<Unit> getOnDecline() {
        return this.onDecline;
    }

    public final void setOnAllow(Function0<Unit> onAllow) {
        this.onAllow = onAllow;
    }

    public final void setOnDecline(Function0<Unit> onDecline) {
        this.onDecline = onDecline;
    }
}
