/*
 * Drives the task features through MainActivity: adding from home, blank-title validation, the
 * date picker, editing, a task deleted while its editor is open, completion across filters, due
 * and overdue labels, delete confirmation and the home progress figure. Rows are seeded and read
 * back through app().taskRepository with runBlocking, so the UI is checked against what is really
 * stored, and waitUntil polls stored() where a save lands asynchronously. The last test builds
 * TaskViewModel over a DAO whose every write throws, and checks that collectTaskMessages turns
 * each failure into its snackbar text.
 */
package com.renvavex.app.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renvavex.app.MainActivity
import com.renvavex.app.app
import com.renvavex.app.data.TaskDao
import com.renvavex.app.data.TaskEntity
import com.renvavex.app.data.TaskRepository
import com.renvavex.app.hasText
import com.renvavex.app.waitForText
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import android.os.Looper
import androidx.compose.material3.SnackbarHostState
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Jobs 2–7 through MainActivity, and the task rules they rest on. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h900dp")
class TaskJobsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Read once per test instance; JUnit creates a fresh instance for each test.
     */
    private val today = LocalDate.now()

    /**
     * The due date is stored as the UTC midnight millis of the LocalDate, which toLocalDateUtc
     * reads back.
     */
    private fun insert(title: String, due: LocalDate, completed: Boolean = false) = runBlocking {
        app().taskRepository.add(
            TaskEntity(title = title, subject = "", dueDate = due.toUtcMillis(), isCompleted = completed),
        )
    }

    /**
     * first() returns the flow's current list without waiting for later changes.
     */
    private fun stored(): List<TaskEntity> = runBlocking { app().taskRepository.tasks.first() }

    private fun openTab(label: String) {
        rule.onNodeWithText(label).performClick()
        rule.waitForIdle()
    }

    @Test
    fun addTaskFromHomeShowsItDueTodayAndInTheList() {
        rule.waitForText("今日到期")
        rule.onNodeWithText("添加任务").performClick()
        rule.onNodeWithText("标题").performTextInput("Read chapter 3")
        rule.onNodeWithText("科目").performTextInput("History")
        rule.onNodeWithText("保存").performClick()
        // The save is asynchronous, so the test waits for a stored row before looking for the
        // due-today label.
        rule.waitUntil(10_000) { stored().isNotEmpty() }
        rule.waitForText("今天到期")
        rule.onNodeWithText("今天到期").assertIsDisplayed()
        // Substring match, because the subject is shown inside a longer line of text.
        assertTrue(rule.hasText("History", substring = true))
        openTab("任务")
        rule.waitForText("Read chapter 3")
        assertEquals(listOf("Read chapter 3"), stored().map { it.title })
    }

    @Test
    fun blankTitleShowsTheErrorAndSavesNothing() {
        rule.waitForText("今日到期")
        rule.onNodeWithText("添加任务").performClick()
        rule.onNodeWithText("标题").performTextInput("   ")
        rule.onNodeWithText("保存").performClick()
        rule.waitForText("请输入标题")
        assertTrue(stored().isEmpty())
    }

    @Test
    fun dueDateComesFromThePicker() {
        // Tomorrow before the 28th, otherwise yesterday, so the target stays in the month the
        // picker opens on; on a 30th, tomorrow could fall in the next month and not be on screen.
        val target = if (today.dayOfMonth < 28) today.plusDays(1) else today.minusDays(1)
        rule.waitForText("今日到期")
        rule.onNodeWithText("添加任务").performClick()
        rule.onNodeWithText("标题").performTextInput("Lab report")
        rule.onNodeWithContentDescription("选择日期").performClick()
        // Day cells carry the full date as their text, e.g. "Thursday, December 17, 2026".
        val day = target.format(java.time.format.DateTimeFormatter.ofPattern("MMMM d, yyyy", java.util.Locale.getDefault()))
        // Substring match, because the cell's text also carries the weekday before the date.
        rule.onNodeWithText(day, substring = true).performClick()
        rule.onNodeWithText("确定").performClick()
        // The chosen date shows in the form, formatted the same way the app formats it, before
        // anything is saved.
        rule.waitForText(formatMediumDate(target))
        rule.onNodeWithText("保存").performClick()
        rule.waitUntil(10_000) { stored().isNotEmpty() }
        // Round-trips through the UTC millis, so the stored date must be the picked calendar day.
        assertEquals(target, stored().single().dueDate.toLocalDateUtc())
    }

    @Test
    fun editingATaskSavesTheNewTitle() {
        insert("Lab report", today.plusDays(3))
        rule.waitForText("今日到期")
        openTab("任务")
        rule.waitForText("Lab report")
        rule.onNodeWithText("Lab report").performClick()
        rule.waitForText("编辑任务")
        // The field is found by its current text to clear it, then by its label once it is empty.
        rule.onNodeWithText("Lab report").performTextClearance()
        rule.onNodeWithText("标题").performTextInput("Lab report v2")
        rule.onNodeWithText("保存").performClick()
        // The typed title shows in the field at once, so wait for the stored row instead.
        rule.waitUntil(10_000) { stored().map { it.title } == listOf("Lab report v2") }
        rule.waitForText("我的任务")
        rule.waitForText("Lab report v2")
    }

    @Test
    fun anIdNoLongerInTheListShowsNotFound() {
        // Due today, so it shows on home and can be opened from there without switching tabs.
        insert("Gone soon", today)
        rule.waitForText("Gone soon")
        rule.onNodeWithText("Gone soon").performClick()
        rule.waitForText("编辑任务")
        // Deletes the row underneath the open editor, which must notice that its id has vanished
        // from the list.
        runBlocking { app().taskRepository.delete(stored().single()) }
        rule.waitForText("找不到这个任务，它可能已被删除。")
    }

    @Test
    fun tickingMovesATaskBetweenFiltersAndStampsCompletion() {
        insert("Read chapter 3", today)
        rule.waitForText("Read chapter 3")
        openTab("任务")
        rule.waitForText("Read chapter 3")
        openTab("已完成")
        rule.waitForText("这个筛选下没有任务。")
        openTab("全部")
        // With a single task, the first toggleable node is that task's checkbox.
        tickFirstCheckbox()
        rule.waitUntil(10_000) { stored().single().isCompleted }
        // Completing stamps completedAt, and unticking below clears it to null.
        assertNotNull(stored().single().completedAt)
        openTab("已完成")
        rule.waitForText("Read chapter 3")
        openTab("未完成")
        rule.waitForText("这个筛选下没有任务。")
        openTab("全部")
        tickFirstCheckbox()
        rule.waitUntil(10_000) { !stored().single().isCompleted }
        assertNull(stored().single().completedAt)
    }

    private fun tickFirstCheckbox() {
        rule.onAllNodes(androidx.compose.ui.test.isToggleable()).onFirst().performClick()
    }

    @Test
    fun dueTodayAndOverdueLabelsOnlyForOpenTasks() {
        insert("Due today", today)
        insert("Late", today.minusDays(1))
        insert("Late but done", today.minusDays(1), completed = true)
        insert("Later", today.plusDays(1))
        rule.waitForText("今日到期")
        openTab("任务")
        rule.waitForText("Later")
        // Only the open task due today gets the due-today label and only the open past-due task
        // gets the overdue one; the completed late task and the future task get neither.
        assertEquals(1, rule.onAllNodesWithText("今天到期").fetchSemanticsNodes().size)
        assertEquals(1, rule.onAllNodesWithText("已逾期").fetchSemanticsNodes().size)
    }

    @Test
    fun deletingAsksForConfirmationFirst() {
        insert("Lab report", today.plusDays(3))
        rule.waitForText("今日到期")
        openTab("任务")
        rule.waitForText("Lab report")
        rule.onNodeWithContentDescription("删除任务").performClick()
        rule.onNodeWithText("取消").performClick()
        // Cancel closes the dialog and the row is still stored.
        assertEquals(1, stored().size)
        rule.onNodeWithContentDescription("删除任务").performClick()
        rule.waitForText("确定要删除“Lab report”吗？")
        rule.onNodeWithText("删除").performClick()
        rule.waitUntil(10_000) { stored().isEmpty() }
        rule.waitForText("还没有任务")
    }

    @Test
    fun homeCountsFollowCompletion() {
        insert("One", today, completed = true)
        insert("Two", today)
        insert("Three", today.plusDays(2))
        // One of three tasks is complete, which shows as 33%.
        rule.waitForText("完成进度 33%")
        // The task due in two days counts toward progress but is not listed on home.
        assertFalse(rule.hasText("Three"))
    }

    @Test
    fun failedSaveAndDeleteShowTheirMessageInTheSnackbar() = runBlocking {
        // Every write throws IllegalStateException through error(), while observeAll gives an
        // empty list so the view model can start.
        val failing = object : TaskDao {
            override fun observeAll() = flowOf(emptyList<TaskEntity>())
            override suspend fun insert(task: TaskEntity): Long = error("disk full")
            override suspend fun update(task: TaskEntity) = error("disk full")
            override suspend fun delete(task: TaskEntity) = error("disk full")
        }
        val viewModel = TaskViewModel(TaskRepository(failing))
        val host = SnackbarHostState()
        // Launched in runBlocking's scope on the test thread, so the collector runs only when the
        // test suspends or yields.
        val collector = launch { collectTaskMessages(viewModel, host, app()) }
        // save reports failure by returning false as well as by sending a message.
        assertFalse(viewModel.save(TaskEntity(title = "x", subject = "", dueDate = 0)))
        awaitSnackbar(host, "保存失败，请重试")
        // The first snackbar is dismissed so the delete message can take its place.
        host.currentSnackbarData!!.dismiss()
        viewModel.delete(TaskEntity(id = 3, title = "x", subject = "", dueDate = 0))
        // Idles the main looper so the delete work posted to it runs and fails.
        shadowOf(Looper.getMainLooper()).idle()
        awaitSnackbar(host, "删除失败，请重试")
        // runBlocking waits for its child coroutines, so the collector must be cancelled for the
        // test to end.
        collector.cancel()
    }

    /**
     * Each pass idles the main looper and yields to the collector, until the host shows the
     * expected text; withTimeout fails the test after five seconds instead of looping for ever.
     */
    private suspend fun awaitSnackbar(host: SnackbarHostState, message: String) = withTimeout(5_000) {
        while (host.currentSnackbarData?.visuals?.message != message) {
            shadowOf(Looper.getMainLooper()).idle()
            yield()
        }
    }
}
