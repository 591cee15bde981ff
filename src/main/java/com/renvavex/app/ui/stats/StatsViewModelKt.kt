/*
 * Turns task and focus-session lists into the stats-page numbers and supplies the refresh ticker.
 * calculateStats maps nowMillis to a local date in zone and derives the Monday week start. It then
 * buckets sessions by startedAt and tasks by completedAt against those dates. statsRefreshTicker
 * keeps emitting until its collector is cancelled.
 */
@file:JvmName("StatsViewModelKt")

package com.renvavex.app.ui.stats

import com.renvavex.app.data.FocusSessionEntity
import com.renvavex.app.data.TaskEntity
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Computes the stats for `nowMillis` in `zone`; weeks start on Monday. */
fun calculateStats(
    tasks: List<TaskEntity>,
    sessions: List<FocusSessionEntity>,
    nowMillis: Long,
    zone: ZoneId,
): StatsUiState {
    val today = Instant.ofEpochMilli(nowMillis).atZone(zone).toLocalDate()
    // On a Sunday this moves back six days; on a Monday it keeps the same date.
    val weekStart = today.with(DayOfWeek.MONDAY)

    fun dateOf(millis: Long): LocalDate = Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()
    fun isToday(millis: Long): Boolean = dateOf(millis) == today
    // The upper bound of today leaves out timestamps dated after today.
    fun isThisWeek(millis: Long): Boolean = !dateOf(millis).isBefore(weekStart) &&
        !dateOf(millis).isAfter(today)

    // Seconds are summed before dividing, so sessions of 90 and 90 seconds give 3 minutes, not 2.
    fun minutesIn(sessionsOfRange: List<FocusSessionEntity>): Int =
        sessionsOfRange.sumOf { it.durationSeconds } / 60

    return StatsUiState(
        focusMinutesToday = minutesIn(sessions.filter { isToday(it.startedAt) }),
        focusMinutesThisWeek = minutesIn(sessions.filter { isThisWeek(it.startedAt) }),
        // All-time session count, regardless of length.
        focusSessionsTotal = sessions.size,
        tasksCompletedToday = tasks.count { task -> task.completedAt?.let(::isToday) == true },
        tasksCompletedThisWeek = tasks.count { task ->
            task.completedAt?.let(::isThisWeek) == true
        },
        recentSessions = sessions.sortedByDescending { it.startedAt }.take(5),
    )
}

/**
 * Emits immediately and then again every [intervalMillis] — the ticker for
 * [StatsViewModel.state]'s "today"/"this week" recomputation.
 */
fun statsRefreshTicker(intervalMillis: Long = 60_000L): Flow<Unit> = flow {
    while (true) {
        // Emitting before the first delay lets combine produce a state without waiting one
        // interval.
        emit(Unit)
        delay(intervalMillis)
    }
}
