package com.belnelor.shopkeeper.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file path behind a picked Uri: a file: Uri's path, the media store's data column, or else a
 * copy of the content in the app's cache.
 */
public class FilePathUtil {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Uri query = uri;
        String selection = null;
        String[] args = null;
        // Media documents have ids like "image:42"; the path is looked up by _id in the matching
        // media table.
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("image".equals(split[0])) {
                query = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                query = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            // Other media types keep the document Uri as the table, still filtered by _id.
            selection = "_id=?";
            args = new String[]{split[1]};
        }
        String path = queryData(context, query, selection, args);
        // The data column may name a file the app cannot read; then the content is copied instead.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogUtil.logError(e);
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // Used when the provider gives no display name.
        String name = "picked";
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                // getName keeps only the last part, so a name with slashes stays inside the cache
                // directory.
                name = new File(cursor.getString(0)).getName();
            }
        } catch (Exception e) {
            LogUtil.logError(e);
        }
        // A later pick with the same name overwrites this copy.
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The copy stays in the cache directory; the caller gets its path.
            return file.getPath();
        } catch (Exception e) {
            LogUtil.logError(e);
            return null;
        }
    }
}
