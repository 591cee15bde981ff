/*
 * Import outcomes as a closed set: a string-resource message, or final imported, skipped and
 * conflicting counts.
 */
package com.renvavex.app.importing

import androidx.annotation.StringRes

sealed interface CourseImportEvent {
    data class Message(@StringRes val messageRes: Int) : CourseImportEvent

    data class Completed(
        val imported: Int,
        val skipped: Int,
        val conflicts: Int,
    ) : CourseImportEvent
}
