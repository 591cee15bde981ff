package com.renvavex.app.ui.importing

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.renvavex.app.importing.CourseImportEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Bridges the ViewModel's one-shot [CourseImportEvent.Completed] / [CourseImportEvent.Message]
 * emissions to UI state: a completion is stored in [completed], a message is shown as a snackbar.
 */
private class CourseImportEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
    private val completed: MutableState<CourseImportEvent.Completed?>
) : FlowCollector<CourseImportEvent> {
    /**
     * showSnackbar suspends until the snackbar is dismissed, so later events wait in the flow.
     * Completion only stores the event and returns at once.
     */
    override suspend fun emit(event: CourseImportEvent) {
        when (event) {
            is CourseImportEvent.Completed -> completed.value = event
            is CourseImportEvent.Message -> snackbarHostState.showSnackbar(context.getString(event.messageRes))
        }
    }
}
