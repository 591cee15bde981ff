/*
 * Runs the pomodoro timer and stats screens through MainActivity, moving time forward with
 * Robolectric's main-looper clock instead of waiting. The later tests build PomodoroViewModel
 * directly with injected clocks and an in-memory session DAO: now is a monotonic clock the test
 * advances by assignment, and the wall clock is a fixed epoch value plus now, so both move
 * together. A shared SavedStateHandle lets a second view model stand for the app restored after
 * process death.
 */
package com.renvavex.app.ui.pomodoro

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renvavex.app.MainActivity
import com.renvavex.app.R
import com.renvavex.app.app
import com.renvavex.app.hasText
import com.renvavex.app.data.FocusSessionDao
import com.renvavex.app.data.FocusSessionEntity
import com.renvavex.app.data.FocusSessionRepository
import com.renvavex.app.data.TaskEntity
import com.renvavex.app.waitForText
import java.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 13 and 14 through MainActivity, and the timer's rules. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h900dp")
class PomodoroStatsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * idleFor advances the main looper's clock and runs the tasks that fall due; waitForIdle then
     * lets Compose apply the new state.
     */
    private fun idleFor(duration: Duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration)
        rule.waitForIdle()
    }

    @Test
    fun aFinishedFocusBlockIsRecordedAndShownInStats() {
        rule.waitForText("今日到期")
        rule.onAllNodesWithText("番茄钟").onFirst().performClick()
        rule.waitForText("25:00")
        rule.onNodeWithText("开始").performClick()
        idleFor(Duration.ofMinutes(1))
        rule.onNodeWithText("暂停").performClick()
        val paused = timerText()
        // After one minute the display is expected between 23:5x and 24:00, allowing for where the
        // tick lands.
        assertTrue(paused, paused.startsWith("23:5") || paused == "24:00")
        idleFor(Duration.ofMinutes(3))
        // Three paused minutes must not change the display.
        assertEquals(paused, timerText())
        rule.onNodeWithText("开始").performClick()
        // With about 24 minutes left, 24 more minutes end the focus block and switch to the break.
        idleFor(Duration.ofMinutes(24))
        rule.waitForText("专注完成，休息一下吧！")
        rule.waitForText("05:00")
        rule.onNodeWithText("休息").assertExists()
        rule.onNodeWithText("统计").performClick()
        rule.waitForText("累计专注次数")
        // One finished 25-minute block gives this total on the stats screen.
        rule.waitForText("25 分钟")
        assertEquals(1, runBlocking { app().focusSessionRepository.sessions.first() }.size)
    }

    /**
     * Several nodes contain a colon, so only a node whose whole text is two digits, a colon and
     * two digits counts as the timer.
     */
    private fun timerText(): String = rule.onAllNodes(androidx.compose.ui.test.hasText(":", substring = true))
        .fetchSemanticsNodes().map { it.config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text }
        .first { Regex("\\d\\d:\\d\\d").matches(it) }

    @Test
    fun resetDuringABreakRestoresFiveMinutes() {
        rule.waitForText("今日到期")
        rule.onAllNodesWithText("番茄钟").onFirst().performClick()
        rule.onNodeWithText("开始").performClick()
        // 26 minutes passes the 25-minute focus block, so the timer is in the break when this
        // returns.
        idleFor(Duration.ofMinutes(26))
        rule.waitForText("05:00")
        rule.onNodeWithText("开始").performClick()
        idleFor(Duration.ofMinutes(2))
        // Two minutes into the five-minute break the display still starts with 0 but is no longer
        // 05:00.
        assertTrue(timerText().startsWith("0"))
        assertFalse(rule.hasText("05:00"))
        rule.onNodeWithText("重置").performClick()
        // Reset during a break returns to the break length, not to the focus length.
        rule.waitForText("05:00")
    }

    @Test
    fun statsCountTasksCompletedToday() {
        runBlocking {
            app().taskRepository.add(
                TaskEntity(title = "Done", subject = "", dueDate = 0, isCompleted = true, completedAt = System.currentTimeMillis()),
            )
        }
        rule.waitForText("今日到期")
        rule.onNodeWithText("统计").performClick()
        rule.waitForText("今日完成任务")
        rule.waitForText("还没有专注记录")
        // An exact-text match: two nodes must show just 1 on the stats screen with one task
        // completed today.
        assertEquals(2, rule.onAllNodes(androidx.compose.ui.test.hasText("1")).fetchSemanticsNodes().size)
    }

    private class FakeSessions : FocusSessionDao {
        /**
         * observeAll returns this flow; insert appends and returns the new count as the id.
         */
        val rows = MutableStateFlow<List<FocusSessionEntity>>(emptyList())
        override fun observeAll() = rows
        override suspend fun insert(session: FocusSessionEntity): Long {
            rows.value = rows.value + session
            return rows.value.size.toLong()
        }
    }

    /**
     * A var, so tests move the view model's clock forward by adding to it.
     */
    private var now = 1_000_000L
    private val wall = 1_700_000_000_000L

    private fun viewModel(saved: SavedStateHandle, dao: FakeSessions) =
        PomodoroViewModel(saved, FocusSessionRepository(dao), now = { now }, wallClock = { wall + now })

    @Test
    fun pauseKeepsTheRemainingTimeAcrossTheWait() {
        val vm = viewModel(SavedStateHandle(), FakeSessions())
        vm.toggleRunning()
        now += 60_000
        vm.toggleRunning()
        // 60 s of running before the pause leave 25 minutes minus 60 000 ms.
        assertEquals(FOCUS_DURATION_MILLIS - 60_000, vm.state.value.remainingMillis)
        now += 600_000
        vm.toggleRunning()
        now += 1_000
        idleFor(Duration.ofMillis(300))
        // The ten paused minutes are not counted, so after one more running second the remaining
        // time is 25 minutes minus 61 000 ms; idleFor lets the ticker read the clock.
        assertEquals(FOCUS_DURATION_MILLIS - 61_000, vm.state.value.remainingMillis)
    }

    @Test
    fun aFinishedBlockIsRecordedOnceEvenAfterRestore() {
        val saved = SavedStateHandle()
        val dao = FakeSessions()
        val vm = viewModel(saved, dao)
        vm.toggleRunning()
        now += FOCUS_DURATION_MILLIS
        // Idling lets the ticker see the block has ended and switch to the break.
        idleFor(Duration.ofMillis(300))
        assertEquals(PomodoroMode.BREAK, vm.state.value.mode)
        assertEquals(R.string.pomodoro_focus_complete, runBlocking { withTimeout(5_000) { vm.messages.first() } })
        // Process death after the record began but before the break was saved: not recorded twice.
        saved[KEY_RUNNING] = true
        saved[KEY_MODE] = PomodoroMode.FOCUS.name
        saved[KEY_FOCUS_STARTED_AT] = wall + 1_000_000L
        viewModel(saved, dao)
        idleFor(Duration.ofMillis(300))
        // The restored view model must find that start already stored and add no second session.
        assertEquals(listOf(wall + 1_000_000L), dao.rows.value.map { it.startedAt })
        // 1500 seconds is the 25-minute focus block.
        assertEquals(1_500, dao.rows.value.single().durationSeconds)
    }

    @Test
    fun restoringAnOverdueRunningBlockFinishesIt() {
        // A running focus block whose end time is 5 s in the past, as if the process died before
        // it finished.
        val saved = SavedStateHandle(mapOf(KEY_MODE to "FOCUS", KEY_RUNNING to true, KEY_END_AT to now - 5_000))
        val dao = FakeSessions()
        val vm = viewModel(saved, dao)
        idleFor(Duration.ofMillis(10))
        assertEquals(PomodoroMode.BREAK, vm.state.value.mode)
        assertFalse(vm.state.value.isRunning)
        // Creating the view model finishes the overdue block at once: it is now in a stopped
        // break, with one session recorded.
        assertEquals(1, dao.rows.value.size)
    }
}
