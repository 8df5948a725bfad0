package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import libcore.content.type.MimeMap;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * The device's media index (a plain stand-in for its media provider, which Robolectric lacks), at
 * content://media/external/video/media and .../audio/media: the files on the device's storage
 * whose extension names a video or an audio type, found by _display_name; an audio file's
 * duration is read from its WAV header, else 0. A video's thumbnail is a solid picture, the one
 * that Robolectric's MediaStore.Video.Thumbnails hands out.
 */
public class DeviceMediaIndex extends ContentProvider {

    /** The files met so far; a file's _id is its place here plus one. */
    private final List<File> indexed = new ArrayList<File>();

    static void install() {
        Robolectric.setupContentProvider(DeviceMediaIndex.class, "media");
        Bitmap thumbnail = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.DKGRAY);
        ShadowMediaStore.setStubBitmapForThumbnails(thumbnail);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The app's queries: "_display_name = ?" with the name. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = uri.getPathSegments().get(1);
        MatrixCursor cursor = new MatrixCursor(projection);
        List<File> files = new ArrayList<File>();
        find(Environment.getExternalStorageDirectory(), selectionArgs[0], files);
        for (File file : files) {
            String mimeType = mimeType(file);
            if (mimeType != null && mimeType.startsWith(kind + "/")) {
                if (!indexed.contains(file)) {
                    indexed.add(file);
                }
                cursor.newRow().add("_id", indexed.indexOf(file) + 1).add("_display_name", file.getName())
                        .add("mime_type", mimeType).add("duration", duration(file));
            }
        }
        return cursor;
    }

    private static void find(File folder, String name, List<File> files) {
        File[] children = folder.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i].isDirectory()) {
                find(children[i], name, files);
            } else if (children[i].getName().equals(name)) {
                files.add(children[i]);
            }
        }
    }

    private static String mimeType(File file) {
        String name = file.getName();
        return name.contains(".") ? MimeMap.getDefault().guessMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1)) : null;
    }

    /** Milliseconds: a WAV file's data size over its byte rate; 0 for what a plain reader can't tell. */
    private static long duration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!new String(id, "US-ASCII").equals("RIFF")) {
                return 0;
            }
            long byteRate = 0;
            for (in.seek(12); in.getFilePointer() + 8 <= in.length(); ) {
                in.readFully(id);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                long next = in.getFilePointer() + size + (size & 1);
                if (new String(id, "US-ASCII").equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                } else if (new String(id, "US-ASCII").equals("data") && byteRate > 0) {
                    return size * 1000 / byteRate;
                }
                in.seek(next);
            }
        } catch (IOException e) {
            // not a file this reader can tell
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
