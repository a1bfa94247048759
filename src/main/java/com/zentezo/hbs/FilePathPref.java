/*
 * Converts a file or content URI to a filesystem path, returning null when no path can be found,
 * including for any other scheme.
 */
package com.zentezo.hbs;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FilePathPref {

    public static String getPath(Context context, Uri uri) {
        // A file URI already carries the path.
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // A content URI is queried for its MediaStore DATA column; a provider without that
            // column gives index -1, and an empty result fails moveToFirst, and both cases fall
            // through to null.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0 && cursor.moveToFirst())
                        return cursor.getString(index);
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
