/*
 * Shows each string resource id emitted by the schedule messages flow as a snackbar, resolving the
 * text through the given Context before display.
 */
package com.renvavex.app.ui

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.renvavex.app.ui.schedule.ScheduleViewModel

/** 收集 ScheduleViewModel 的 messages 流，顯示對應的 Snackbar 訊息。 */
suspend fun collectScheduleMessages(
    scheduleViewModel: ScheduleViewModel,
    snackbarHostState: SnackbarHostState,
    context: Context
) {
    // Because showSnackbar suspends until dismissal, the next message is not taken until the
    // current snackbar is gone.
    scheduleViewModel.messages.collect { messageRes ->
        snackbarHostState.showSnackbar(context.getString(messageRes))
    }
}
