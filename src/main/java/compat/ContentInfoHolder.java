/*
 * Pairs a ContentInfoSource with an int kind, both fixed at construction, to pass to
 * CommitContentCallback.onCommit.
 */
package compat;

import app.input.ContentInfoSource;

/**
 * Committed content for a CommitContentCallback: the source, and the kind it was made for.
 */
public final class ContentInfoHolder {
    public final int kind;
    public final ContentInfoSource source;

    public ContentInfoHolder(int kind, ContentInfoSource source) {
        this.kind = kind;
        this.source = source;
    }
}
