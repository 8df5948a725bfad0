package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;

import org.robolectric.shadows.ShadowSurfaceView;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;

/**
 * The device's part that Robolectric leaves to its host (the launcher and the tests): an
 * ANDROID_ID, the phone-state permission the user grants at the first start, the WebView that
 * lets CookieSyncManager.getInstance() be called, the media index ({@link DeviceMediaIndex}), the display's
 * surfaces, and Android's own HTTP stack for http URLs
 * (Robolectric keeps the JVM's, which refuses a request body flushed after its answer is read).
 */
public class Device {

    public static void prepare(Application app, String androidId, boolean phoneStateGranted) {
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return protocol.equals("http") ? new com.android.okhttp.HttpHandler() : null;
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier start in this JVM
        }
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        if (phoneStateGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        CookieSyncManager.createInstance(app);
        DeviceMediaIndex.install();
    }

    /** The display makes the surfaces of a screen that shows (Robolectric's never calls their holders back). */
    public static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
