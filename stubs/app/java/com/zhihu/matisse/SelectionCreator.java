/*
 * Stand-in for Matisse's SelectionCreator (see Matisse), its grid screen options under the short names
 * the app calls them by.
 * The pick goes to the platform's picker (ACTION_GET_CONTENT for the chosen image types, several
 * images allowed when more than one may be selected), started for result. The options of the
 * library's own grid screen (counting, camera entry, orientation, thumbnails, image engine...) have
 * no counterpart in the platform's picker: they are taken and not used.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.Set;

public final class SelectionCreator {

    private final Activity activity;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
        this.activity = activity;
        this.mimeTypes = mimeTypes;
    }

    /** Grid screen option (unused). */
    public SelectionCreator a(boolean option) {
        return this;
    }

    /** Grid screen option (unused). */
    public SelectionCreator b(boolean option) {
        return this;
    }

    /** Grid screen option (unused). */
    public SelectionCreator c(boolean option) {
        return this;
    }

    /** Grid screen option (unused). */
    public SelectionCreator c(int option) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(GlideEngine engine) {
        return this;
    }

    /** How many images may be picked. */
    public SelectionCreator maxSelectable(int maxSelectable) {
        // A value below one is kept here and just gives a single pick; Matisse throws
        // IllegalArgumentException for it.
        this.maxSelectable = maxSelectable;
        return this;
    }

    /** Starts the platform's picker; the result comes back to the activity under requestCode. */
    public void forResult(int requestCode) {
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) {
            types[i++] = type.mimeType;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
