/*
 * Forwards each task to TaskViewModel.toggleCompleted, typed as a (TaskEntity) -> Unit callback.
 */
package com.renvavex.app.ui

import com.renvavex.app.data.TaskEntity

/** 切換任務完成狀態的 lambda */
class ToggleTaskCompleted(private val viewModel: TaskViewModel) : (TaskEntity) -> Unit {
    override fun invoke(task: TaskEntity) {
        viewModel.toggleCompleted(task)
    }
}
