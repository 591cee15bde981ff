package com.renvavex.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import com.renvavex.app.R
import com.renvavex.app.data.TaskEntity
import com.renvavex.app.ui.design.GlassCard
import com.renvavex.app.ui.formatMediumDate
import com.renvavex.app.ui.toLocalDateUtc
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/**
 * One task: completion checkbox, title, subject and due date with the due-today or overdue label.
 * The delete button shows only when [onDelete] is given. Completed tasks get neither label.
 */
@Composable
fun TaskRow(
    task: TaskEntity,
    onCompletedChange: (TaskEntity) -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onDelete: (() -> Unit)? = null,
) {
    // Due dates are stored as UTC midnight of the picked day, so they compare with today's date.
    val dueDate = task.dueDate.toLocalDateUtc()
    val today = LocalDate.now()
    val dueLabel = when {
        task.isCompleted -> null
        dueDate == today -> R.string.task_due_today
        dueDate.isBefore(today) -> R.string.task_overdue
        else -> null
    }
    GlassCard(
        modifier.fillMaxWidth(),
        onClick = onClick,
        contentPadding = PaddingValues(start = 4.dp, top = 8.dp, end = 4.dp, bottom = 8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = task.isCompleted, onCheckedChange = { onCompletedChange(task) })
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    task.title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    textDecoration = if (task.isCompleted) TextDecoration.LineThrough else null,
                )
                val meta = listOf(task.subject, formatMediumDate(dueDate)).filter { it.isNotBlank() }
                Text(
                    meta.joinToString(" · "),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                dueLabel?.let {
                    Text(
                        stringResource(it),
                        style = MaterialTheme.typography.labelMedium,
                        color = if (it == R.string.task_overdue) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                    )
                }
            }
            onDelete?.let {
                IconButton(onClick = it, content = ComposableSingletonsTaskRowKt.deleteIcon)
            }
        }
    }
}
