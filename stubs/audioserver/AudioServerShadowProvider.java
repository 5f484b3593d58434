/*
 * Part of the stand-in for the audio server: has Robolectric reset the stand-in's state after each
 * test, as it does for its own shadows (it calls no @Resetter of a shadow given in
 * robolectric.properties).
 */
package audioserver;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

public class AudioServerShadowProvider implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        ShadowAudioServerSystem.reset();
        ShadowAudioServerManager.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return List.of();
    }
}
