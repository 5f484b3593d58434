/*
 * Stand-in for the audio server's device connection state, which Robolectric lacks (its
 * AudioSystem keeps none). A Robolectric shadow of AudioSystem: it records which device types are
 * available, in the order they became so. All that Robolectric's own ShadowAudioSystem does stays.
 */
package audioserver;

import android.media.AudioDeviceAttributes;
import android.media.AudioSystem;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;

@Implements(value = AudioSystem.class, isInAndroidSdk = false)
public class ShadowAudioServerSystem extends ShadowAudioSystem {
    /** Available device types, the one that became available last at the end. */
    static final List<Integer> available = new ArrayList<>();

    static {
        reset();
    }

    @Implementation
    protected static int setDeviceConnectionState(AudioDeviceAttributes attributes, int state,
            int codecFormat) {
        // The address and codec format are ignored, so each type is tracked once, whereas the real
        // audio server tracks a device per type and address.
        Integer type = attributes.getInternalType();
        available.remove(type);
        if (state == AudioSystem.DEVICE_STATE_AVAILABLE) {
            available.add(type);
        }
        return AudioSystem.SUCCESS;
    }

    @Implementation
    protected static int getDeviceConnectionState(int device, String address) {
        return available.contains(device)
                ? AudioSystem.DEVICE_STATE_AVAILABLE : AudioSystem.DEVICE_STATE_UNAVAILABLE;
    }

    /** Attaches what a TV's audio policy configuration attaches from the start. */
    public static void reset() {
        available.clear();
        available.addAll(List.of(AudioSystem.DEVICE_IN_TV_TUNER, AudioSystem.DEVICE_IN_HDMI,
                AudioSystem.DEVICE_IN_LINE, AudioSystem.DEVICE_IN_BUILTIN_MIC,
                AudioSystem.DEVICE_OUT_SPEAKER));
    }
}
