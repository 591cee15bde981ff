/*
 * Wraps TaskViewModel.delete as a (TaskEntity) -> Unit value for passing as a callback.
 */
package com.renvavex.app.ui

import com.renvavex.app.data.TaskEntity

/** 刪除任務的 lambda */
class DeleteTask(private val viewModel: TaskViewModel) : (TaskEntity) -> Unit {
    override fun invoke(task: TaskEntity) {
        viewModel.delete(task)
    }
}
