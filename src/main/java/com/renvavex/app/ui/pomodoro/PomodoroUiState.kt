package com.renvavex.app.ui.pomodoro

data class PomodoroUiState(
    val mode: PomodoroMode = PomodoroMode.FOCUS,
    val remainingMillis: Long = 1_500_000L,
    val isRunning: Boolean = false
) {
    // 25 minutes of focus, 5 minutes of break
    val totalMillis: Long
        get() = when (mode) {
            PomodoroMode.FOCUS -> 1_500_000L
            PomodoroMode.BREAK -> 300_000L
        }

    /**
     * This is the fraction left, not elapsed: 750_000 remaining in FOCUS gives 0.5.
     */
    val progress: Float
        get() = (remainingMillis.toFloat() / totalMillis).coerceIn(0f, 1f)
}
