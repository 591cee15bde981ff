/*
 * An immutable timer snapshot: totalMillis takes the full duration of the current mode, and
 * progress is the remaining share of it.
 */
package com.renvavex.app.ui.pomodoro

data class PomodoroUiState(
    val mode: PomodoroMode = PomodoroMode.FOCUS,
    val remainingMillis: Long = FOCUS_DURATION_MILLIS,
    val isRunning: Boolean = false
) {
    // 25 minutes of focus, 5 minutes of break
    val totalMillis: Long
        get() = when (mode) {
            PomodoroMode.FOCUS -> FOCUS_DURATION_MILLIS
            PomodoroMode.BREAK -> BREAK_DURATION_MILLIS
        }

    /**
     * For example, 300000 left of a 1500000 total gives 0.2, and values outside 0 to 1 are
     * clamped.
     */
    val progress: Float
        get() = (remainingMillis.toFloat() / totalMillis).coerceIn(0f, 1f)
}
