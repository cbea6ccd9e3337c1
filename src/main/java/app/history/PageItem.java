/*
 * One history entry: its title is listed and its URL is opened.
 */
package app.history;

import org.jetbrains.annotations.Nullable;

public final class PageItem {
    
    @Nullable
    public String title;
    @Nullable
    public String url;
}
