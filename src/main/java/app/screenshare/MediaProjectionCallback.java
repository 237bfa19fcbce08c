package app.screenshare;

import android.media.projection.MediaProjection;

import app.call.config.CaptureState;
import app.util.RtcAnalyticsLogger;
import errors.WrappedException;

import kotlinx.coroutines.flow.q0_2;

public final class MediaProjectionCallback extends MediaProjection.Callback {

    final ScreenShareCapturerManager manager;

    MediaProjectionCallback(ScreenShareCapturerManager screenShareCapturerManager) {
        this.manager = screenShareCapturerManager;
    }

    /**
     * When the system stops the projection, the capture state is set to STOPPED first, then the
     * stop is logged and an IllegalStateException wrapped in WrappedException is emitted on the
     * error events.
     */
    @Override // android.media.projection.MediaProjection.Callback
    public final void onStop() {
        super.onStop();
        ScreenShareCapturerManager screenShareCapturerManager = this.manager;
        ScreenShareCapturerManager.getCaptureState(screenShareCapturerManager).setValue(CaptureState.STOPPED);
        RtcAnalyticsLogger.INSTANCE.logError("ScreenShareCapturerManager stopped by MediaProjection.Callback", null);
        ((q0_2) screenShareCapturerManager.getErrorEvents()).c(new WrappedException(new IllegalStateException("MediaProjection.Callback stopped capture")));
    }
}
