/*
 * Drives the schedule tab of MainActivity through the Compose test rule, then checks both the
 * rendered text and the rows the course repository holds. Each UI test starts on the home screen,
 * so openSchedule must run first. The form helpers type into fields, save, and wait for the form
 * to close. Tests that need existing courses add them through app().courseRepository before
 * opening the tab. The last two tests call parseWeeksInput, toFormValues and toEntity directly,
 * with no UI.
 */
package com.renvavex.app.ui.schedule

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renvavex.app.MainActivity
import com.renvavex.app.app
import com.renvavex.app.data.CourseEntity
import com.renvavex.app.data.WeekType
import com.renvavex.app.hasText
import com.renvavex.app.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Jobs 8–11 through MainActivity, and the form's rules. No size qualifier: with one, Robolectric never idles while a dialog holds a text field (robolectric#8460). */
@RunWith(AndroidJUnit4::class)
class ScheduleJobsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Blocks for the first emission of the courses flow, giving a snapshot of what is stored at
     * that moment.
     */
    private fun stored(): List<CourseEntity> = runBlocking { app().courseRepository.courses.first() }

    private fun openSchedule() {
        // The home text shows the activity has finished launching; tapping the tab earlier could
        // find no node.
        rule.waitForText("今日到期")
        rule.onNodeWithText("课表").performClick()
        rule.waitForText("导入课表")
    }

    /**
     * Finds the field by any node showing this text, so a label or a field's current content both
     * work. Scrolling first reaches fields below the fold of the form, and replacing rather than
     * appending means repeated calls overwrite the value.
     */
    private fun field(label: String, text: String) {
        rule.onNodeWithText(label).performScrollTo().performTextReplacement(text)
    }

    private fun save() {
        rule.onNodeWithText("保存").performClick()
        rule.waitForIdle()
    }

    /**
     * Waits until the form's name label is gone, so the next "添加课程" click opens a fresh form
     * instead of hitting the old one.
     */
    private fun saveAndClose() {
        save()
        rule.waitUntil(10_000) { !rule.hasText("课程名称") }
    }

    @Test
    fun emptyScheduleShowsTheHintAndTheImportButton() {
        openSchedule()
        rule.waitForText("点按右下角的 + 添加课程，或从图片导入课表。")
    }

    @Test
    fun addCoursesShowsThemUnderTheirWeekday() {
        openSchedule()
        rule.onNodeWithContentDescription("添加课程").performClick()
        field("课程名称", "Linear Algebra")
        field("教室", "D214")
        // Picks the odd-week type, which is later read back from storage as WeekType.ODD.name.
        rule.onNodeWithText("单周").performScrollTo().performClick()
        saveAndClose()
        rule.onNodeWithContentDescription("添加课程").performClick()
        field("课程名称", "Physics Lab")
        // Choosing "周三" must store dayOfWeek 3, as the assertion below checks.
        rule.onNodeWithText("周三").performClick()
        field("开始节次", "3")
        field("结束节次", "4")
        field("不规则周次", "2,4,6")
        saveAndClose()
        rule.waitForText("星期一")
        rule.waitForText("星期三")
        // The first course kept the default range of weeks 1–16 with the odd-week suffix; the
        // second shows its irregular list instead of a range.
        rule.waitForText("第 1–16 周（单周）")
        rule.waitForText("第 2、4、6 周")
        // The untouched course keeps the default periods 1–2, and its room appears after them.
        rule.waitForText("第 1–2 节 · D214")
        val lab = stored().single { it.name == "Physics Lab" }
        // The mixed Int and String values compare as one list: Wednesday as 3, periods 3–4, and
        // the weeks text stored as typed.
        assertEquals(listOf(3, 3, 4, "2,4,6"), listOf(lab.dayOfWeek, lab.startPeriod, lab.endPeriod, lab.weeks))
        assertEquals(WeekType.ODD.name, stored().single { it.name == "Linear Algebra" }.weekType)
    }

    @Test
    fun formRefusesBlankNameReversedPeriodsAndUnreadableWeeks() {
        openSchedule()
        rule.onNodeWithContentDescription("添加课程").performClick()
        // Saving the empty form reports the missing name. Each later step clears the previous
        // fault, so the next error can appear.
        save()
        rule.waitForText("请输入课程名称")
        field("课程名称", "Physics Lab")
        field("开始节次", "4")
        field("结束节次", "2")
        save()
        rule.waitForText("开始节次不能晚于结束节次")
        field("结束节次", "4")
        field("不规则周次", "a,b")
        save()
        rule.waitForText("无法识别周次，请用逗号分隔的数字")
        // None of the rejected saves reached the repository.
        assertTrue(stored().isEmpty())
    }

    @Test
    fun editingACourseKeepsItsIdAndChangesTheRoom() {
        // The course is seeded before the screen opens. Its id is read back because the repository
        // assigns it.
        val id = runBlocking {
            app().courseRepository.add(CourseEntity(name = "Linear Algebra", dayOfWeek = 1, startPeriod = 1, endPeriod = 2, room = "D214"))
            stored().single().id
        }
        openSchedule()
        rule.waitForText("Linear Algebra")
        rule.onNodeWithText("Linear Algebra").performClick()
        rule.waitForText("编辑课程")
        // The room field is found by its current content "D214", not by its label.
        field("D214", "A105")
        save()
        rule.waitForText("第 1–2 节 · A105")
        // Exactly one row remains, with the same id and the new room, so saving an edit updates
        // the course rather than inserting a new one.
        assertEquals(listOf(id to "A105"), stored().map { it.id to it.room })
    }

    @Test
    fun deletingACourseAsksFirst() {
        runBlocking {
            app().courseRepository.add(CourseEntity(name = "Physics Lab", dayOfWeek = 3, startPeriod = 3, endPeriod = 4))
        }
        openSchedule()
        rule.waitForText("Physics Lab")
        // Several nodes may carry the "删除" description; the last one is clicked.
        rule.onAllNodesWithContentDescription("删除").onLast().performClick()
        rule.waitForText("确定要删除“Physics Lab”吗？")
        // Once the confirmation shows, its confirm button is the last node with the text "删除".
        rule.onAllNodesWithText("删除").onLast().performClick()
        // Waits on the repository rather than the screen, because the delete finishes
        // asynchronously.
        rule.waitUntil(10_000) { stored().isEmpty() }
    }

    @Test
    fun weeksInputAcceptsCommaFormsAndRefusesTheRest() {
        // ASCII commas, full-width commas and "、" are all accepted, and spaces are trimmed. The
        // result comes back sorted, so "5, 1，3" gives 1, 3, 5. Blank input gives an empty list,
        // while any non-number, empty item or week 0 gives null.
        assertEquals(listOf(1, 3, 5), parseWeeksInput("5, 1，3"))
        assertEquals(listOf(1, 3, 5), parseWeeksInput("1、3、5"))
        assertEquals(emptyList<Int>(), parseWeeksInput("  "))
        assertNull(parseWeeksInput("a,b"))
        assertNull(parseWeeksInput("1,,x"))
        assertNull(parseWeeksInput("0,2"))
    }

    @Test
    fun formValuesRoundTripThroughTheEntity() {
        val entity = CourseEntity(
            id = 7, name = "Physics Lab", dayOfWeek = 3, startPeriod = 3, endPeriod = 4,
            weekType = WeekType.EVEN.name, weeks = "2,4,6",
        )
        val values = entity.toFormValues()
        assertEquals(WeekType.EVEN, values.weekType)
        // toEntity trims the name back to "Physics Lab" and takes id 7 from the given entity, so
        // the result equals the original.
        assertEquals(entity, values.copy(name = " Physics Lab ").toEntity(entity, 0))
        // With no existing entity, the new entity gets id 0.
        assertEquals(0L, values.toEntity(null, 0).id)
    }
}
