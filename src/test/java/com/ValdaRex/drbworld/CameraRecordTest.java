/*
 * Tests the photo and audio paths that the page starts. The page calls FlSelCam or FlSelRec
 * through HybridApp, and the app starts UpCamera or UpRecord for a result. The test drives that
 * screen, hands its result to CoviMobileApp, and waits until the page is told to draw the uploaded
 * file. DeviceCamera and DeviceMicrophone replace the hardware, and native graphics lets the
 * camera screen's surfaces be created. Uploads are compared byte for byte with what StandIns
 * stored under uploads/S1.
 */
package com.ValdaRex.drbworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.Device;
import stubs.DeviceCamera;
import stubs.DeviceMicrophone;

/** HybridApp.FlSelCam / FlSelRec, UpCamera, UpRecord and their upload. */
@Config(shadows = {DeviceCamera.class, DeviceMicrophone.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraRecordTest extends AppTestBase {

    private CoviMobileApp main;

    // Each test starts from a registered device with only the given permissions granted. The
    // splash intent is consumed so later nextStarted calls see only what the test caused.
    private void start(String... permissions) throws Exception {
        device("Registered");
        shadowOf(app).grantPermissions(permissions);
        main = launch();
        nextStarted(); // the splash
    }

    /** The page asks for a photo; the user takes it. */
    private ShadowActivity.IntentForResult takePicture(int maxSize, int currSize) throws Exception {
        // S1 becomes the upload folder and board the file name prefix; maxSize and currSize feed
        // the size check, as photoPastTheSizeLimitIsRefused shows.
        page(main, "FlSelCam", "S1", "board", maxSize, 10, currSize, 100);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The app uses 80 as the camera request code and 90 for recording.
        assertEquals(80, request.requestCode);
        UpCamera camera = open(UpCamera.class, request.intent);
        // Must come before the shutter click; cameraWithoutPreviewLeavesTheScreenOpen relies on
        // this same call to reach setPreviewDisplay.
        Device.createSurfaces(camera.getWindow().getDecorView());
        camera.findViewById(R.id.btnShut).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // Robolectric does not pass the result back by itself; receiveResult delivers it to
        // CoviMobileApp, which then starts the upload.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        return request;
    }

    private void waitForDrawing() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loaded(main).startsWith("javascript: DrawImageTable");
            }
        });
    }

    private void assertUploadedAndDrawn(File file) throws Exception {
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(standIns.state, "uploads/S1/" + file.getName()).toPath()));
        // The expected script is name|last three characters|size in bytes|/S1/name; for example,
        // x.png of 500 bytes gives 'x.png|png|500|/S1/x.png;'.
        assertEquals("javascript: DrawImageTable('" + file.getName() + "|" + file.getName().substring(file.getName().length() - 3)
                + "|" + file.length() + "|/S1/" + file.getName() + ";');", loaded(main));
    }

    @Test
    public void photoIsSavedAsPngUploadedAndDrawn() throws Exception {
        start(Manifest.permission.CAMERA);
        takePicture(10, 0);
        waitForDrawing();

        File png = new File(Lib.getPath());
        assertTrue(png.getName().matches("board_\\d{14}\\.png"));
        // Bytes 1 to 3 of any PNG file spell PNG, following the first signature byte.
        assertEquals("PNG", new String(Files.readAllBytes(png.toPath()), 1, 3, "US-ASCII"));
        assertUploadedAndDrawn(png);
    }

    @Test
    public void photoPastTheSizeLimitIsRefused() throws Exception {
        start(Manifest.permission.CAMERA);
        // maxSize 1 with currSize 1048576 (1024 × 1024) is over the limit, so the message names
        // 1.0 MB.
        takePicture(1, 1024 * 1024);
        assertEquals(String.format(app.getString(R.string.msg_fileupload_maxsize), "1.0 MB"), nextStarted(MsgShow.class).getStringExtra("Msg"));
        // File.list returns null for a missing folder, which shows that no upload folder was
        // created.
        assertNull(new File(standIns.state, "uploads/S1").list());
    }

    /** A camera whose preview can't be attached to the screen's surface. */
    @Implements(Camera.class)
    public static class CameraWithoutPreview extends DeviceCamera {
        @Implementation
        protected void setPreviewDisplay(SurfaceHolder holder) {
            // Throws the checked IOException through a method that does not declare it.
            CameraWithoutPreview.<RuntimeException>raise(new IOException("preview display"));
        }

        /** Camera.setPreviewDisplay throws IOException, which ShadowCamera's form doesn't declare. */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void raise(Throwable e) throws T {
            // The cast to T is erased, so the same Throwable is rethrown unchanged; the compiler
            // accepts it because T is inferred as RuntimeException.
            throw (T) e;
        }
    }

    @Test
    @Config(shadows = CameraWithoutPreview.class)
    public void cameraWithoutPreviewLeavesTheScreenOpen() throws Exception {
        start(Manifest.permission.CAMERA);
        page(main, "FlSelCam", "S1", "board", 10, 10, 0, 100);
        UpCamera camera = open(UpCamera.class, shadowOf(main).getNextStartedActivityForResult().intent);
        Device.createSurfaces(camera.getWindow().getDecorView());
        // The IOException from setPreviewDisplay must not close the camera screen.
        assertFalse(camera.isFinishing());
    }

    @Test
    public void badBoardTitleOrDeniedCameraOpensNoCamera() throws Exception {
        start();
        // A title containing ../ is refused with a message that starts with Invalid file name.
        page(main, "FlSelCam", "S1", "../../x", 10, 10, 0, 100);
        assertTrue(nextStarted().getStringExtra("Msg").startsWith("Invalid file name: "));

        page(main, "FlSelCam", "S1", "board", 10, 10, 0, 100);
        // Without the camera permission, FlSelCam asks for it with code 1001.
        assertEquals(1001, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(1001, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.msg_permission_camera_deny), ShadowToast.getTextOfLatestToast());
        // Drains every start-for-result recorded so far and checks that none targets UpCamera.
        for (ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult(); r != null;
                r = shadowOf(main).getNextStartedActivityForResult()) {
            assertFalse(String.valueOf(r.intent.getComponent()).contains("UpCamera"));
        }
    }

    @Test
    public void recordingIsUploadedAndDrawn() throws Exception {
        start(Manifest.permission.RECORD_AUDIO);
        page(main, "FlSelRec", "S1", "board", 10, 10, 0, 100);
        // The extra idle runs main-thread work posted by FlSelRec before the request is read.
        idle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(90, request.requestCode);
        UpRecord record = open(UpRecord.class, request.intent);

        record.findViewById(R.id.ibtRec).performClick();
        File audio = new File(Lib.getPath());
        // Advancing 3500 ms runs TimeTick at 0, 1, 2 and 3 s; the last run shows 3500 / 1000 = 3,
        // which appears as 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(app.getString(R.string.lbl_recodetime) + " 00:03", ((TextView) record.findViewById(R.id.tvTime)).getText().toString());
        record.findViewById(R.id.ibtRecStop).performClick();
        record.findViewById(R.id.btnSave).performClick();
        assertTrue(record.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitForDrawing();
        assertTrue(audio.getName().matches("board_\\d{14}\\.mp4"));
        assertEquals(4096, audio.length());
        assertUploadedAndDrawn(audio);
    }
}
