package com.renvavex.app.ui.importing

import com.renvavex.app.importing.CourseDraft

/** Invokes the screen's [onKeepOnConflict] with this row's [draft] and the chosen flag. */
private class KeepOnConflictAction(
    private val onKeepOnConflict: (CourseDraft, Boolean) -> Unit,
    private val draft: CourseDraft
) : (Boolean) -> Unit {
    /**
     * Passes the row's captured draft together with the flag chosen in the UI.
     */
    override fun invoke(keep: Boolean) = onKeepOnConflict(draft, keep)
}
