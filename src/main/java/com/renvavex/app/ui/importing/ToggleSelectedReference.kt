/*
 * Wraps a CourseImportViewModel as a bound one-argument function, so its toggleSelected can be
 * passed wherever a (CourseDraft) callback is expected.
 */
package com.renvavex.app.ui.importing

import com.renvavex.app.importing.CourseDraft
import com.renvavex.app.importing.CourseImportViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/** Adapts [CourseImportViewModel.toggleSelected] to a `(CourseDraft)` function reference. */
private class ToggleSelectedReference(viewModel: CourseImportViewModel) :
    FunctionReferenceImpl(1, viewModel, CourseImportViewModel::class.java, "toggleSelected", "toggleSelected(Lcom/renvavex/app/importing/CourseDraft;)V", 0),
    (CourseDraft) -> Any? {
    /**
     * The receiver held by the superclass is the view model given to the constructor, so the cast
     * matches and the draft passes through unchanged.
     */
    override fun invoke(draft: CourseDraft) = (receiver as CourseImportViewModel).toggleSelected(draft)
}
