/*
 * Exchanges command APDUs with a contactless card over an already connected Android IsoDep link,
 * to read a 4-byte card identifier or to get a 20-byte reply to a 16-byte challenge. Both public
 * methods follow the same path: check the link, send a SELECT, require a success status word, then
 * send a second command and copy a fixed slice of its reply. A missing or closed link, an I/O
 * error, or a short or failed reply yields null instead of an exception. The class keeps no state
 * between calls.
 */
package com.elrivan.fsc.FPSmartCardApi;

import android.nfc.tech.IsoDep;
import android.util.Log;

import java.io.IOException;

public class FPSmartCardApi {
    private static final boolean LOG_Enable = false;
    private static final String LOG_TAG = "FPAPI";
    private static final int MAX_APDU = 255;

    public static byte[] GetFPCardUID(IsoDep mIsoDep) {
        // SELECT by name
        byte[] bSelect = new byte[13];
        bSelect[0] = 0;
        bSelect[1] = -92;
        bSelect[2] = 4;
        bSelect[3] = 0;
        bSelect[4] = 8;
        bSelect[5] = -96;
        bSelect[6] = 0;
        bSelect[7] = 0;
        bSelect[8] = 0;
        bSelect[9] = 3;
        bSelect[10] = 0;
        bSelect[11] = 0;
        bSelect[12] = 0;
        byte[] bGetInfo = new byte[13];
        bGetInfo[0] = Byte.MIN_VALUE;
        bGetInfo[1] = 80;
        bGetInfo[2] = 0;
        bGetInfo[3] = 0;
        bGetInfo[4] = 8;
        bGetInfo[5] = 1;
        bGetInfo[6] = 2;
        bGetInfo[7] = 3;
        bGetInfo[8] = 4;
        bGetInfo[9] = 5;
        bGetInfo[10] = 6;
        bGetInfo[11] = 7;
        bGetInfo[12] = 8;
        byte[] recv;
        // This check comes before anything is sent, so nothing is sent over a missing or closed
        // link.
        if (mIsoDep == null || !mIsoDep.isConnected()) {
            return null;
        }
        try {
            recv = mIsoDep.transceive(bSelect);
        } catch (IOException e) {
            // The exception is logged at debug level and swallowed, so callers see only null.
            Log.d(LOG_TAG, "exchangeAPDU IOException err > ");
            return null;
        }
        // status word must be 90 00
        if (!(recv.length >= 2 && recv[recv.length - 2] == -112 && recv[recv.length - 1] == 0)) {
            return null;
        }
        try {
            recv = mIsoDep.transceive(bGetInfo);
        } catch (IOException e) {
            Log.d(LOG_TAG, "exchangeAPDU IOException err > ");
            return null;
        }
        // At least 10 bytes are required: the copied bytes at offsets 4 to 7 plus the two trailing
        // status bytes, which are always read from the end of the reply.
        if (recv.length < 10 || recv[recv.length - 2] != -112 || recv[recv.length - 1] != 0) {
            return null;
        }
        // UID is the 4 bytes starting at offset 4 of the response
        byte[] FPCardUid = new byte[4];
        System.arraycopy(recv, 4, FPCardUid, 0, FPCardUid.length);
        return FPCardUid;
    }

    /**
     * Only the first 16 bytes of Challenge are sent, and any extra bytes are ignored. A null or
     * shorter challenge returns null before any command goes out.
     */
    public static byte[] GetFPCardGenAuthKey(IsoDep mIsoDep, byte[] Challenge) {
        // SELECT by name
        byte[] bSelect = new byte[12];
        bSelect[0] = 0;
        bSelect[1] = -92;
        bSelect[2] = 4;
        bSelect[3] = 0;
        bSelect[4] = 7;
        bSelect[5] = -44;
        bSelect[6] = 16;
        bSelect[7] = 101;
        bSelect[8] = 9;
        bSelect[9] = -112;
        bSelect[10] = 0;
        bSelect[11] = 85;
        byte[] bReqGenAuth = new byte[5];
        bReqGenAuth[0] = -108;
        bReqGenAuth[1] = -19;
        bReqGenAuth[2] = 0;
        bReqGenAuth[3] = 17;
        bReqGenAuth[4] = 16;
        byte[] recv;
        if (mIsoDep == null || !mIsoDep.isConnected() || Challenge == null || Challenge.length < 16) {
            return null;
        }
        try {
            recv = mIsoDep.transceive(bSelect);
        } catch (IOException e) {
            Log.d(LOG_TAG, "exchangeAPDU IOException err > ");
            return null;
        }
        // status word must be 90 00
        if (!(recv.length >= 2 && recv[recv.length - 2] == -112 && recv[recv.length - 1] == 0)) {
            return null;
        }
        // command header followed by the 16-byte challenge
        byte[] TxData = new byte[(bReqGenAuth.length + 16)];
        System.arraycopy(bReqGenAuth, 0, TxData, 0, bReqGenAuth.length);
        System.arraycopy(Challenge, 0, TxData, bReqGenAuth.length, 16);
        try {
            recv = mIsoDep.transceive(TxData);
        } catch (IOException e) {
            Log.d(LOG_TAG, "exchangeAPDU IOException err > ");
            return null;
        }
        // The 22-byte minimum covers 20 key bytes plus the status word. Longer replies pass, but
        // only their first 20 bytes are kept.
        if (recv.length < 22 || recv[recv.length - 2] != -112 || recv[recv.length - 1] != 0) {
            return null;
        }
        byte[] GenKey = new byte[20];
        System.arraycopy(recv, 0, GenKey, 0, GenKey.length);
        return GenKey;
    }

    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two uppercase characters, high nibble first. Masking with 255 removes sign
     * extension, so byte -1 gives v = 255 and the text "FF".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[(bytes.length * 2)];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 255;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[(j * 2) + 1] = hexArray[v & 15];
        }
        return new String(hexChars);
    }

    /**
     * Each byte is parsed from two hex characters, and an odd final character is dropped, so "ABC"
     * gives one byte, 0xAB, stored as -85. A non-hex pair makes Integer.parseInt throw
     * NumberFormatException.
     */
    private byte[] hexToBytes(String s) {
        int len = s.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = (byte) Integer.parseInt(s.substring(i * 2, (i * 2) + 2), 16);
        }
        return data;
    }
}
