/*
 * Renders a course schedule screen that shows one of three states: a spinner while the course list
 * is null, the course form dialog when the editor is open, or an import button above the courses
 * grouped by weekday. Whether the editor is open, and which course it edits, come from the caller,
 * while the course waiting for delete confirmation is kept locally. A save runs in a coroutine and
 * closes the editor only when it reports success. CourseCard draws one course: a tap on it starts
 * an edit, and its icon asks for deletion.
 */
package com.renvavex.app.ui.schedule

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.renvavex.app.R
import com.renvavex.app.data.CourseEntity
import com.renvavex.app.data.WeekType
import com.renvavex.app.ui.components.dayLabelRes
import com.renvavex.app.ui.components.weeksLabel
import com.renvavex.app.ui.design.GlassButton
import com.renvavex.app.ui.design.GlassCard
import com.renvavex.app.ui.design.LocalScreenInsets
import kotlinx.coroutines.launch

@Composable
fun ScheduleScreen(
    courses: List<CourseEntity>?, // null while loading
    editorOpen: Boolean,
    editingCourseId: Long?,
    onDismissEditor: () -> Unit,
    onEditCourse: (CourseEntity) -> Unit,
    onImportClick: () -> Unit,
    onSave: suspend (CourseEntity) -> Boolean,
    onDelete: (CourseEntity) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Holds the course whose delete icon was tapped; while it is non-null, the confirmation dialog
    // at the end is shown. Because it uses remember rather than rememberSaveable, it is lost on
    // configuration change.
    var pendingDelete by remember { mutableStateOf<CourseEntity?>(null) }
    // This scope is tied to this composition, so a save still running when the screen leaves
    // composition is cancelled and onDismissEditor is never called for it.
    val saveScope = rememberCoroutineScope()

    if (courses == null) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        // Returning here means neither the list nor the delete dialog is composed while loading.
        return
    }

    // an id that matches no course falls back to add mode
    if (editorOpen) {
        // If editingCourseId is 5 but no loaded course has id 5, editing is null, so the dialog
        // gets the add title, empty CourseFormValues and id 0.
        val editing = editingCourseId?.let { id -> courses.find { it.id == id } }
        CourseFormDialog(
            title = stringResource(if (editing == null) R.string.course_add else R.string.course_edit),
            initialValues = editing?.toFormValues() ?: CourseFormValues(),
            onDismiss = onDismissEditor,
            onSave = { values ->
                // the editor closes only once the save reports success
                saveScope.launch {
                    // A new course is passed with id 0, and an edited one keeps its own id.
                    val ok = onSave(
                        values.toEntity(
                            existing = editing,
                            id = editing?.id ?: 0,
                        ),
                    )
                    // When onSave returns false, the dialog stays composed and the editor stays
                    // open, so the user can try again.
                    if (ok) onDismissEditor()
                }
            },
        )
        // This return also hides the delete dialog while the editor is open, but pendingDelete
        // stays set, so that dialog shows again once the editor closes.
        return
    }

    Column(modifier.fillMaxSize()) {
        // The top screen inset is added to the header padding so the import button is not drawn
        // under whatever occupies that inset.
        val topPad = LocalScreenInsets.current.top
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(top = topPad + 4.dp, bottom = 4.dp),
            horizontalArrangement = Arrangement.End,
        ) {
            GlassButton(
                text = stringResource(R.string.import_course_button),
                onClick = onImportClick,
                trailingIcon = R.drawable.ic_image,
            )
        }
        if (courses.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                GlassCard(Modifier.fillMaxWidth(), contentPadding = PaddingValues(24.dp)) {
                    Text(stringResource(R.string.schedule_empty_message))
                }
            }
        } else {
            // groupBy keeps each day's courses in the order they arrive in the list.
            val byDay = courses.groupBy { it.dayOfWeek }
            LazyColumn(
                Modifier.weight(1f),
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = LocalScreenInsets.current.bottom + 24.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Only days 1 to 7 are walked, so a course with any other dayOfWeek is never
                // listed. A day with no courses, such as day 3, hits continue and gets no header.
                for (day in 1..7) {
                    val dayCourses = byDay[day] ?: continue
                    // Header keys are strings and course keys are Long ids, so the two cannot
                    // collide. LazyColumn rejects duplicate keys, so two courses sharing an id
                    // would throw.
                    item(key = "day-$day") {
                        Text(
                            stringResource(dayLabelRes(day)),
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold,
                            color = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
                        )
                    }
                    items(dayCourses, key = { it.id }) { course ->
                        CourseCard(
                            course,
                            onEdit = { onEditCourse(course) },
                            onDelete = { pendingDelete = course },
                        )
                    }
                }
            }
        }
    }
    // Confirming calls onDelete and then clears the state, while Cancel and dismissal only clear
    // it; either way the dialog disappears on the next recomposition.
    pendingDelete?.let { course ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            confirmButton = {
                TextButton(onClick = {
                    onDelete(course)
                    pendingDelete = null
                }) { Text(stringResource(R.string.action_delete)) }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete = null }) { Text(stringResource(R.string.action_cancel)) }
            },
            title = { Text(stringResource(R.string.course_delete_title)) },
            text = { Text(stringResource(R.string.course_delete_message, course.name)) },
        )
    }
}

/**
 * The whole card is clickable to edit, and the trailing icon button starts the delete flow
 * instead.
 */
@Composable
private fun CourseCard(course: CourseEntity, onEdit: () -> Unit, onDelete: () -> Unit) {
    GlassCard(
        Modifier.fillMaxWidth(),
        onClick = onEdit,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column the remaining width, which keeps the delete icon
            // pinned at the end of the row.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(course.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                // A room such as "A101" appends " · A101" after the period range, while a blank
                // room appends nothing.
                Text(
                    stringResource(R.string.course_period_range, course.startPeriod, course.endPeriod) +
                        if (course.room.isBlank()) "" else " · ${course.room}",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // week range and pattern, followed by the teacher when one is set
                val weekLabel = weeksLabel(
                    course.weekStart,
                    course.weekEnd,
                    WeekType.fromStored(course.weekType),
                    course.weeks.split(',').mapNotNull { it.trim().toIntOrNull() },
                )
                // The weeks passed to weeksLabel above come from the comma-separated text: "1,
                // 3,x" yields [1, 3], and a blank string splits to [""], which yields an empty
                // list.
                Text(
                    buildString {
                        append(weekLabel)
                        // The teacher and its separator are added only when the teacher is not
                        // blank, so a course with no teacher shows the week label alone.
                        if (course.teacher.isNotBlank()) append(" · ").append(course.teacher)
                    },
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            IconButton(onClick = onDelete) {
                Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.action_delete))
            }
        }
    }
}
