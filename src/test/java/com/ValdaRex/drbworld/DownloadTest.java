/*
 * Tests FlDn, which the page calls with a file URL, a name, a converter type and a file id. Each
 * test puts the file in StandIns' files folder, registers the device, sets the DocToImg policy and
 * launches with storage permission. With DocToImg false the file is saved into the app folder and
 * opened in a viewer. With it true, types 0 and 1 open DocToImageConvert or DocToImageConvert1 on
 * the converter address, and type 2 opens the converted document's viewer address. Server-side
 * effects are checked in mdm.log and converter.log.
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
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** HybridApp.FlDn, downloads into the app folder and the document converter. */
public class DownloadTest extends AppTestBase {

    /**
     * Points at the StandIns started on Uri_PORT, which serves the state folder's files/ at this
     * path, so the port must match that value.
     */
    private static final String URL = "http://127.0.0.1:18765/files/plan.pdf";
    private final byte[] pdf = "%PDF-1.4 plan".getBytes();

    private CoviMobileApp start(String docToImg) throws Exception {
        Files.write(new File(standIns.state, "files/plan.pdf").toPath(), pdf);
        device("Registered");
        policy("DocToImg", docToImg);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CoviMobileApp main = launch();
        nextStarted(); // the splash
        return main;
    }

    @Test
    public void downloadOpensTheFileWithAViewerOrSaysNoAppTakesIt() throws Exception {
        CoviMobileApp main = start("false");
        // A viewer whose filter takes file-scheme PDFs lets ACTION_VIEW of the saved file resolve.
        // No viewer takes hwp, so that open ends in the not-found message.
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        // Passes the URL, the file name, converter type 0 and file id 17.
        page(main, "FlDn", URL, "plan.pdf", "0", "17");
        Intent view = nextStarted();
        File saved = new File(appFolder(), "plan.pdf");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(saved.getAbsolutePath(), view.getData().getPath());
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
        // The download is reported as device_fileDownload with the device id, the type and the
        // full URL.
        assertTrue(mdmLog().contains("device_fileDownload {\"DvcId\":\"test-device\",\"Type\":\"FileDown\",\"FullURL\":\"" + URL + "\"}"));

        Files.write(new File(standIns.state, "files/plan.hwp").toPath(), pdf);
        page(main, "FlDn", URL.replace(".pdf", ".hwp"), "plan.hwp", "0", "18");
        assertEquals(String.format(app.getString(R.string.msg_notfound_app), "DRBMobile"), nextStarted().getStringExtra("Msg"));
    }

    @Test
    public void nameOutsideTheAppFolderOrMissingFileIsNotSaved() throws Exception {
        CoviMobileApp main = start("false");
        page(main, "FlDn", URL, "../plan.pdf", "0", "17");
        assertTrue(nextStarted().getStringExtra("Msg").contains("Invalid file name: ../plan.pdf"));
        // Checks the app folder's parent, where ../plan.pdf would have landed.
        assertFalse(new File(appFolder().getParentFile(), "plan.pdf").exists());

        page(main, "FlDn", URL.replace("plan", "gone"), "gone.pdf", "0", "19");
        // A missing remote file ends in a MsgShow titled with the fail label and leaves no file
        // behind.
        assertEquals(app.getString(R.string.lbl_fail), nextStarted(MsgShow.class).getStringExtra("Title"));
        assertFalse(new File(appFolder(), "gone.pdf").exists());
    }

    /** The converter's page finishes loading, as the WebView would tell its client. */
    private static void pageFinished(WebView webView) {
        // Robolectric's WebView does not call its client by itself, so the test calls
        // onPageFinished with the last loaded URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void converterTypes0And1OpenTheirViewers() throws Exception {
        CoviMobileApp main = start("true");
        // The URL carries %20 and an &amp; entity; the expected address shows they become a space
        // and & before Uri.encode.
        page(main, "FlDn", URL + "?n=a%20b&amp;v=2", "plan.pdf", "0", "17");
        DocToImageConvert type0 = open(DocToImageConvert.class, nextStarted());
        WebView web0 = (WebView) type0.findViewById(R.id.webView);
        assertEquals(app.getString(R.string.Uri_DocConverterServer) + "?url=" + Uri.encode(URL + "?n=a b&v=2"),
                shadowOf(web0).getLastLoadedUrl());
        assertTrue(mdmLog().contains("device_fileView"));
        pageFinished(web0);

        page(main, "FlDn", URL, "plan.pdf", "1", "17");
        DocToImageConvert1 type1 = open(DocToImageConvert1.class, nextStarted());
        WebView web1 = (WebView) type1.findViewById(R.id.webView);
        // Type 1 sends the file id and the URL-encoded URL as query parameters instead of a url
        // parameter.
        assertEquals(app.getString(R.string.Uri_DocConverterServer) + "?fid=17&convertType=1&sync=true&fileType=URL&filePath="
                + URLEncoder.encode(URL, "UTF-8"), shadowOf(web1).getLastLoadedUrl());
        pageFinished(web1);
    }

    /** Creates the screen; the framework refuses one whose onCreate skipped super.onCreate. */
    private static boolean createdAndFinishing(Class<? extends Activity> screen, Intent intent) {
        // create() runs only onCreate, and mCalled is set by Activity.onCreate, so reading it
        // shows the subclass called super before finishing.
        Activity activity = Robolectric.buildActivity(screen, intent).create().get();
        return ReflectionHelpers.<Boolean>getField(activity, "mCalled") && activity.isFinishing();
    }

    @Test
    public void converterWithoutItsAddressClosesWithItsDialog() throws Exception {
        start("true");
        // Each of these screens is given no URL extra, or for type 1 only FlID, and must still
        // call super.onCreate and be finishing.
        assertTrue(createdAndFinishing(DocToImageConvert.class, new Intent(app, DocToImageConvert.class)));
        assertTrue(createdAndFinishing(DocToImageConvert1.class, new Intent(app, DocToImageConvert1.class)));
        assertTrue(createdAndFinishing(DocToImageConvert1.class, new Intent(app, DocToImageConvert1.class).putExtra("FlID", "17")));
    }

    @Test
    public void extensionTheConverterTakesNotIsDownloaded() throws Exception {
        CoviMobileApp main = start("true");
        Files.write(new File(standIns.state, "files/plan.zip").toPath(), pdf);
        page(main, "FlDn", URL.replace(".pdf", ".zip"), "plan.zip", "0", "18");
        // A zip has no viewer, so a MsgShow follows; the toast says the converter does not take
        // the extension, yet the file stays downloaded.
        nextStarted(MsgShow.class); // no app takes a zip here
        assertEquals(String.format(app.getString(R.string.msg_notsupported_extension), "DRBMobile"), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(pdf, Files.readAllBytes(new File(appFolder(), "plan.zip").toPath()));
        assertFalse(mdmLog().contains("device_fileView"));
    }

    @Test
    public void converterType2OpensTheConvertedDocument() throws Exception {
        CoviMobileApp main = start("true");
        page(main, "FlDn", URL, "plan.pdf", "2", "17", "Web");
        Intent viewer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(app.getString(R.string.Uri_DocConverterServer_type2_Viewer) + "pdf/Web/" + URLEncoder.encode(URL, "UTF-8"),
                viewer.getDataString());
        // The converter call logs the extension with its dot.
        assertTrue(read(new File(standIns.state, "converter.log")).contains("\"Extension\":\".pdf\""));
        // the download task has ended (the serial queue runs past it) and its end started nothing more
        final boolean[] ended = new boolean[1];
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                ended[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ended[0];
            }
        });
        // Idling lets anything the finished task posted to the main thread run before checking
        // that nothing more was started.
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
