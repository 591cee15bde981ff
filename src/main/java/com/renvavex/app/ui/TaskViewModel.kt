/*
 * Shares the repository's task list with the UI and runs save, completion-toggle and delete
 * actions on it. The list is a StateFlow that stays null until the repository first emits. Each
 * action catches its failures and sends a string-resource id on a one-shot channel. Cancellation
 * is rethrown each time, so it is never reported as an error.
 */
package com.renvavex.app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.renvavex.app.R
import com.renvavex.app.data.TaskEntity
import com.renvavex.app.data.TaskRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The task list stays collected for 5 seconds after its last subscriber leaves, so a short gap
 * such as a configuration change does not restart the upstream.
 */
class TaskViewModel(
    private val repository: TaskRepository
) : ViewModel() {

    // Null until the repository emits its first list.
    val tasks: StateFlow<List<TaskEntity>?> = repository.tasks
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = null
        )

    // One-shot user-facing error messages, stored as string-resource ids.
    // Produced on failures of the mutating actions below.
    private val _messages = Channel<Int>(Channel.BUFFERED)
    /**
     * receiveAsFlow gives each message to only one collector, and buffered messages wait until one
     * collects.
     */
    val messages: Flow<Int> = _messages.receiveAsFlow()

    /**
     * Suspends until the repository call ends; the caller gets true on success, or false after the
     * error id is queued.
     */
    suspend fun save(task: TaskEntity): Boolean {
        return try {
            // An id of 0 marks an unsaved task, so it is added; any other id updates the existing
            // task.
            if (task.id == 0L) {
                repository.add(task)
            } else {
                repository.update(task)
            }
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _messages.send(R.string.error_save_failed)
            false
        }
    }

    fun toggleCompleted(task: TaskEntity) {
        viewModelScope.launch {
            try {
                // Completing stamps the current time; reopening clears it, so a completed task
                // becomes isCompleted false with completedAt null.
                val completing = !task.isCompleted
                val updated = task.copy(
                    isCompleted = completing,
                    completedAt = if (completing) System.currentTimeMillis() else null
                )
                repository.update(updated)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _messages.send(R.string.error_update_failed)
            }
        }
    }

    fun delete(task: TaskEntity) {
        viewModelScope.launch {
            try {
                repository.delete(task)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _messages.send(R.string.error_delete_failed)
            }
        }
    }

    companion object {
        fun factory(repository: TaskRepository): ViewModelProvider.Factory =
            viewModelFactory {
                initializer { TaskViewModel(repository) }
            }
    }
}
