/*
 * Turns each resource id from the task messages flow into text and shows it as a snackbar, one at
 * a time, while collection lasts.
 */
package com.renvavex.app.ui

import android.content.Context
import androidx.compose.material3.SnackbarHostState

/** 收集 TaskViewModel 的 messages 流，顯示對應的 Snackbar 訊息。 */
suspend fun collectTaskMessages(
    taskViewModel: TaskViewModel,
    snackbarHostState: SnackbarHostState,
    context: Context
) {
    taskViewModel.messages.collect { messageRes ->
        snackbarHostState.showSnackbar(context.getString(messageRes))
    }
}
