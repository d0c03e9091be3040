/*
 * Offers rich content committed through an input connection to a CommitContentCallback first; only
 * content the callback declines reaches the wrapped connection. On API 25 and later, the platform
 * content info is wrapped for the callback.
 */
package app.input;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import compat.ContentInfoHolder;
import ime.CommitContentCallback;

public final class CommitContentConnection extends InputConnectionWrapper {

    public final CommitContentCallback callback;

    public CommitContentConnection(final InputConnection inputConnection,
                                   final CommitContentCallback callback) {
        // Passing false makes the wrapper immutable, so setTarget cannot swap the wrapped
        // connection later.
        super(inputConnection, false);
        this.callback = callback;
    }

    @Override
    public final boolean commitContent(final InputContentInfo inputContentInfo, final int flags,
                                       final Bundle opts) {

        ContentInfoHolder inputContentInfoCompat = null;
        // Below API 25, or when the info is null, the callback gets a null holder, but flags and
        // opts still pass through.
        if (inputContentInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            inputContentInfoCompat = new ContentInfoHolder(9, new InputContentInfoWrapper(inputContentInfo));
        }

        final boolean supported = callback.onCommit(inputContentInfoCompat, flags, opts);
        if (supported) {
            return true;
        }

        return super.commitContent(inputContentInfo, flags, opts);
    }

}
