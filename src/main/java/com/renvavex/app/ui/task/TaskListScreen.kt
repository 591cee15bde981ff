package com.renvavex.app.ui.task

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.renvavex.app.R
import com.renvavex.app.data.TaskEntity
import com.renvavex.app.ui.components.TaskRow
import com.renvavex.app.ui.design.GlassCard
import com.renvavex.app.ui.design.LocalScreenInsets

private enum class TaskFilter(val labelRes: Int) {
    ALL(R.string.task_filter_all),
    PENDING(R.string.task_filter_pending),
    COMPLETED(R.string.task_filter_completed),
}

/**
 * All tasks with the all / pending / completed filter. Deleting asks for confirmation first.
 */
@Composable
fun TaskListScreen(
    tasks: List<TaskEntity>,
    onCompletedChange: (TaskEntity) -> Unit,
    onEditTask: (TaskEntity) -> Unit,
    onDeleteTask: (TaskEntity) -> Unit,
    modifier: Modifier = Modifier,
) {
    var filter by rememberSaveable { mutableStateOf(TaskFilter.ALL) }
    var pendingDelete by remember { mutableStateOf<TaskEntity?>(null) }
    val insets = LocalScreenInsets.current
    val shown = when (filter) {
        TaskFilter.ALL -> tasks
        TaskFilter.PENDING -> tasks.filter { !it.isCompleted }
        TaskFilter.COMPLETED -> tasks.filter { it.isCompleted }
    }
    Column(modifier.padding(top = insets.top)) {
        Row(Modifier.padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TaskFilter.entries.forEach { entry ->
                FilterChip(
                    selected = filter == entry,
                    onClick = { filter = entry },
                    label = { Text(stringResource(entry.labelRes)) },
                )
            }
        }
        if (shown.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                GlassCard(Modifier.fillMaxWidth(), contentPadding = PaddingValues(24.dp)) {
                    if (tasks.isEmpty()) {
                        Text(stringResource(R.string.task_empty_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                        Text(stringResource(R.string.task_empty_message), Modifier.padding(top = 8.dp))
                    } else {
                        Text(stringResource(R.string.task_filter_empty))
                    }
                }
            }
        } else {
            LazyColumn(
                contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = insets.bottom + 24.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(shown, key = { it.id }) { task ->
                    TaskRow(task, onCompletedChange, onClick = { onEditTask(task) }, onDelete = { pendingDelete = task })
                }
            }
        }
    }
    pendingDelete?.let { task ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            confirmButton = {
                TextButton(onClick = {
                    onDeleteTask(task)
                    pendingDelete = null
                }) { Text(stringResource(R.string.action_delete)) }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete = null }) { Text(stringResource(R.string.action_cancel)) }
            },
            title = { Text(stringResource(R.string.task_delete_title)) },
            text = { Text(stringResource(R.string.task_delete_message, task.title)) },
        )
    }
}
