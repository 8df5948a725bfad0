package stubs;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/** The microphone (Robolectric's records nothing): a stopped recording leaves 4 KB of silence at its path. */
@Implements(MediaRecorder.class)
public class DeviceMicrophone extends ShadowMediaRecorder {

    @Implementation
    protected void stop() {
        super.stop();
        try {
            FileOutputStream out = new FileOutputStream(getOutputPath());
            out.write(new byte[4096]);
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
