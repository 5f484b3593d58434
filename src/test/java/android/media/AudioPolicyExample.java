/*
 * Prints, rather than asserts, what the policy chose at boot, reading it back through an
 * AudioManagerEx on the same application.
 */
package android.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the system server's part for AudioManagerPolicy, on Robolectric as the host. It
 * creates the policy, broadcasts ACTION_BOOT_COMPLETED and prints the output that the boot selected.
 * Run with: mvn -B -q test -Dtest=AudioPolicyExample
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPolicyExample {
    @Test
    public void start() {
        // Sends android.util.Log output to standard output, so the policy's log lines show in the
        // run.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        AudioManagerPolicy.getInstance(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast reaches the policy only when the main looper idles, so printing
        // before this would show the state from before boot.
        shadowOf(Looper.getMainLooper()).idle();

        AudioManagerEx audio = new AudioManagerEx(app);
        System.out.println("Output selected at boot: saved " + audio.getAudioOutputDevice()
                + ", HAL " + audio.getAudioDeviceActive(AudioManagerEx.AUDIO_OUTPUT_ACTIVE));
    }
}
