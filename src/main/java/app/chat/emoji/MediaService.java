/*
 * Turns an audio-route bit mask and an optional Bluetooth device collection into an ordered list
 * of AudioDevice entries: handset or headphones first, then speaker, then Bluetooth. A null mask
 * yields an empty list.
 */
package app.chat.emoji;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bluetooth.device.BtDevice;
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDevice;
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDeviceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class MediaService {

    private boolean hasFlag(int i, int i2) {
        return (i & i2) > 0;
    }

    @NonNull
    public final List<AudioDevice> buildDevices(
            boolean preferHeadset, @Nullable Integer devices, @Nullable Collection<BtDevice> btDevices
    ) {
        Collection<BtDevice> finalBtDevices;
        ArrayList<AudioDevice> arrayList = new ArrayList<>();
        if (devices != null) {
            // Flag 4 together with preferHeadset gives HEADPHONES instead of HANDSET; otherwise
            // flag 1 alone decides HANDSET. Example: devices 5 with preferHeadset false gives
            // HANDSET.
            boolean hasWiredHeadset = hasFlag(devices, 4);
            if (hasWiredHeadset && preferHeadset) {
                arrayList.add(new AudioDevice(AudioDeviceType.HEADPHONES, null, null));
            } else if (hasFlag(devices, 1)) {
                arrayList.add(new AudioDevice(AudioDeviceType.HANDSET, null, null));
            }
            if (hasFlag(devices, 8)) {
                arrayList.add(new AudioDevice(AudioDeviceType.SPEAKER, null, null));
            }

            if (hasFlag(devices, 2)) {
                // Below API 28 individual Bluetooth devices are not listed.
                if (Build.VERSION.SDK_INT >= 28) {
                    finalBtDevices = btDevices;
                } else {
                    finalBtDevices = java.util.Collections.emptyList();
                }
                // True when the collection is null or empty, or always below API 28. Then one
                // generic BLUETOOTH entry without address or name is added; otherwise there is one
                // entry per device in iteration order.
                boolean isNotEmpty = finalBtDevices == null || finalBtDevices.isEmpty();

                if (isNotEmpty) {
                    arrayList.add(new AudioDevice(AudioDeviceType.BLUETOOTH, null, null));
                } else {
                    Iterator deviceListIterator = finalBtDevices.iterator();

                    while (deviceListIterator.hasNext()) {
                        BtDevice btDevice = (BtDevice) deviceListIterator.next();
                        arrayList.add(new AudioDevice(AudioDeviceType.BLUETOOTH, btDevice.getAddress(), btDevice.getName()));
                    }
                }

            }

        }
        return arrayList;
    }

}
