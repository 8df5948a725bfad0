/*
 * Tests the smart card calls, the triple DES helper and the path helpers under Robolectric. The
 * Card shadow is registered through @Config. It records each command the library transmits and
 * answers from a queue that card() fills, so a test can check both the returned value and which
 * commands went out. card() also empties the record, so a count covers only the calls made after
 * it.
 */
package com.ValdaRex.drbworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.nfc.tech.IsoDep;

import com.elrivan.fsc.FPSmartCardApi.FPSmartCardApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/** The smart card calls and the 3DES helper; the path helpers the upload uses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibraryTest.Card.class)
public class LibraryTest {

    /** The card behind the IsoDep: it answers in turn and keeps what it was sent. */
    @Implements(IsoDep.class)
    public static class Card extends ShadowIsoDep {
        /**
         * Static, so the shadow and the tests share it; it keeps growing across tests until card()
         * clears it.
         */
        static final List<byte[]> sent = new ArrayList<byte[]>();

        @Implementation
        protected byte[] transceive(byte[] data) throws java.io.IOException {
            sent.add(data);
            return super.transceive(data);
        }
    }

    /**
     * Each transceive takes the next reply, in the order given here.
     */
    private static IsoDep card(byte[]... answers) throws Exception {
        Card.sent.clear();
        IsoDep isoDep = ShadowIsoDep.newInstance();
        isoDep.connect();
        shadowOf(isoDep).setTransceiveResponseQueue(new LinkedList<byte[]>(Arrays.asList(answers)));
        return isoDep;
    }

    private static final byte[] OK = {(byte) 0x90, 0x00};

    @Test
    public void tripleDesDecryptsWhatItEncrypts() throws Exception {
        // The 24-character key and the 8-character second argument match the key and block sizes
        // of triple DES.
        TripleDes des = new TripleDes("0123456789abcdefghijklmn", "12345678");
        assertEquals("aGVsbG8=", des.decryptText(des.encryptText("hello")));
    }

    @Test
    public void cardUidIsTheFourBytesAtOffsetFour() throws Exception {
        byte[] info = {0, 1, 2, 3, 0x11, 0x22, 0x33, 0x44, 5, (byte) 0x90, 0x00};
        // The second reply's bytes at indexes 4 to 7 come back, and its last two bytes are the OK
        // status.
        assertArrayEquals(new byte[] {0x11, 0x22, 0x33, 0x44}, FPSmartCardApi.GetFPCardUID(card(OK, info)));
        assertEquals(2, Card.sent.size());
        assertEquals(0x50, Card.sent.get(1)[1]);

        // These give null: a reply long enough but ending in another status, a reply holding only
        // the status, and a failing first reply. After that failure no second command goes out, so
        // only one is recorded.
        assertNull(FPSmartCardApi.GetFPCardUID(card(OK, new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 0x6A, (byte) 0x82})));
        assertNull(FPSmartCardApi.GetFPCardUID(card(OK, OK)));
        assertNull(FPSmartCardApi.GetFPCardUID(card(new byte[] {0x6A, (byte) 0x82})));
        assertEquals(1, Card.sent.size());
        // An IsoDep that was never connected also gives null.
        assertNull(FPSmartCardApi.GetFPCardUID(ShadowIsoDep.newInstance()));
    }

    @Test
    public void authKeySendsTheHeaderAndSixteenChallengeBytes() throws Exception {
        byte[] challenge = new byte[20];
        byte[] answer = new byte[22];
        for (int i = 0; i < 20; i++) {
            challenge[i] = (byte) (100 + i);
            answer[i] = (byte) i;
        }
        // The answer ends with 0x90 0x00, so the 20 bytes before that status are what is returned.
        answer[20] = (byte) 0x90;

        assertArrayEquals(Arrays.copyOf(answer, 20), FPSmartCardApi.GetFPCardGenAuthKey(card(OK, answer), challenge));
        byte[] sent = Card.sent.get(1);
        assertArrayEquals(new byte[] {(byte) 0x94, (byte) 0xED, 0x00, 0x11, 0x10}, Arrays.copyOf(sent, 5));
        // Only the first 16 of the 20 challenge bytes follow the five-byte header.
        assertArrayEquals(Arrays.copyOf(challenge, 16), Arrays.copyOfRange(sent, 5, sent.length));

        assertNull(FPSmartCardApi.GetFPCardGenAuthKey(card(OK, OK), challenge));
        // A 15-byte challenge is refused before any command, so nothing is recorded.
        assertNull(FPSmartCardApi.GetFPCardGenAuthKey(card(OK, answer), new byte[15]));
        assertEquals(0, Card.sent.size());
    }

    @Test
    public void pathSegmentsAndChunksOfAMissingFile() {
        String path = "/storage/DRBMobile/report.final.pdf";
        assertEquals(path, Lib.SegmentGet(path, Lib.enmgSegment.FullPath));
        // Only the last extension is cut off; the folder is the name of the file's parent.
        assertEquals("report.final", Lib.SegmentGet(path, Lib.enmgSegment.FileNameOnly));
        assertEquals("DRBMobile", Lib.SegmentGet(path, Lib.enmgSegment.FolderNameOnly));

        // A file that does not exist still yields one empty chunk rather than an empty array.
        assertArrayEquals(new String[] {""}, Lib.FileChunk("target/missing.bin", 4096000));
    }
}
