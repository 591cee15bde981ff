/*
 * Checks calculateStats against hand-built tasks and focus sessions at a fixed moment in the
 * Asia/Shanghai zone. Days and weeks are bounded in that zone, and weeks start on Monday.
 */
package com.renvavex.app.ui.stats

import com.renvavex.app.data.FocusSessionEntity
import com.renvavex.app.data.TaskEntity
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Test

class CalculateStatsTest {
    private val zone = ZoneId.of("Asia/Shanghai")

    /**
     * Reads a local date-time as wall-clock time in Shanghai and converts it to epoch
     * milliseconds.
     */
    private fun at(text: String) = LocalDateTime.parse(text).atZone(zone).toInstant().toEpochMilli()

    @Test
    fun dayAndWeekBoundariesFollowTheZoneAndStartOnMonday() {
        // Wednesday 2026-12-16 in Shanghai; the week began Monday 2026-12-14.
        val now = at("2026-12-16T10:00")
        // Today's two 90-second sessions total 180 s, or 3 minutes. Adding Monday's 1500 s gives
        // 1680 s, or 28 minutes for the week. The Sunday 23:59 session falls before the week
        // starts, and Thursday's lies after now, so neither counts toward the week. All five still
        // count toward the total.
        val sessions = listOf(
            FocusSessionEntity(startedAt = at("2026-12-16T00:00"), durationSeconds = 90),
            FocusSessionEntity(startedAt = at("2026-12-16T09:00"), durationSeconds = 90),
            FocusSessionEntity(startedAt = at("2026-12-14T00:00"), durationSeconds = 1500),
            FocusSessionEntity(startedAt = at("2026-12-13T23:59"), durationSeconds = 1500),
            FocusSessionEntity(startedAt = at("2026-12-17T08:00"), durationSeconds = 1500),
        )
        val tasks = listOf(
            TaskEntity(title = "a", subject = "", dueDate = 0, isCompleted = true, completedAt = at("2026-12-15T23:00")),
            TaskEntity(title = "b", subject = "", dueDate = 0, isCompleted = true, completedAt = at("2026-12-16T01:00")),
            TaskEntity(title = "c", subject = "", dueDate = 0),
        )
        // Task "a" was completed on Tuesday, counting for the week only. Task "b" was completed
        // today, and "c" is incomplete, giving 1 today and 2 this week.
        val stats = calculateStats(tasks, sessions, now, zone)
        assertEquals(3, stats.focusMinutesToday)
        assertEquals(28, stats.focusMinutesThisWeek)
        assertEquals(5, stats.focusSessionsTotal)
        assertEquals(1, stats.tasksCompletedToday)
        assertEquals(2, stats.tasksCompletedThisWeek)
        // The most recent session comes first, even though its start lies after now.
        assertEquals(at("2026-12-17T08:00"), stats.recentSessions.first().startedAt)
    }
}
