package com.renvavex.app.ui.stats

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.renvavex.app.data.FocusSessionRepository
import com.renvavex.app.data.TaskRepository
import java.time.ZoneId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Derives day/week focus totals and completed-task counts from the focus-session and task
 * repositories.
 *
 * Everything is computed purely from `now` + a [ZoneId], so both are constructor parameters and
 * tests can pass a fixed clock and zone.
 */
class StatsViewModel(
    taskRepository: TaskRepository,
    focusSessionRepository: FocusSessionRepository,
    private val now: () -> Long = { System.currentTimeMillis() },
    private val zone: ZoneId = ZoneId.systemDefault(),
    refreshTicker: Flow<Unit> = statsRefreshTicker(),
) : ViewModel() {

    /**
     * `StatsUiState` is re-derived whenever tasks, sessions or `refreshTicker` emit, so
     * "today"/"this week" are recomputed with a fresh `now()` on every tick. Holds `null` until the
     * first combined value arrives.
     */
    val state: StateFlow<StatsUiState?> = combine(
        taskRepository.tasks,
        focusSessionRepository.sessions,
        refreshTicker,
    ) { tasks, sessions, _ ->
        calculateStats(
            tasks = tasks,
            sessions = sessions,
            nowMillis = now(),
            zone = zone,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    // Builds the view model with the default clock, system zone and 60-second ticker, so only the
    // two repositories need supplying.
    companion object {
        fun factory(
            taskRepository: TaskRepository,
            focusSessionRepository: FocusSessionRepository,
        ): ViewModelProvider.Factory = viewModelFactory {
            // Runs each time the provider has to create a new instance, so every instance shares
            // the repositories passed to the factory.
            initializer {
                // Tests that need a fixed clock, zone or ticker construct the class directly
                // instead of going through this factory.
                StatsViewModel(
                    taskRepository = taskRepository,
                    focusSessionRepository = focusSessionRepository,
                )
            }
        }
    }
}
