/*
 * Builds a task record from the editor's state and passes it to the save callback while isSaving
 * is true, then dismisses only if the save succeeds.
 */
package com.renvavex.app.ui.task

import androidx.compose.runtime.MutableState
import com.renvavex.app.data.TaskEntity

internal suspend fun saveTask(
    onSave: suspend (TaskEntity) -> Boolean,
    taskId: Long,
    trimmedTitle: String,
    initialTask: TaskEntity?,
    onDismiss: () -> Unit,
    isSaving: MutableState<Boolean>,
    subject: MutableState<String>,
    dueDateMillis: MutableState<Long>
) {
    isSaving.value = true
    // Editing keeps initialTask's completion fields and createdAt, while a new task starts
    // incomplete and is stamped with the current time.
    val task = TaskEntity(
        id = taskId,
        title = trimmedTitle,
        subject = subject.value.trim(),
        dueDate = dueDateMillis.value,
        isCompleted = initialTask?.isCompleted ?: false,
        createdAt = initialTask?.createdAt ?: System.currentTimeMillis(),
        completedAt = initialTask?.completedAt
    )
    val success = onSave(task)
    isSaving.value = false
    if (success) {
        onDismiss()
    }
}
