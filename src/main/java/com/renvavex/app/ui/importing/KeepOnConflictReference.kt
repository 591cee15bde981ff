/*
 * Wraps a CourseImportViewModel as a bound two-argument function, so its setKeepOnConflict can be
 * passed wherever a (CourseDraft, Boolean) callback is expected.
 */
package com.renvavex.app.ui.importing

import com.renvavex.app.importing.CourseDraft
import com.renvavex.app.importing.CourseImportViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/** Adapts [CourseImportViewModel.setKeepOnConflict] to a `(CourseDraft, Boolean)` function reference. */
private class KeepOnConflictReference(viewModel: CourseImportViewModel) :
    FunctionReferenceImpl(2, viewModel, CourseImportViewModel::class.java, "setKeepOnConflict", "setKeepOnConflict(Lcom/renvavex/app/importing/CourseDraft;Z)V", 0),
    (CourseDraft, Boolean) -> Any? {
    /**
     * The superclass stores the constructor's view model as its receiver, so this cast always
     * matches; the draft and flag are forwarded unchanged.
     */
    override fun invoke(draft: CourseDraft, keep: Boolean) = (receiver as CourseImportViewModel).setKeepOnConflict(draft, keep)
}
