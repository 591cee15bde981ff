/*
 * Forwards each task to TaskViewModel.toggleCompleted, exposing that call as a plain (TaskEntity)
 * -> Unit value.
 */
package com.renvavex.app.ui

import com.renvavex.app.data.TaskEntity

/** 切換任務完成狀態的 lambda（與 ToggleTaskCompleted 功能相同） */
class ToggleTaskCompletedItem(private val viewModel: TaskViewModel) : (TaskEntity) -> Unit {
    override fun invoke(task: TaskEntity) {
        viewModel.toggleCompleted(task)
    }
}
