package com.renvavex.app.ui.importing

import com.renvavex.app.importing.CourseDraft

/** Invokes the screen's [onToggle] with this row's [draft]. */
private class ToggleDraftAction(
    private val onToggle: (CourseDraft) -> Unit,
    private val draft: CourseDraft
) : () -> Unit {
    /**
     * Acts on the draft captured at creation, not the current one.
     */
    override fun invoke() = onToggle(draft)
}
