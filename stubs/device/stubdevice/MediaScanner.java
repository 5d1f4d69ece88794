/*
 * Stands in for the device's media store (the MediaStore.AUTHORITY content provider), which the host lacks:
 * with targetSdk 22 the platform hands a camera intent's file:// output to MediaStore.scanFile, and here a
 * scanned file keeps its own Uri, so a camera writes where the app reads. Nothing else of the store is used.
 * The start host and the tests register it: Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY)
 */
package stubdevice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class MediaScanner extends ContentProvider {
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle b = new Bundle();
        b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return b;
    }

    public boolean onCreate() { return true; }
    public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    public String getType(Uri u) { return null; }
    public Uri insert(Uri u, ContentValues v) { return null; }
    public int delete(Uri u, String s, String[] a) { return 0; }
    public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
