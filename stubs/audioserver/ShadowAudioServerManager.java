/*
 * Stand-in for the audio server and the TV's audio HAL, which Robolectric lacks. A Robolectric
 * shadow of AudioManager: it keeps the HAL's key/value parameters, lists a device port for each
 * available device, routes music to the output that became available last, and keeps audio
 * patches. All that Robolectric's own ShadowAudioManager does (volumes, the wired-headset and
 * A2DP flags, and the rest) stays.
 */
package audioserver;

import android.media.AudioDevicePort;
import android.media.AudioManager;
import android.media.AudioPatch;
import android.media.AudioPortConfig;
import android.media.AudioSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = AudioManager.class, isInAndroidSdk = false)
public class ShadowAudioServerManager extends ShadowAudioManager {
    private static final Map<String, String> halParameters = new HashMap<>();
    private static final List<AudioPatch> patches = new ArrayList<>();
    private static int nextPatchHandle = 1;

    /** Stores each "key=value" pair, pairs apart by ';'. */
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        for (String pair : keyValuePairs.split(";")) {
            int equals = pair.indexOf('=');
            // A pair without '=' or with an empty key is dropped here, whereas the real
            // AudioManager passes the whole string to the audio HAL unparsed.
            if (equals > 0) {
                halParameters.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
    }

    /** Answers as this HAL does: the stored value followed by "=", or "" for a key never set. */
    @Implementation
    @Override
    protected String getParameters(String key) {
        String value = halParameters.get(key);
        return value == null ? "" : value + "=";
    }

    /**
     * The stream type is ignored, so every stream gets the same answer, whereas the real call asks
     * the audio policy for the devices of the given stream.
     */
    @Implementation
    protected int getDevicesForStream(int streamType) {
        List<Integer> available = ShadowAudioServerSystem.available;
        for (int i = available.size() - 1; i >= 0; i--) {
            if ((available.get(i) & AudioSystem.DEVICE_BIT_IN) == 0) {
                return available.get(i);
            }
        }
        return 0;
    }

    @Implementation
    protected static int listAudioDevicePorts(ArrayList<AudioDevicePort> devices) {
        for (int type : ShadowAudioServerSystem.available) {
            devices.add(AudioDevicePort.createForTesting(type, "", ""));
        }
        return AudioManager.SUCCESS;
    }

    @Implementation
    protected static int createAudioPatch(AudioPatch[] patch, AudioPortConfig[] sources,
            AudioPortConfig[] sinks) {
        Class<?> handleClass = ReflectionHelpers.loadClass(
                AudioPatch.class.getClassLoader(), "android.media.AudioHandle");
        Object handle = ReflectionHelpers.callConstructor(handleClass,
                ClassParameter.from(int.class, nextPatchHandle++));
        patch[0] = ReflectionHelpers.callConstructor(AudioPatch.class,
                ClassParameter.from(handleClass, handle),
                ClassParameter.from(AudioPortConfig[].class, sources),
                ClassParameter.from(AudioPortConfig[].class, sinks));
        patches.add(patch[0]);
        return AudioManager.SUCCESS;
    }

    @Implementation
    protected static int releaseAudioPatch(AudioPatch patch) {
        return patches.remove(patch) ? AudioManager.SUCCESS : AudioManager.ERROR_BAD_VALUE;
    }

    /** The patches kept now, oldest first. */
    public static List<AudioPatch> getPatches() {
        return new ArrayList<>(patches);
    }

    public static void reset() {
        halParameters.clear();
        patches.clear();
    }
}
