/*
 * Resolves a file or content Uri to a file system path, returning null for any other scheme or
 * when no path is found.
 */
package com.ixtador.ocs.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 
 * 类描述: Uri工具类，取图库或文件Uri对应的文件路径<br/>
 * 
 */
public class UriUtil {

    // 取不到时返回null
    public static String getPathFromUri(Context context, Uri uri) {
        // A file Uri carries the path directly, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor == null) {
                return null;
            }
            // Returns null for an empty cursor or a missing DATA column, and the finally block
            // closes the cursor on every path, including those.
            try {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    return index >= 0 ? cursor.getString(index) : null;
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }
}
