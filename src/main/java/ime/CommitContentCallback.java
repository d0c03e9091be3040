/*
 * Sees committed content before the wrapping connection passes it on, and decides per call whether
 * it stops there.
 */
package ime;

import android.os.Bundle;

import compat.ContentInfoHolder;

public interface CommitContentCallback {
    /** true when the content was handled; false passes it on to the wrapped connection. */
    boolean onCommit(ContentInfoHolder info, int flags, Bundle opts);
}
