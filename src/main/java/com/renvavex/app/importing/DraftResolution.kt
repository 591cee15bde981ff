package com.renvavex.app.importing

/** How a parsed draft relates to already-saved courses and to other drafts in this import. */
enum class DraftResolution {
    NEW,

    DUPLICATE,

    /**
     * Only this value is counted as a conflict in the import summary.
     */
    CONFLICT
}
