/*
 * Adapts a platform InputContentInfo to the ContentInfoSource interface by forwarding each call to
 * the one wrapped instance. That instance is either passed in or built from URIs.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoWrapper implements ContentInfoSource {
    public final InputContentInfo contentInfo;

    public InputContentInfoWrapper(final Object inputContentInfo) {
        // Takes Object so callers need no platform type; anything other than an InputContentInfo
        // fails here with a ClassCastException.
        contentInfo = (InputContentInfo) inputContentInfo;
    }

    public InputContentInfoWrapper(final Uri contentUri,
                                   final ClipDescription description,
                                   final Uri linkUri) {
        contentInfo = new InputContentInfo(contentUri, description, linkUri);
    }

    @Override
    public final Uri getContentUri() {
        return contentInfo.getContentUri();
    }

    @Override
    public final ClipDescription getDescription() {
        return contentInfo.getDescription();
    }

    @Override
    public final Uri getLinkUri() {
        return contentInfo.getLinkUri();
    }

    @Override
    public final void requestPermission() {
        // Asks the platform for temporary read access to the content URI.
        contentInfo.requestPermission();
    }

    @Override
    public final Object getRawInfo() {
        // Returns the wrapped platform object itself, not a copy.
        return contentInfo;
    }

}
