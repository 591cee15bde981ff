/*
 * Runs a focus/break countdown timer that survives process death by mirroring its state into a
 * SavedStateHandle. The deadline is kept as an elapsed-realtime end time, and a ticker coroutine
 * recomputes the remaining time from that deadline instead of counting down. When a block runs
 * out, finishBlock switches mode, queues a one-shot string-resource message and, for focus blocks,
 * records a session through the repository. Start, pause, reset and block changes each end with
 * persist, so the saved keys match the UI state.
 */
package com.renvavex.app.ui.pomodoro

import android.os.SystemClock
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.viewModelFactory
import com.renvavex.app.R
import com.renvavex.app.data.FocusSessionEntity
import com.renvavex.app.data.FocusSessionRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class PomodoroViewModel(
    private val savedState: SavedStateHandle,
    private val focusSessionRepository: FocusSessionRepository,
    private val now: () -> Long = { SystemClock.elapsedRealtime() },
    private val wallClock: () -> Long = { System.currentTimeMillis() },
) : ViewModel() {
    private var isRecording = false
    private var tickerJob: Job? = null
    // Measured on the now() clock; it must be initialised before _state because restoreState reads
    // it.
    private var endAtElapsed: Long = savedState[KEY_END_AT] ?: 0L
    private var focusStartedAtWall: Long = savedState[KEY_FOCUS_STARTED_AT] ?: 0L
    // Wall-clock start of the last focus block handed to the repository, used to avoid recording
    // the same block twice.
    private var recordedBlockStart: Long = savedState[KEY_RECORDED_BLOCK] ?: 0L
    // Declared after the restored fields above, since restoreState depends on their values.
    private val _state = MutableStateFlow(restoreState())
    val state: StateFlow<PomodoroUiState> = _state.asStateFlow()
    // Messages queue until collected, and receiveAsFlow delivers each one to a single collector.
    private val _messages = Channel<Int>(Channel.BUFFERED)
    val messages: Flow<Int> = _messages.receiveAsFlow()

    init {
        // If the deadline passed while the process was gone, the block finishes at once; otherwise
        // ticking resumes.
        if (_state.value.isRunning) {
            if (_state.value.remainingMillis <= 0L) finishBlock() else startTicker()
        }
    }

    fun toggleRunning() {
        if (_state.value.isRunning) pause() else start()
    }

    fun reset() {
        stopTicker()
        focusStartedAtWall = 0L
        _state.value = PomodoroUiState(mode = _state.value.mode, remainingMillis = durationOf(_state.value.mode), isRunning = false)
        persist()
    }

    private fun start() {
        val current = _state.value
        // A zero remaining time restarts from the state's full totalMillis.
        val remaining = current.remainingMillis.takeIf { it > 0L } ?: current.totalMillis
        // A new focus start time is taken only for a fresh 25-minute block or when none is stored,
        // so resuming after a pause keeps the original start.
        if (current.mode == PomodoroMode.FOCUS && (remaining == FOCUS_DURATION_MILLIS || focusStartedAtWall == 0L)) {
            focusStartedAtWall = wallClock()
        }
        // For example, now() = 1_000_000 and remaining = 1_500_000 give a deadline of 2_500_000.
        endAtElapsed = now() + remaining
        _state.value = current.copy(remainingMillis = remaining, isRunning = true)
        persist()
        startTicker()
    }

    private fun pause() {
        stopTicker()
        val current = _state.value
        val remaining = if (current.isRunning && endAtElapsed > 0L) {
            (endAtElapsed - now()).coerceIn(0L, current.totalMillis)
        } else current.remainingMillis
        _state.value = current.copy(remainingMillis = remaining, isRunning = false)
        persist()
    }

    private fun startTicker() {
        stopTicker()
        tickerJob = viewModelScope.launch {
            while (isActive) {
                delay(TICK_MILLIS)
                tick()
            }
        }
    }

    private fun stopTicker() {
        tickerJob?.cancel()
        tickerJob = null
    }

    private fun tick() {
        val current = _state.value
        if (!current.isRunning) return
        // Deriving the time from the deadline means late or skipped ticks cause no drift. For
        // example, with the deadline at 2_500_000, a now() of 2_500_100 clamps to 0 and finishes
        // the block.
        val remaining = (endAtElapsed - now()).coerceIn(0L, current.totalMillis)
        if (remaining <= 0L) finishBlock() else _state.value = current.copy(remainingMillis = remaining)
    }

    private fun finishBlock() {
        // This guard keeps the restore path and a tick from finishing the same block twice.
        if (!_state.value.isRunning) return
        stopTicker()
        if (_state.value.mode == PomodoroMode.FOCUS) {
            recordFocusBlockIfNeeded()
            focusStartedAtWall = 0L
            // The next block starts paused, so the user must start it.
            _state.value = PomodoroUiState(PomodoroMode.BREAK, BREAK_DURATION_MILLIS, false)
            _messages.trySend(R.string.pomodoro_focus_complete)
        } else {
            _state.value = PomodoroUiState(PomodoroMode.FOCUS, FOCUS_DURATION_MILLIS, false)
            _messages.trySend(R.string.pomodoro_break_complete)
        }
        persist()
    }

    private fun recordFocusBlockIfNeeded() {
        // If the start time was lost, the block is assumed to have begun 25 minutes before now.
        val startedAt = focusStartedAtWall.takeIf { it > 0L } ?: (wallClock() - FOCUS_DURATION_MILLIS)
        // Skips the save when this start time is already recorded or another save is still in
        // flight.
        if (startedAt != recordedBlockStart && !isRecording) {
            recordedBlockStart = startedAt
            savedState[KEY_RECORDED_BLOCK] = startedAt
            isRecording = true
            viewModelScope.launch {
                try {
                    focusSessionRepository.record(
                        FocusSessionEntity(
                            startedAt = startedAt,
                            durationSeconds = (FOCUS_DURATION_MILLIS / 1_000L).toInt(),
                        ),
                    )
                } catch (error: CancellationException) {
                    // Cancellation is rethrown so that it propagates instead of being reported as
                    // a save error.
                    throw error
                } catch (_: Exception) {
                    // The marker is cleared only if no newer block has replaced it, so the same
                    // block can be recorded again later.
                    if (recordedBlockStart == startedAt) {
                        recordedBlockStart = 0L
                        savedState[KEY_RECORDED_BLOCK] = 0L
                    }
                    _messages.send(R.string.error_save_failed)
                } finally {
                    isRecording = false
                }
            }
        }
    }

    private fun persist() {
        val current = _state.value
        savedState[KEY_MODE] = current.mode.name
        savedState[KEY_REMAINING] = current.remainingMillis
        savedState[KEY_RUNNING] = current.isRunning
        savedState[KEY_END_AT] = endAtElapsed
        savedState[KEY_FOCUS_STARTED_AT] = focusStartedAtWall
        savedState[KEY_RECORDED_BLOCK] = recordedBlockStart
    }

    // An unreadable mode falls back to FOCUS, and any stored remaining time is clamped to that
    // mode's duration.
    private fun restoreState(): PomodoroUiState {
        val mode = runCatching { PomodoroMode.valueOf(savedState[KEY_MODE] ?: PomodoroMode.FOCUS.name) }
            .getOrDefault(PomodoroMode.FOCUS)
        val total = durationOf(mode)
        val running: Boolean = savedState[KEY_RUNNING] ?: false
        val remaining = if (running && endAtElapsed > 0L) {
            (endAtElapsed - now()).coerceIn(0L, total)
        } else {
            (savedState.get<Long>(KEY_REMAINING) ?: total).coerceIn(0L, total)
        }
        return PomodoroUiState(mode, remaining, running)
    }

    private fun durationOf(mode: PomodoroMode): Long =
        if (mode == PomodoroMode.FOCUS) FOCUS_DURATION_MILLIS else BREAK_DURATION_MILLIS

    companion object {
        /**
         * Builds the ViewModel with a SavedStateHandle from the creation extras and the default
         * clocks.
         */
        fun factory(repository: FocusSessionRepository): ViewModelProvider.Factory = viewModelFactory {
            addInitializer(PomodoroViewModel::class) {
                PomodoroViewModel(createSavedStateHandle(), repository)
            }
        }
    }
}

/**
 * 1_500_000 ms.
 */
const val FOCUS_DURATION_MILLIS = 25L * 60L * 1000L

/**
 * 300_000 ms.
 */
const val BREAK_DURATION_MILLIS = 5L * 60L * 1000L

/**
 * This only sets how often the UI refreshes, since accuracy comes from the deadline.
 */
private const val TICK_MILLIS = 250L

/**
 * Keys for the SavedStateHandle entries written by persist and read at construction.
 */
const val KEY_MODE = "mode"

const val KEY_REMAINING = "remaining"

const val KEY_RUNNING = "running"

const val KEY_END_AT = "endAt"

const val KEY_FOCUS_STARTED_AT = "focusStartedAt"

const val KEY_RECORDED_BLOCK = "recordedBlock"
