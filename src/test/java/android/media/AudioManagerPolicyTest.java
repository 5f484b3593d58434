/*
 * Robolectric tests of AudioManagerPolicy, which is driven only through the broadcasts it listens
 * for. Before each test a fresh policy is created and booted. Each helper sends one intent and
 * then idles the main looper, so the policy's receivers have run before the asserts. Results are
 * read back through an AudioManagerEx on the same application and, for routing, from the patches
 * that ShadowAudioServerManager keeps.
 */
package android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import audioserver.ShadowAudioServerManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioManagerPolicyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManagerEx audio = new AudioManagerEx(app);

    @Before
    public void boot() {
        // The policy is a static singleton. Clearing it makes getInstance build a policy for this
        // test's Application, in place of the one returned in an earlier test.
        ReflectionHelpers.setStaticField(AudioManagerPolicy.class, "mAudioManagerPolicy", null);
        AudioManagerPolicy.getInstance(app);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery on the main looper, and idling the looper runs the
        // receivers now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A state of 1 means plugged in and 0 means unplugged.
     */
    private void plugHeadset(int state) {
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
    }

    private void selectTvSource(String action, int source, int signal) {
        send(new Intent(action).putExtra("device_id", source).putExtra("signal_id", signal));
    }

    /**
     * The STATE extra uses Bluetooth profile states, where 2 is connected and 0 is disconnected.
     */
    private void connectA2dp(int state) {
        send(new Intent(AudioManagerPolicy.ACTION_AUDIO_A2DP_CHANGE)
                .putExtra("android.bluetooth.profile.extra.STATE", state));
    }

    /**
     * Goes through the shadow, which moves the type to the end of the available list. That makes
     * it the output the shadow reports for music.
     */
    private static void makeAvailable(int device) {
        AudioSystem.setDeviceConnectionState(new AudioDeviceAttributes(device, "", ""),
                AudioSystem.DEVICE_STATE_AVAILABLE, 0);
    }

    /** The single kept patch, as [source port type, sink port type]. */
    private List<Integer> patch() {
        List<AudioPatch> patches = ShadowAudioServerManager.getPatches();
        // Exactly one patch must exist, so a move that leaves the old patch in place fails here.
        assertEquals(1, patches.size());
        AudioDevicePort source = (AudioDevicePort) patches.get(0).sources()[0].port();
        AudioDevicePort sink = (AudioDevicePort) patches.get(0).sinks()[0].port();
        return List.of(source.type(), sink.type());
    }

    @Test
    public void job9_bootWithNoSavedOutputSelectsTheSpeaker() {
        assertEquals("OUT_SPK", audio.getAudioOutputDevice());
        assertEquals("OUT_SPK", audio.getAudioParameters(AudioManagerEx.AUDIO_OUTPUT_ACTIVE));
    }

    @Test
    public void job10_outputChangeMovesThePatchToTheNewSink() {
        // Without this permission the policy ignores the source change, as job11 shows.
        shadowOf(app).grantPermissions(Manifest.permission.MODIFY_AUDIO_ROUTING);
        selectTvSource(AudioManagerPolicy.ACTION_AUDIO_SOURCE_CHANGE_FIRST, 1, -1);
        audio.setAudioDeviceActive(new ArrayList<>(List.of("OUT_HP")), AudioManagerEx.AUDIO_OUTPUT_ACTIVE);
        // Whatever the selection's broadcast triggers in the policy runs only once the looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        // A single patch from the HDMI input to the headphone means the speaker patch made by the
        // source change was replaced.
        assertEquals(List.of(AudioSystem.DEVICE_IN_HDMI, AudioSystem.DEVICE_OUT_WIRED_HEADPHONE), patch());
    }

    @Test
    public void job11_followsTvInputChanges() {
        // Only a sender that may route audio changes the source.
        selectTvSource(AudioManagerPolicy.ACTION_AUDIO_SOURCE_CHANGE_FIRST, 1, -1);
        assertNull(audio.getAudioInputDevice());
        shadowOf(app).grantPermissions(Manifest.permission.MODIFY_AUDIO_ROUTING);

        selectTvSource(AudioManagerPolicy.ACTION_AUDIO_SOURCE_CHANGE_FIRST, 1, -1);
        // A first source change mutes audio through the HAL's audio_mute key, and the later
        // SOURCE_CHANGE with signal 2 unmutes it.
        assertEquals("true", audio.getAudioParameters("audio_mute"));
        assertEquals("IN_HDMIRX", audio.getAudioInputDevice());
        assertEquals("IN_HDMIRX", audio.getAudioParameters(AudioManagerEx.AUDIO_INPUT_ACTIVE));
        assertEquals(List.of(AudioSystem.DEVICE_IN_HDMI, AudioSystem.DEVICE_OUT_SPEAKER), patch());

        selectTvSource(AudioManagerPolicy.ACTION_AUDIO_SOURCE_CHANGE, 1, 2);
        assertEquals("false", audio.getAudioParameters("audio_mute"));

        // Source id 7 leaves no patch at all: the HDMI patch is released and nothing replaces it.
        selectTvSource(AudioManagerPolicy.ACTION_AUDIO_SOURCE_CHANGE_FIRST, 7, -1);
        assertTrue(ShadowAudioServerManager.getPatches().isEmpty());
    }

    @Test
    public void job12_followsPlugs() {
        plugHeadset(1);
        assertEquals("OUT_HP", audio.getAudioOutputDevice());
        plugHeadset(0);
        assertEquals("OUT_SPK", audio.getAudioOutputDevice());

        // The Bluetooth stack's part: the A2DP output is available and A2DP is on.
        makeAvailable(AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP);
        audio.setBluetoothA2dpOn(true);
        connectA2dp(2);
        assertEquals("OUT_A2DP", audio.getAudioOutputDevice());
        connectA2dp(0);
        assertEquals("OUT_SPK", audio.getAudioOutputDevice());
        // A second disconnect changes nothing, and the output stays on the speaker.
        connectA2dp(0);
        assertEquals("OUT_SPK", audio.getAudioOutputDevice());

        // The USB stack's part: a USB output is available.
        makeAvailable(AudioSystem.DEVICE_OUT_USB_DEVICE);
        send(new Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED"));
        // This list also holds the intents the test sent itself, so the policy's announcement is
        // found as the last entry.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals(AudioManagerEx.ACTION_AUDIO_SETTING_CHANGE, last.getAction());
        assertEquals("OUT_USB", last.getStringExtra("AudioOut"));
    }
}
