/*
 * Tests file picking and upload started by the page's FlSel call. It covers the list screen that
 * opens, the entries it hides, the count and size limits, and what is drawn back on the page.
 * openList() fills a docs folder, launches the main activity, calls FlSel, opens the list screen
 * from the requested intent and steps into docs. upload() presses upload, waits for the list to
 * finish and returns its result to the main activity. It must follow openList(), because it uses
 * main and listIntent.
 */
package com.ValdaRex.drbworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/** HybridApp.FlSel, the file list, its filters and limits, the upload and the drawn rows. */
public class UploadTest extends AppTestBase {

    /**
     * Bar-joined session passed to FlSel. Uploaded files land in a folder named from it, with the
     * bars turned to underscores.
     */
    private static final String SESSION = "FB|board|2026|4711";
    /**
     * Set by openList() and used by upload() and by the checks after it.
     */
    private CoviMobileApp main;
    private Intent listIntent;
    /**
     * Name part refused by openList(); a test may change it before calling it.
     */
    private String nameFilter = "secret";

    /** The page asks for files: extensions EXE and BAT and names with nameFilter are refused. */
    private UpFileList openList(int maxCount, int currentCount, int maxMB, int limitMB, int currentSize) throws Exception {
        // a.txt holds 5 bytes and big.txt 2 MB; the rest hold one byte each, next to an empty sub
        // folder.
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        new File(docs, "sub").mkdirs();
        Files.write(new File(docs, "a.txt").toPath(), "hello".getBytes());
        for (String name : new String[] {"b.exe", "secret_plan.txt", "a_very_long_file_name.txt"}) {
            Files.write(new File(docs, name).toPath(), "x".getBytes());
        }
        Files.write(new File(docs, "big.txt").toPath(), new byte[2 * 1024 * 1024]);
        device("Registered");
        // Reading external storage is granted so the list can show the files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main = launch();
        // After the session come maxCount, currentCount, the refused extensions, nameFilter,
        // maxMB, limitMB, currentSize and 20.
        page(main, "FlSel", SESSION, maxCount, currentCount, "EXE.BAT", nameFilter, maxMB, limitMB, currentSize, 20);
        idle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(11, request.requestCode);
        listIntent = request.intent;
        UpFileList list = open(UpFileList.class, listIntent);
        // The list opens above docs; clicking that entry steps into it.
        list.getListView().performItemClick(null, names(list).indexOf("docs"), 0);
        return list;
    }

    private static List<String> names(UpFileList list) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((UpFileListHolder) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static void check(UpFileList list, String name) {
        ListView view = list.getListView();
        // A fresh row view is built for the entry and its checkbox clicked.
        view.getAdapter().getView(names(list).indexOf(name), null, view).findViewById(R.id.checkboxFile).performClick();
    }

    private void upload(final UpFileList list) throws Exception {
        list.findViewById(R.id.ibUpload).performClick();
        // The upload ends with the list finishing, which is polled for.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.isFinishing();
            }
        });
        // The result is passed back by hand, as it would not reach main otherwise.
        shadowOf(main).receiveResult(listIntent, Activity.RESULT_CANCELED, null);
    }

    private File uploaded(String name) {
        return new File(standIns.state, "uploads/FB_board_2026_4711/" + name);
    }

    @Test
    public void checkedFileIsUploadedAndDrawn() throws Exception {
        UpFileList list = openList(5, 0, 10, 1, 0);
        // Folders come first after the up entry. b.exe, secret_plan.txt, the long name and the 2
        // MB big.txt are all left out here.
        assertEquals("[.., sub, a.txt]", names(list).toString());
        // Upload stays hidden until a file is checked.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.ibUpload).getVisibility());

        check(list, "a.txt");
        assertEquals(View.VISIBLE, list.findViewById(R.id.ibUpload).getVisibility());
        upload(list);

        assertEquals("hello", read(uploaded("a.txt")));
        // The page draws the file as name, extension, size and server path, ending with a
        // semicolon.
        assertEquals("javascript: DrawImageTable('a.txt|txt|5|/board/2026/file/4711/a.txt;');", loaded(main));
    }

    @Test
    public void emptyNameFilterHidesNothingAndTheRootHasNoUpEntry() throws Exception {
        nameFilter = "";
        UpFileList list = openList(5, 0, 10, 1, 0);
        assertEquals("[.., sub, a.txt, secret_plan.txt]", names(list).toString());

        // Clicking the up entry until it is gone reaches the root, whose title shows the folder
        // label with nothing after it.
        while (names(list).get(0).equals("..")) {
            list.getListView().performItemClick(null, 0, 0);
        }
        assertEquals(app.getString(R.string.lbl_folder_name) + ": ", ((TextView) list.findViewById(R.id.tvFileTitle)).getText().toString());
    }

    @Test
    public void countAndSizeLimitsStopTheUpload() throws Exception {
        // One file is allowed and one is already attached, so uploading the checked a.txt shows
        // the count message.
        UpFileList list = openList(1, 1, 10, 1, 0);
        check(list, "a.txt");
        list.findViewById(R.id.ibUpload).performClick();
        assertEquals(String.format(app.getString(R.string.msg_fileupload_maxnum), 1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Worked size: 1048573 bytes already attached plus a.txt's 5 make 1048578. That is over
        // the 1 MB (1048576) limit, so the message names 1.0 MB.
        list = openList(5, 0, 1, 1, 1024 * 1024 - 3);
        check(list, "a.txt");
        list.findViewById(R.id.ibUpload).performClick();
        assertEquals(String.format(app.getString(R.string.msg_fileupload_maxsize), "1.0 MB"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Neither refusal closes the list or uploads a file.
        assertFalse(list.isFinishing());
        assertFalse(uploaded("a.txt").exists());
    }

    /**
     * The device's media index knows a video (its thumbnail goes up after it, the user's picture of that name stays)
     * and an audio file (its type, and its length from the header: 90 seconds).
     */
    @Test
    public void videoAndAudioAreDrawnWithTheirMediaInfo() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        docs.mkdirs();
        Files.write(new File(docs, "clip.mp4").toPath(), new byte[3000]);
        Files.write(new File(docs, "clip.jpg").toPath(), "mine".getBytes());
        ByteBuffer voice = ByteBuffer.allocate(2000).order(ByteOrder.LITTLE_ENDIAN);
        // A RIFF header for mono 8-bit samples at 8000 per second. The data size of 90*8000 bytes
        // gives 90 seconds, drawn as 01:30. The RIFF size 1992 is the 2000-byte file less 8.
        voice.put("RIFF".getBytes()).putInt(1992).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(90 * 8000);
        Files.write(new File(docs, "voice.amr").toPath(), voice.array());
        UpFileList list = openList(5, 0, 10, 1, 0);
        check(list, "clip.mp4");
        check(list, "voice.amr");
        upload(list);

        // The uploaded clip.jpg starts with 0xFF, as a JPEG does, so it is the thumbnail. The
        // user's picture of that name stays unchanged.
        assertEquals((byte) 0xFF, Files.readAllBytes(uploaded("clip.jpg").toPath())[0]);
        assertEquals("mine", read(new File(docs, "clip.jpg")));
        // The folder last used is remembered with a trailing slash.
        assertEquals(docs.getPath() + "/", main.sharedPref.getString("setting_fol_last", ""));
        // The video entry is marked V:, and the audio entry M: with its type and length. The
        // loaded page shows only the last file drawn.
        assertEquals("V:$$clip.mp4@@3000|M:audio/amr 01:30$$voice.amr@@2000|", Lib.getResultLast()[1]);
        assertEquals("javascript: DrawImageTable('voice.amr|amr|2000|/board/voice.amr;');", loaded(main));
    }

    @Test
    public void largeFileGoesInChunksThatTheServerJoins() throws Exception {
        // 4096000 is the chunk size also given to FileChunk: nine full chunks plus a 1000-byte
        // tail.
        byte[] movie = new byte[4096000 * 9 + 1000]; // ten chunks
        // A fixed seed keeps the bytes the same on every run.
        new Random(7).nextBytes(movie);
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        docs.mkdirs();
        Files.write(new File(docs, "movie.bin").toPath(), movie);
        UpFileList list = openList(5, 0, 50, 40, 0);
        check(list, "movie.bin");
        upload(list);

        assertArrayEquals(movie, Files.readAllBytes(uploaded("movie.bin").toPath()));
        assertEquals("movie.bin@@" + movie.length + "|", Lib.getResultLast()[1]);
        // After joining, only the whole file is left in the upload folder.
        assertEquals(1, uploaded("").list().length);
        assertTrue(loaded(main).startsWith("javascript: DrawImageTable('movie.bin|bin|" + movie.length + "|/board/2026/file/4711/movie.bin;"));
    }
}
