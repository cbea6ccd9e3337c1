/*
 * Holds a bookmark's display name, URL and icon bitmap, each possibly null.
 */
package app.bookmarks;

import android.graphics.Bitmap;

import org.jetbrains.annotations.Nullable;

public final class BookmarkPreview {
    @Nullable
    public String name;
    @Nullable
    public String url;
    @Nullable
    public Bitmap icon;
}
