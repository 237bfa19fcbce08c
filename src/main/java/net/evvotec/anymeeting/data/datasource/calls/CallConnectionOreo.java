/*
 * Adapts a self-managed Telecom connection for API 26 and later to the app's own call and audio
 * model. The constructor takes the address and caller name from the URI, marks the connection
 * self-managed and VoIP, and sets its capabilities; onStateChanged sets them again on every
 * Telecom state change. setCallState turns domain call states into Telecom state calls.
 * setAudioDevice turns domain audio devices into routes or Bluetooth requests, using the same
 * CallAudioState device list that getSupportedBluetoothDevices filters.
 */
package net.evvotec.anymeeting.data.datasource.calls;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.net.Uri;
import android.telecom.CallAudioState;
import android.telecom.DisconnectCause;

import g.n.EmptyList;
import g.s.c.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;

import net.evvotec.anymeeting.domain.model.audio.AudioDevice;
import net.evvotec.anymeeting.domain.model.call.CallState;

@TargetApi(26)
public final class CallConnectionOreo extends BaseCallConnection {

    public CallConnectionOreo(Uri uri, boolean withVideo) {
        super(withVideo);
        // The display name is the URI host, or null when the URI is null; presentation 1 is
        // TelecomManager.PRESENTATION_ALLOWED and is used for both name and address.
        setCallerDisplayName(uri != null ? uri.getHost() : null, 1);
        setAddress(uri, 1);
        // 128 is Connection.PROPERTY_SELF_MANAGED.
        setConnectionProperties(128);
        updateCapabilities();
        setAudioModeIsVoip(true);
    }

    /**
     * Replaces the whole capability mask with 64 (CAPABILITY_MUTE), whatever the current state, so
     * any capability set elsewhere is dropped.
     */
    private final void updateCapabilities() {
        j.a.a.a(String.valueOf(getState()));
        getState();
        setConnectionCapabilities(64);
    }

    @Override
    public Collection<BluetoothDevice> getSupportedBluetoothDevices() {
        // Returns an empty list when the Bluetooth API check fails or when no CallAudioState or
        // device collection exists yet, and a new filtered list otherwise, so callers never get
        // null.
        if (isBluetoothApiSupported()) {
            j.a.a.a(String.valueOf(getState()));
            CallAudioState callAudioState = getCallAudioState();
            if (callAudioState != null) {
                Collection<BluetoothDevice> supportedDevices = callAudioState.getSupportedBluetoothDevices();
                if (supportedDevices != null) {
                    ArrayList<BluetoothDevice> filtered = new ArrayList<>();
                    for (BluetoothDevice bluetoothDevice : supportedDevices) {
                        BluetoothClass bluetoothClass;
                        // A device is kept when it is null, has no BluetoothClass, or has any
                        // major class other than 1792.
                        boolean keep = false;
                        // Major device class 1792 is WEARABLE; such devices are left out
                        if (!(bluetoothDevice != null && (bluetoothClass = bluetoothDevice.getBluetoothClass()) != null
                                && bluetoothClass.getMajorDeviceClass() == 1792)) {
                            keep = true;
                        }
                        if (keep) {
                            filtered.add(bluetoothDevice);
                        }
                    }
                    return filtered;
                }
            }
            return (Collection) EmptyList.INSTANCE;
        } else {
            return (Collection) EmptyList.INSTANCE;
        }
    }

    @Override
    public void onStateChanged(int state) {
        j.a.a.a(String.valueOf(state));
        updateCapabilities();
    }

    @Override
    public void setAudioDevice(AudioDevice device, String deviceName, String deviceAddress) {
        Intrinsics.e(device, "device");
        super.setAudioDevice(device, deviceName, deviceAddress);
        j.a.a.a(device + " " + deviceAddress);
        // Ordinals 0 and 1 map to route 5 (ROUTE_WIRED_OR_EARPIECE), 2 to route 8 (ROUTE_SPEAKER)
        // and 3 to Bluetooth; any other ordinal leaves the route unchanged, though
        // super.setAudioDevice has already run.
        switch (device.ordinal()) {
            case 0:
            case 1:
                setAudioRoute(5);
                break;
            case 2:
                setAudioRoute(8);
                break;
            case 3:
                // A specific device can only be requested with API support and an address. Without
                // either, or with no address match among the supported devices, it falls back to
                // the generic route 2 (ROUTE_BLUETOOTH).
                if (isBluetoothApiSupported() && deviceAddress != null) {
                    CallAudioState callAudioState = getCallAudioState();
                    BluetoothDevice bluetoothDevice = null;
                    if (callAudioState != null) {
                        Collection<BluetoothDevice> supportedDevices = callAudioState.getSupportedBluetoothDevices();
                        if (supportedDevices != null) {
                            // Pick the supported device whose address matches the requested one
                            for (BluetoothDevice candidate : supportedDevices) {
                                String address = candidate.getAddress();
                                if (address != null && address.equals(deviceAddress)) {
                                    bluetoothDevice = candidate;
                                    break;
                                }
                            }
                        }
                    }
                    if (bluetoothDevice == null) {
                        setAudioRoute(2);
                    } else {
                        // The device passed here is always one taken from the current supported
                        // list, never one built from the address.
                        requestBluetoothAudio(bluetoothDevice);
                    }
                } else {
                    setAudioRoute(2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setCallState(CallState state) {
        Intrinsics.e(state, "state");
        j.a.a.a(String.valueOf(state));
        // Ordinal 0 dials, 1 goes active and 2 holds. Ordinal 3 disconnects with cause 2
        // (DisconnectCause.LOCAL), and every other ordinal disconnects with cause 1
        // (DisconnectCause.ERROR).
        switch (state.ordinal()) {
            case 0:
                setDialing();
                return;
            case 1:
                setActive();
                return;
            case 2:
                setOnHold();
                return;
            case 3:
                setDisconnected(new DisconnectCause(2));
                return;
            default:
                setDisconnected(new DisconnectCause(1));
                return;
        }
    }
}
