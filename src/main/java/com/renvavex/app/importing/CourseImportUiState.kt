/*
 * Import states form a closed set, so an exhaustive `when` covers idle, recognizing, ready and
 * failed.
 */
package com.renvavex.app.importing

import androidx.annotation.StringRes

sealed interface CourseImportUiState {
    data object Idle : CourseImportUiState

    data object Recognizing : CourseImportUiState

    data class Ready(
        val drafts: List<CourseDraft>,
        val warnings: Set<ParseWarning>,
    ) : CourseImportUiState

    data class Failed(@StringRes val messageRes: Int) : CourseImportUiState
}
