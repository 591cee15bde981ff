/*
 * Wraps PomodoroViewModel.reset as a no-argument () -> Unit callback value.
 */
package com.renvavex.app.ui

import com.renvavex.app.ui.pomodoro.PomodoroViewModel

/** 重設計時器的 lambda */
class ResetTimer(private val viewModel: PomodoroViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.reset()
    }
}
