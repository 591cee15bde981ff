/*
 * Shows the screen for adding or editing a task. TaskEditorRoute decides what to show from the id,
 * the loaded entity and the loading flag. For an editor it hands off to TaskEditorScreen, and
 * otherwise to a status screen with a spinner or a not-found message. TaskEditorScreen keeps the
 * title, subject and due date in saveable state keyed by the task id, and checks the title when
 * Save is tapped. It then builds a TaskEntity and passes it to the suspending onSave, closing the
 * screen only when that returns true. The due date is stored as UTC epoch millis, both for display
 * and for the date picker dialog.
 */
package com.renvavex.app.ui.task

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.renvavex.app.R
import com.renvavex.app.data.TaskEntity
import com.renvavex.app.ui.design.AppBackground
import com.renvavex.app.ui.design.GlassCard
import com.renvavex.app.ui.design.GlassToolbar
import com.renvavex.app.ui.formatMediumDate
import com.renvavex.app.ui.toLocalDateUtc
import com.renvavex.app.ui.toUtcMillis
import java.time.LocalDate
import kotlinx.coroutines.launch

/**
 * The checks run in a fixed order: a null id, then a present task, then the loading flag. For
 * example, taskId = 5 with task = null and isLoaded = true falls through every check and shows the
 * not-found text.
 */
@Composable
fun TaskEditorRoute(
    taskId: Long?,
    task: TaskEntity?,
    isLoaded: Boolean,
    onDismiss: () -> Unit,
    onSave: suspend (TaskEntity) -> Boolean,
    snackbarHostState: SnackbarHostState,
    modifier: Modifier = Modifier
) {
    // A null id means a new task is being created, so task and isLoaded are ignored.
    if (taskId == null) {
        TaskEditorScreen(
            initialTask = null,
            onDismiss = onDismiss,
            onSave = onSave,
            snackbarHostState = snackbarHostState,
            modifier = modifier
        )
        return
    }
    // This is checked before isLoaded, so a task that is already present opens the editor even
    // while isLoaded is still false.
    if (task != null) {
        TaskEditorScreen(
            initialTask = task,
            onDismiss = onDismiss,
            onSave = onSave,
            snackbarHostState = snackbarHostState,
            modifier = modifier
        )
        return
    }
    // This is reached only with an id and no task, so a false flag means the task is still
    // loading.
    if (!isLoaded) {
        EditorStatusScreen(
            onDismiss = onDismiss,
            modifier = modifier,
            content = {
                CircularProgressIndicator()
            }
        )
        return
    }
    // At this point an id was given, loading has finished and no task came back.
    EditorStatusScreen(
        onDismiss = onDismiss,
        modifier = modifier,
        content = {
            Text(
                text = stringResource(id = R.string.task_not_found)
            )
        }
    )
}

/**
 * Both the loading and not-found states share this layout: the background, centred content and the
 * back toolbar. The toolbar title is always task_edit, because this screen is only reached with an
 * existing id.
 */
@Composable
private fun EditorStatusScreen(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // The top inset plus 84.dp keeps the content clear of the overlaid toolbar, the same offset
    // the editor column uses.
    AppBackground(
        modifier = modifier.fillMaxSize(),
        content = {
            val systemBars = WindowInsets.systemBars.asPaddingValues()
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        top = systemBars.calculateTopPadding() + 84.dp,
                        bottom = systemBars.calculateBottomPadding() + 24.dp
                    )
                    .padding(32.dp),
                contentAlignment = Alignment.Center
            ) {
                content()
            }
        },
        overlay = {
            GlassToolbar(
                title = stringResource(id = R.string.task_edit),
                modifier = Modifier.align(Alignment.TopCenter),
                navigationIconRes = R.drawable.ic_arrow_back,
                navigationContentDescription = stringResource(id = R.string.action_back),
                onNavigationClick = onDismiss
            )
        }
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TaskEditorScreen(
    initialTask: TaskEntity?,
    onDismiss: () -> Unit,
    onSave: suspend (TaskEntity) -> Boolean,
    snackbarHostState: SnackbarHostState,
    modifier: Modifier = Modifier
) {
    // A new task uses 0 here. This key also becomes the id of the entity built for a new task.
    // Keying the saved fields by it means that opening a different task resets them instead of
    // keeping the earlier text.
    val editorKey = initialTask?.id ?: 0L
    var title by rememberSaveable(editorKey) { mutableStateOf(initialTask?.title.orEmpty()) }
    var subject by rememberSaveable(editorKey) { mutableStateOf(initialTask?.subject.orEmpty()) }
    // A new task defaults to today as UTC millis, the same form the date picker reads and writes.
    var dueDateMillis by rememberSaveable(editorKey) {
        mutableStateOf(initialTask?.dueDate ?: LocalDate.now().toUtcMillis())
    }
    // Unlike the three fields, this flag is not keyed by editorKey.
    var titleError by rememberSaveable { mutableStateOf(false) }
    // These use remember rather than rememberSaveable, so the saving spinner and the open dialog
    // reset when the state is recreated, while the fields survive.
    var saving by remember { mutableStateOf(false) }
    var showDatePicker by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    AppBackground(
        modifier = modifier.fillMaxSize(),
        content = {
            val systemBars = WindowInsets.systemBars.asPaddingValues()
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(
                        start = 20.dp,
                        top = systemBars.calculateTopPadding() + 84.dp,
                        end = 20.dp,
                        bottom = systemBars.calculateBottomPadding() + 24.dp
                    ),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The error is cleared as soon as the text turns non-blank, but only the Save
                // action can set it.
                OutlinedTextField(
                    value = title,
                    onValueChange = {
                        title = it
                        if (it.isNotBlank()) {
                            titleError = false
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = stringResource(R.string.task_title_label)) },
                    placeholder = { Text(text = stringResource(R.string.task_title_placeholder)) },
                    supportingText = if (titleError) {
                        { Text(text = stringResource(R.string.task_title_required)) }
                    } else {
                        null
                    },
                    isError = titleError,
                    singleLine = true
                )
                OutlinedTextField(
                    value = subject,
                    onValueChange = { subject = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = stringResource(R.string.task_subject_label)) },
                    placeholder = { Text(text = stringResource(R.string.task_subject_placeholder)) },
                    singleLine = true
                )
                // The due-date section is a label above a tappable card.
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = stringResource(R.string.task_due_date_label),
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // Tapping the card only sets the flag. The dialog itself is composed at the
                    // end of this function.
                    GlassCard(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = { showDatePicker = true },
                        shape = MaterialTheme.shapes.medium,
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // The stored millis are read back as a UTC date, so the shown day
                            // matches the one the picker selected.
                            Text(
                                text = formatMediumDate(dueDateMillis.toLocalDateUtc()),
                                style = MaterialTheme.typography.bodyLarge
                            )
                            Icon(
                                painter = painterResource(id = R.drawable.ic_calendar),
                                contentDescription = stringResource(id = R.string.action_pick_date),
                                tint = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                }
            }
        },
        overlay = {
            val systemBars = WindowInsets.systemBars.asPaddingValues()
            GlassToolbar(
                title = stringResource(
                    id = if (initialTask == null) R.string.task_add else R.string.task_edit
                ),
                modifier = Modifier.align(Alignment.TopCenter),
                navigationIconRes = R.drawable.ic_arrow_back,
                navigationContentDescription = stringResource(id = R.string.action_back),
                onNavigationClick = onDismiss,
                actions = {
                    TextButton(
                        onClick = {
                            val trimmedTitle = title.trim()
                            if (trimmedTitle.isEmpty()) {
                                // A title of only spaces, such as "   ", trims to "", so the error
                                // is shown and nothing is saved.
                                titleError = true
                            } else {
                                // The save runs in the composition's scope, so it is cancelled if
                                // this screen leaves composition.
                                scope.launch {
                                    // Setting this disables the button (enabled = !saving), so
                                    // further taps cannot start a second save while one is
                                    // running.
                                    saving = true
                                    // An edit copies the original entity so its other fields carry
                                    // over; a new task is built with id editorKey, which is 0. The
                                    // title is saved trimmed, but the subject is saved exactly as
                                    // typed.
                                    val task = initialTask?.copy(
                                        title = trimmedTitle,
                                        subject = subject,
                                        dueDate = dueDateMillis
                                    ) ?: TaskEntity(
                                        id = editorKey,
                                        title = trimmedTitle,
                                        subject = subject,
                                        dueDate = dueDateMillis
                                    )
                                    // The boolean from onSave decides the outcome. False keeps the
                                    // screen and its input open, leaving the caller to report the
                                    // problem, for example through the snackbar host below.
                                    val saved = onSave(task)
                                    // Resetting the flag re-enables the button after a failed
                                    // save.
                                    saving = false
                                    if (saved) {
                                        // The screen closes only after a successful save.
                                        onDismiss()
                                    }
                                }
                            }
                        },
                        enabled = !saving
                    ) {
                        // While saving, an 18.dp spinner takes the place of the label inside the
                        // same button.
                        if (saving) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                strokeWidth = 2.dp
                            )
                        } else {
                            Text(text = stringResource(id = R.string.action_save))
                        }
                    }
                }
            )
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(
                        start = 16.dp,
                        end = 16.dp,
                        bottom = systemBars.calculateBottomPadding() + 8.dp
                    )
            )
        }
    )

    // The dialog exists only while the flag is true. Its picker state is created each time it
    // opens, starting from the current due date.
    if (showDatePicker) {
        val pickerState = rememberDatePickerState(initialSelectedDateMillis = dueDateMillis)
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    pickerState.selectedDateMillis?.let { dueDateMillis = it }
                    showDatePicker = false
                }) {
                    Text(text = stringResource(R.string.action_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) {
                    Text(text = stringResource(R.string.action_cancel))
                }
            }
        ) {
            DatePicker(state = pickerState)
        }
    }
}
