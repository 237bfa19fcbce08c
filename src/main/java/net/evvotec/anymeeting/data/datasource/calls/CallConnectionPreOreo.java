/*
 * Drives call audio through AudioStreamManager instead of Telecom audio routes, and watches
 * cellular calls through GsmCallsMonitor. The constructor registers this connection as the
 * listener of both helpers, which report audio mode changes and GSM call activity back here.
 * Domain call states become Telecom state numbers and go to onStateChanged. That method passes a
 * call status to the audio manager and, on disconnect, releases both helpers, as onDestroy also
 * does.
 */
package net.evvotec.anymeeting.data.datasource.calls;

import android.bluetooth.BluetoothDevice;
import android.telecom.CallAudioState;

import g.NoWhenBranchMatchedException;
import g.n.EmptyList;
import g.s.c.Intrinsics;

import java.util.List;

import net.evvotec.anymeeting.data.datasource.hardware.AudioStreamManager;
import net.evvotec.anymeeting.data.datasource.hardware.GsmCallsMonitor;
import net.evvotec.anymeeting.common.state.call.CallStatus;
import net.evvotec.anymeeting.domain.model.call.CallState;
import net.evvotec.anymeeting.domain.model.audio.AudioDevice;

public final class CallConnectionPreOreo extends BaseCallConnection implements AudioStreamManager.AudioStreamListener,
        GsmCallsMonitor.GsmCallsListener {
    /**
     * Both helpers belong to this connection: they are registered in the constructor and released
     * in onDestroy or when state 6 is reached.
     */
    private final AudioStreamManager audioStreamManager;
    private final GsmCallsMonitor gsmCallsMonitor;

    public CallConnectionPreOreo(AudioStreamManager audioStreamManager,
            GsmCallsMonitor gsmCallsMonitor, boolean withVideo) {
        super(withVideo);
        Intrinsics.e(audioStreamManager, "audioStreamManager");
        Intrinsics.e(gsmCallsMonitor, "gsmCallsMonitor");
        this.audioStreamManager = audioStreamManager;
        this.gsmCallsMonitor = gsmCallsMonitor;
        j.a.a.a("audioStreamManager = " + audioStreamManager + "; " +
                "gsmCallsMonitor = " + gsmCallsMonitor);
        audioStreamManager.setListener(this);
        gsmCallsMonitor.startMonitoring(this);
    }

    @Override
    public int getSupportedAudioDeviceRoutes() {
        // earpiece | speaker, plus bluetooth (2) and wired headset (4) when available
        int i = this.audioStreamManager.isBluetoothConnected() ? 11 : 9;
        // With Bluetooth and a wired headset both connected the mask is 11 | 4 = 15; with neither
        // it is 9 (earpiece 1 plus speaker 8).
        return this.audioStreamManager.isWiredHeadsetConnected() ? i | 4 : i;
    }

    @Override
    public List<BluetoothDevice> getSupportedBluetoothDevices() {
        // Always empty here; Bluetooth shows up only as the route bit in
        // getSupportedAudioDeviceRoutes.
        return (List) EmptyList.INSTANCE;
    }

    @Override
    public void onAudioModeChanged(AudioDevice mode) {
        int i;
        Intrinsics.e(mode, "mode");
        j.a.a.a(String.valueOf(mode));
        // Ordinals 0 and 1 give route 5, 2 gives 8 and 3 gives 2. Any other ordinal throws
        // NoWhenBranchMatchedException, whereas the API 26 connection simply ignores it.
        switch (mode.ordinal()) {
            case 0:
            case 1:
                i = 5;
                break;
            case 2:
                i = 8;
                break;
            case 3:
                i = 2;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // Builds an unmuted CallAudioState with the current supported-route mask and passes it to
        // onCallAudioStateChanged, as if Telecom had reported the change.
        onCallAudioStateChanged(new CallAudioState(false, i, getSupportedAudioDeviceRoutes()));
    }

    @Override
    public void onBluetoothDeviceConnectionChange(boolean connected) {
        j.a.a.a(String.valueOf(connected));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        j.a.a.a(String.valueOf(getState()));
        this.audioStreamManager.release();
        this.gsmCallsMonitor.stopMonitoring();
    }

    @Override
    public void onGsmCallsUpadted(boolean hasGsmCalls) {
        // Any ongoing cellular call ends this call through onDisconnect; false is ignored, so the
        // call is never resumed from here.
        if (hasGsmCalls) {
            onDisconnect();
        }
    }

    @Override
    public void onStateChanged(int state) {
        CallStatus callStatus = CallStatus.NONE;
        j.a.a.a(String.valueOf(state));
        // Telecom state 2 (RINGING) maps to INCOMING and 4 (ACTIVE) to ACTIVE. State 6
        // (DISCONNECTED) sets NONE and releases both helpers, the same work onDestroy does. Every
        // other state, such as 3 dialing or 5 holding, sets NONE.
        switch (state) {
            case 2:
                this.audioStreamManager.setCallStatus(CallStatus.INCOMING);
                return;
            case 4:
                this.audioStreamManager.setCallStatus(CallStatus.ACTIVE);
                return;
            case 6:
                this.audioStreamManager.setCallStatus(callStatus);
                this.audioStreamManager.release();
                this.gsmCallsMonitor.stopMonitoring();
                return;
            default:
                this.audioStreamManager.setCallStatus(callStatus);
                return;
        }
    }

    @Override
    public void setAudioDevice(AudioDevice device, String deviceName, String deviceAddress) {
        Intrinsics.e(device, "device");
        super.setAudioDevice(device, deviceName, deviceAddress);
        j.a.a.a(device + ", " + deviceName + " " + deviceAddress);
        // Routing is delegated to the audio manager rather than done with setAudioRoute.
        this.audioStreamManager.setAudioDevice(device);
    }

    @Override
    public void setCallState(CallState state) {
        int i;
        Intrinsics.e(state, "state");
        j.a.a.a(String.valueOf(state));
        // Ordinal 0 becomes dialing (3), ordinal 1 active (4), ordinal 2 hold (5), and all others
        // disconnected (6); the state is fed straight to onStateChanged, not applied to the
        // Connection.
        switch (state.ordinal()) {
            case 0:
                i = 3;
                break;
            case 1:
                i = 4;
                break;
            case 2:
                i = 5;
                break;
            case 3:
                i = 6;
                break;
            default:
                i = 6;
                break;
        }
        // For example, ordinal 1 becomes 4, which sets the audio manager status to ACTIVE; ordinal
        // 3 and any higher ordinal both become 6.
        onStateChanged(i);
    }
}
