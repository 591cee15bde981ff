/*
 * Shows each string resource id emitted by the Pomodoro messages flow as a snackbar; showSnackbar
 * suspends until dismissal, so messages appear one at a time.
 */
package com.renvavex.app.ui

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.renvavex.app.ui.pomodoro.PomodoroViewModel

/** 收集 PomodoroViewModel 的 messages 流，顯示對應的 Snackbar 訊息。 */
suspend fun collectPomodoroMessages(
    pomodoroViewModel: PomodoroViewModel,
    snackbarHostState: SnackbarHostState,
    context: Context
) {
    // Suspends for as long as the flow is collected, so launch this in a coroutine tied to the
    // screen's lifetime.
    pomodoroViewModel.messages.collect { messageRes ->
        snackbarHostState.showSnackbar(context.getString(messageRes))
    }
}
