/*
 * Runs when the system ends a screen-capture projection: it marks the manager's capturer as
 * stopped, logs the stop as an analytics error and sends a wrapped IllegalStateException to the
 * manager's error events.
 */
package app.screenshare;

import android.media.projection.MediaProjection;

import net.evvotec.anymeeting.janus.data.model.peer.CapturerState;
import app.util.RtcAnalyticsLogger;
import errors.WrappedException;

import kotlinx.coroutines.flow.MutableSharedFlow;

public final class MediaProjectionCallback extends MediaProjection.Callback {

    /**
     * Manager whose capture state and error stream this callback updates; it is fixed at
     * construction.
     */
    final ScreenShareCapturerManager manager;

    MediaProjectionCallback(ScreenShareCapturerManager screenShareCapturerManager) {
        this.manager = screenShareCapturerManager;
    }

    /**
     * onStop is not a suspend function, so the error is sent with tryEmit, which returns without
     * waiting for collectors.
     */
    @Override // android.media.projection.MediaProjection.Callback
    public final void onStop() {
        super.onStop();
        ScreenShareCapturerManager screenShareCapturerManager = this.manager;
        screenShareCapturerManager.getCaptureState().setValue(CapturerState.STOPPED);
        RtcAnalyticsLogger.INSTANCE.logError("ScreenShareCapturerManager stopped by MediaProjection.Callback", null);
        ((MutableSharedFlow<WrappedException>) screenShareCapturerManager.getErrorEvents()).tryEmit(new WrappedException(new IllegalStateException("MediaProjection.Callback stopped capture")));
    }
}
