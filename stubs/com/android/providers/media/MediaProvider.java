// A stand-in for the device's media store (MediaProvider), written here: the device's own is not
// part of the app. On each call it lists the image files really under external storage into a small
// in-memory SQLite table (_id, _data, date_added, mime_type) and runs the caller's query or delete
// on it; a delete removes the matching files. It answers MediaStore.Images.Media.EXTERNAL_CONTENT_URI and
// MediaStore.Files.getContentUri("external"); a query or delete on a Uri ending in an id works on that
// row alone, and openFile on such a Uri opens that row's file read-only.
// The start and the tests register it for authority "media", as the device would. The host's
// "scan_file" call (made for a camera capture into a file Uri) is answered with that file's Uri,
// so the capture still goes to the file the app named.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Locale;

public class MediaProvider extends ContentProvider {

    /** Keeps each path's _id for as long as the provider lives. */
    private final HashMap<String, Long> ids = new HashMap<>();
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER,"
                + " mime_type TEXT)");
        return true;
    }

    /** Lists the files now on external storage into the table. */
    private void scan() {
        db.delete("files", null, null);
        add(Environment.getExternalStorageDirectory());
    }

    private void add(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                add(f);
                continue;
            }
            String name = f.getName().toLowerCase(Locale.ROOT);
            String mime = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                    : name.endsWith(".png") ? "image/png" : null;
            if (mime == null) {
                continue;
            }
            String path = f.getAbsolutePath();
            if (!ids.containsKey(path)) {
                ids.put(path, (long) ids.size() + 1);
            }
            ContentValues row = new ContentValues();
            row.put("_id", ids.get(path));
            row.put("_data", path);
            row.put("date_added", f.lastModified() / 1000);
            row.put("mime_type", mime);
            db.insert("files", null, row);
        }
    }

    /** A Uri ending in a number names the row with that _id. */
    private static boolean hasId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        if (hasId(uri)) {
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        scan();
        Cursor c = db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
        // Reads the rows now, before a later call lists the files again.
        c.getCount();
        return c;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor c = query(uri, new String[]{"_data"}, selection, selectionArgs, null);
        int count = 0;
        while (c.moveToNext()) {
            if (new File(c.getString(0)).delete()) {
                count++;
            }
        }
        c.close();
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!hasId(uri)) {
            return super.openFile(uri, mode);
        }
        Cursor c = query(uri, new String[]{"_data"}, null, null, null);
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if (path == null) {
            throw new FileNotFoundException("No image " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
