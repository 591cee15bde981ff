/*
 * Shares the repository's course list as state and runs saves and deletes against the repository.
 * Failures in either become string resource ids sent on a buffered channel and read through
 * messages. Cancellation is rethrown so coroutine cancellation is not reported as a failure.
 */
package com.renvavex.app.ui.schedule

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.renvavex.app.R
import com.renvavex.app.data.CourseEntity
import com.renvavex.app.data.CourseRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ScheduleViewModel(private val repository: CourseRepository) : ViewModel() {
    /**
     * Starts as null until the first list arrives, so an empty list and not-yet-loaded differ;
     * upstream stays collected 5000 ms after the last subscriber leaves.
     */
    val courses: StateFlow<List<CourseEntity>?> = repository.courses.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
    private val _messages = Channel<Int>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each message to only one collector, once.
     */
    val messages: Flow<Int> = _messages.receiveAsFlow()

    /**
     * Suspends so the caller can wait for the true/false outcome.
     */
    suspend fun save(course: CourseEntity): Boolean {
        return try {
            // An id of 0L marks a course not yet stored, so it is added; any other id updates.
            if (course.id == 0L) repository.add(course) else repository.update(course)
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _messages.send(R.string.error_save_failed)
            false
        }
    }

    /**
     * Launched in viewModelScope and returns at once; a failure is reported only through messages.
     */
    fun delete(course: CourseEntity) {
        viewModelScope.launch {
            try {
                repository.delete(course)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _messages.send(R.string.error_delete_failed)
            }
        }
    }

    /**
     * Builds the factory that passes the repository into the constructor.
     */
    companion object { fun factory(repository: CourseRepository): ViewModelProvider.Factory = viewModelFactory { initializer { ScheduleViewModel(repository) } } }
}
