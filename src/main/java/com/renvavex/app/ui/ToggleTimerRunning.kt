/*
 * Wraps PomodoroViewModel.toggleRunning as a no-argument () -> Unit callback for start and pause.
 */
package com.renvavex.app.ui

import com.renvavex.app.ui.pomodoro.PomodoroViewModel

/** 啟動/暫停計時器的 lambda */
class ToggleTimerRunning(private val viewModel: PomodoroViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.toggleRunning()
    }
}
