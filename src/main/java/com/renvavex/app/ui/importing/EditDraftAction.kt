package com.renvavex.app.ui.importing

import com.renvavex.app.importing.CourseDraft

/** Invokes the screen's [onEdit] with this row's [draft]. */
private class EditDraftAction(
    private val onEdit: (CourseDraft) -> Unit,
    private val draft: CourseDraft
) : () -> Unit {
    /**
     * Acts on the draft captured at creation, not the current one.
     */
    override fun invoke() = onEdit(draft)
}
