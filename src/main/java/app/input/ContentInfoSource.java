/*
 * Wraps content an input method commits, so callers read its URI, description and link, ask for
 * read permission, or reach the raw object.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Committed content as an input method hands it over.
 */
public interface ContentInfoSource {
    Uri getContentUri();

    ClipDescription getDescription();

    Uri getLinkUri();

    void requestPermission();

    Object getRawInfo();
}
