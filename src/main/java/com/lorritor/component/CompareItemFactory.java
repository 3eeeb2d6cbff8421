/*
 * Static helpers that choose a CompareItem subclass by kind of input: session type, URL, Bitmap or
 * Base64 string. Each helper returns a new item typed as the abstract base.
 */
package com.lorritor.component;

import android.graphics.Bitmap;

public class CompareItemFactory {
    /**
     * The item created here has a null source; only the session type, stored as its ordinal,
     * identifies the image.
     */
    public static CompareItem getCompareItemBySessioId(CompareItemSession.SessionType sessionType) {
        return new CompareItemSession(sessionType);
    }

    public static CompareItem getCompareItemBySessioId(String source, CompareItemSession.SessionType sessionType) {
        return new CompareItemSession(source, sessionType);
    }

    public static CompareItem getCompareItemByUrl(String source) {
        return new CompareItemUrl(source);
    }

    public static CompareItem getCompareItemByBitmap(Bitmap bitmap) {
        return new CompareItemBitmap(bitmap);
    }

    public static CompareItem getCompareItemByBase64(String base64) {
        return new CompareItemBase64(base64);
    }

}
