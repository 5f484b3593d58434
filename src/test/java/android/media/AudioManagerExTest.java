/*
 * Robolectric tests of AudioManagerEx, run against the audio-server shadows under
 * stubs/audioserver, whose state the shadow provider clears after each test. Each test calls
 * setters and then checks what they left behind: saved devices, HAL values read back through the
 * shadow, system properties, the shadowed connection state, and the broadcasts the application's
 * shadow recorded. Within a test the calls build on each other, so each broadcast count and index
 * depends on every call above it.
 */
package android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemProperties;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioManagerExTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own AudioManagerEx over the
     * shared Robolectric application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManagerEx audio = new AudioManagerEx(app);

    /**
     * List.of gives an immutable list, so the names are copied into an ArrayList to pass in. List
     * equality compares only the elements in order, so the result also matches a returned list of
     * another type.
     */
    private static ArrayList<String> list(String... names) {
        return new ArrayList<>(List.of(names));
    }

    /**
     * Fetched again on each call. The list holds every broadcast of this test in sending order, so
     * index 0 is the first one sent.
     */
    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void job1_selectsTheActiveOutput() {
        audio.setAudioDeviceActive(list(""), AudioManagerEx.AUDIO_OUTPUT_ACTIVE);
        assertEquals("OUT_SPK", audio.getAudioOutputDevice());

        audio.setAudioDeviceActive(list("OUT_HP"), AudioManagerEx.AUDIO_OUTPUT_ACTIVE);
        assertEquals(list("OUT_HP"), audio.getAudioDeviceActive(AudioManagerEx.AUDIO_OUTPUT_ACTIVE));
        assertEquals("OUT_HP", audio.getAudioOutputDevice());
        assertEquals("OUT_HP", SystemProperties.get("persist.system.audio.output.active"));
        // The shadow answers with the output that became available last. Headphone here, and
        // speaker state 0 below, mean that the switch made the headphone available and the speaker
        // unavailable.
        assertEquals(AudioSystem.DEVICE_OUT_WIRED_HEADPHONE, audio.getDevicesForStream(AudioSystem.STREAM_MUSIC));
        assertEquals(0, AudioSystem.getDeviceConnectionState(AudioSystem.DEVICE_OUT_SPEAKER, ""));
        // Each call so far sent one broadcast: index 0 came from the first call and index 1 names
        // OUT_HP.
        assertEquals(2, broadcasts().size());
        assertEquals(AudioManagerEx.ACTION_AUDIO_SETTING_CHANGE, broadcasts().get(1).getAction());
        assertEquals("OUT_HP", broadcasts().get(1).getStringExtra("AudioOut"));

        // Choosing the output that is already active must send nothing, so the count stays at 2.
        audio.setAudioDeviceActive(list("OUT_HP"), AudioManagerEx.AUDIO_OUTPUT_ACTIVE);
        assertEquals(2, broadcasts().size());

        audio.setAudioDeviceActive(list("OUT_NONE"), AudioManagerEx.AUDIO_OUTPUT_ACTIVE);
        assertEquals("OUT_HP", audio.getAudioOutputDevice());
        // The shadow returns the stored value with a trailing '=', here "OUT_HP=". The expected
        // "OUT_HP" shows that getAudioParameters drops that '='.
        assertEquals("OUT_HP", audio.getAudioParameters(AudioManagerEx.AUDIO_OUTPUT_ACTIVE));
        // OUT_NONE changes no saved or HAL value, yet it is still announced, as the third
        // broadcast.
        assertEquals("OUT_NONE", broadcasts().get(2).getStringExtra("AudioOut"));

        // Passing the TYPE key in place of the ACTIVE key selects nothing and announces nothing,
        // so the saved output and the count of 3 stay.
        audio.setAudioDeviceActive(list("OUT_SPK"), AudioManagerEx.AUDIO_OUTPUT_TYPE);
        assertEquals("OUT_HP", audio.getAudioOutputDevice());
        assertEquals(3, broadcasts().size());

        // A device that fails to connect leaves the previous one connected.
        audio.setAudioDeviceActive(list("OUT_SPK"), AudioManagerEx.AUDIO_OUTPUT_ACTIVE);
        audio.setAudioDeviceActive(list("OUT_NONE"), AudioManagerEx.AUDIO_OUTPUT_ACTIVE);
        assertEquals(1, AudioSystem.getDeviceConnectionState(AudioSystem.DEVICE_OUT_SPEAKER, ""));
    }

    @Test
    public void job2_selectsTheActiveInput() {
        audio.setAudioDeviceActive(list("IN_HDMIRX"), AudioManagerEx.AUDIO_INPUT_ACTIVE);
        assertEquals("IN_HDMIRX", audio.getAudioInputDevice());
        assertEquals(list("IN_HDMIRX"), audio.getAudioDeviceActive(AudioManagerEx.AUDIO_INPUT_ACTIVE));
        assertEquals("IN_HDMIRX", broadcasts().get(0).getStringExtra("AudioIn"));

        // As with outputs, repeating the active input sends no second broadcast.
        audio.setAudioDeviceActive(list("IN_HDMIRX"), AudioManagerEx.AUDIO_INPUT_ACTIVE);
        assertEquals(1, broadcasts().size());
    }

    @Test
    public void jobs3to5_readTheHalDevicesAndParameters() {
        audio.setAudioParameters(AudioManagerEx.AUDIO_OUTPUT_TYPE, "OUT_SPK,OUT_HP");
        // The shadow hands back "OUT_SPK,OUT_HP=", and the comma-separated value is split into one
        // list entry per name, in stored order.
        assertEquals(list("OUT_SPK", "OUT_HP"), audio.getAudioDevices(AudioManagerEx.AUDIO_OUTPUT_TYPE));
        assertEquals("OUT_SPK,OUT_HP", audio.getAudioParameters(AudioManagerEx.AUDIO_OUTPUT_TYPE));
        // The shadow reads a key that was never set as an empty string, and the expected result
        // for it is an empty list.
        assertEquals(list(), audio.getAudioDevices(AudioManagerEx.AUDIO_INPUT_TYPE));
        // The two kinds of key are not interchangeable: the device list is read only for TYPE keys
        // and the active list only for ACTIVE keys, and the other kind gives null.
        assertNull(audio.getAudioDevices(AudioManagerEx.AUDIO_OUTPUT_ACTIVE));
        assertNull(audio.getAudioDeviceActive(AudioManagerEx.AUDIO_OUTPUT_TYPE));
    }

    @Test
    public void job6_appliesThePassThroughMode() {
        audio.setAudioPassThroughMode(1);
        assertEquals(1, audio.getAudioPassThroughMode());
        audio.setAudioDevicePassthroughMode("OUT_OWA");
        // With pass-through on, the device picks the raw format: OUT_OWA gives OWA_RAW and OUT_ARC
        // gives ARC_RAW, written both to the system property and to the HAL.
        assertEquals("OWA_RAW", SystemProperties.get("mediasw.sft.rawdata"));
        assertEquals("OWA_RAW", audio.getAudioParameters("mediasw.sft.rawdata"));
        audio.setAudioDevicePassthroughMode("OUT_ARC");
        assertEquals("ARC_RAW", SystemProperties.get("mediasw.sft.rawdata"));

        // With pass-through off, the device no longer matters and the format is PCM.
        audio.setAudioPassThroughMode(0);
        audio.setAudioDevicePassthroughMode("OUT_OWA");
        assertEquals("PCM", SystemProperties.get("mediasw.sft.rawdata"));
        assertEquals("PCM", audio.getAudioParameters("mediasw.sft.rawdata"));
    }

    @Test
    public void job7_remembersCurrentAndPreviousDevices() {
        // Nothing is expected to be saved at the start of a test.
        assertNull(audio.getAudioOutputDevice());
        assertNull(audio.getPreAudioOutputDevice());
        assertNull(audio.getAudioInputDevice());
        assertNull(audio.getPreAudioInputDevice());

        audio.saveAudioOutputDevice("OUT_HP");
        audio.savePreAudioOutputDevice("OUT_SPK");
        audio.saveAudioInputDevice("IN_HDMIRX");
        audio.savePreAudioInputDevice("IN_ATV");

        assertEquals("OUT_HP", audio.getAudioOutputDevice());
        assertEquals("OUT_SPK", audio.getPreAudioOutputDevice());
        assertEquals("IN_HDMIRX", audio.getAudioInputDevice());
        assertEquals("IN_ATV", audio.getPreAudioInputDevice());
    }

    @Test
    public void job8_announcesADeviceChangeButNotANullDevice() {
        audio.setAudioDeviceActiveBroadcast(null, AudioManagerEx.AUDIO_OUTPUT_ACTIVE);
        assertEquals(0, broadcasts().size());
        audio.setAudioDeviceActiveBroadcast("IN_ATV", AudioManagerEx.AUDIO_INPUT_ACTIVE);
        assertEquals("IN_ATV", broadcasts().get(0).getStringExtra("AudioIn"));
    }
}
