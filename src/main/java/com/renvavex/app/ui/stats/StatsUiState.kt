package com.renvavex.app.ui.stats

import com.renvavex.app.data.FocusSessionEntity

/**
 * Aggregated focus + task statistics shown on the stats page.
 *
 * @property focusSessionsTotal focus sessions of any length, all time.
 */
data class StatsUiState(
    val focusMinutesToday: Int = 0,
    val focusMinutesThisWeek: Int = 0,
    val focusSessionsTotal: Int = 0,
    val tasksCompletedToday: Int = 0,
    val tasksCompletedThisWeek: Int = 0,
    val recentSessions: List<FocusSessionEntity> = emptyList(),
)
