/*
 * The two phases a PomodoroUiState can be in, each with its own duration.
 */
package com.renvavex.app.ui.pomodoro

enum class PomodoroMode {
    FOCUS,
    BREAK
}
