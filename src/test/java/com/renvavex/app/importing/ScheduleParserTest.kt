/*
 * Tests the timetable parser on synthetic OCR boxes, then resolveDraft against saved courses and
 * earlier drafts of the same import, the willImport rule, and CourseImportViewModel's failure
 * paths over an in-memory DAO. The at helper gives each line a box 20 px per character wide and 20
 * px high, so "D214" at (300, 195) spans x 260–340 and y 185–205. The parsed, draft and entity
 * builders fill in defaults (weeks 1–16, every week) so each test states only the fields it
 * checks. The view model tests swap Dispatchers.Main for an unconfined test dispatcher before each
 * test and restore it after, so work the view model starts on Main runs at once on the calling
 * thread.
 */
package com.renvavex.app.importing

import com.renvavex.app.R
import com.renvavex.app.data.CourseDao
import com.renvavex.app.data.CourseEntity
import com.renvavex.app.data.CourseRepository
import com.renvavex.app.data.WeekType
import com.renvavex.app.ocr.OcrTextLine
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Job 12's rules: ScheduleParser, resolveDraft / willImport, and CourseImportViewModel's failures. */
@OptIn(ExperimentalCoroutinesApi::class)
class ScheduleParserTest {
    /** A 20 px high OCR line centred on (x, y). */
    private fun at(text: String, x: Int, y: Int) =
        OcrTextLine(text, x - 10f * text.length, y - 10f, x + 10f * text.length, y + 10f)

    private fun parsed(
        name: String, day: Int?, start: Int?, end: Int?, room: String = "", teacher: String = "",
        weekStart: Int = 1, weekEnd: Int = 16, type: WeekType = WeekType.ALL, weeks: List<Int> = emptyList(),
        unconfirmed: Set<CourseField> = emptySet(),
    ) = ParsedCourse(name, day, start, end, room, teacher, weekStart, weekEnd, type, weeks, "", unconfirmed)

    private fun draft(name: String, day: Int?, start: Int, end: Int, room: String = "", type: WeekType = WeekType.ALL) =
        CourseDraft(1, name, day, start, end, room, "", 1, 16, type, emptyList(), "")

    /**
     * The week type is stored on the entity by its enum name.
     */
    private fun entity(name: String, day: Int, start: Int, end: Int, room: String = "", type: WeekType = WeekType.ALL) =
        CourseEntity(name = name, dayOfWeek = day, startPeriod = start, endPeriod = end, room = room, weekType = type.name)

    @Test
    fun readsEachCellUnderItsWeekdayAndPeriods() {
        // Weekday headers sit on row y 50 at x 300, 500 and 700; period labels sit at x 80 on rows
        // y 150, 250, 350 and 450.
        val lines = listOf(
            at("星期一", 300, 50), at("星期二", 500, 50), at("星期三", 700, 50),
            at("第1節", 80, 150), at("第2節", 80, 250), at("第3節", 80, 350), at("第4節", 80, 450),
            at("高等數學", 300, 165), at("D214", 300, 195), at("1-16週", 300, 235),
            at("線性代數", 300, 380), at("單週", 300, 420),
            at("大學英語", 500, 165), at("王老師", 500, 195),
            at("程序設計", 700, 365), at("實驗室301", 700, 395), at("1、3、5週", 700, 425),
        )
        // The fixed seed shuffles the lines the same way each run, so the test shows the parser
        // does not depend on input order while staying repeatable.
        val result = ScheduleParser().parse(lines.shuffled(java.util.Random(7)))
        // Courses are expected in weekday-then-period order despite the shuffle. The cell spanning
        // y 165–235 is expected to cover periods 1–2, and the English cell spanning y 165–195 only
        // period 1, with its teacher given as 王 and its weeks unconfirmed because it has no week
        // text. The listed weeks 1、3、5 give weekEnd 5, and 單週 gives ODD.
        assertEquals(
            listOf(
                parsed("高等數學", 1, 1, 2, room = "D214"),
                parsed("線性代數", 1, 3, 4, type = WeekType.ODD),
                parsed("大學英語", 2, 1, 1, teacher = "王", unconfirmed = setOf(CourseField.WEEKS)),
                parsed("程序設計", 3, 3, 4, room = "實驗室301", weekEnd = 5, weeks = listOf(1, 3, 5)),
            ),
            result.courses,
        )
        assertEquals(emptySet<ParseWarning>(), result.warnings)
    }

    @Test
    fun timeLabelsAreNumberedFromTheTop() {
        // The time labels are given out of order; sorted from the top, 08:10 is period 1 and 10:10
        // is period 3, so the course at y 355 is expected in period 3 only.
        val lines = listOf(
            at("星期二", 300, 50), at("10:10", 80, 350), at("08:10", 80, 150), at("09:10", 80, 250), at("體育", 300, 355),
        )
        val result = ScheduleParser().parse(lines)
        assertEquals(listOf(parsed("體育", 2, 3, 3, unconfirmed = setOf(CourseField.WEEKS))), result.courses)
        assertEquals(emptySet<ParseWarning>(), result.warnings)
    }

    @Test
    fun simplifiedPeriodLabelsAndAnOddMarkerAfterTheRange() {
        // Simplified period labels and 单周 after the range 1-18 are expected to read as weeks 1–18,
        // odd weeks only.
        val lines = listOf(
            at("星期一", 300, 50), at("第1节", 80, 150), at("第2节", 80, 250), at("高等数学", 300, 165), at("1-18单周", 300, 195),
        )
        assertEquals(listOf(parsed("高等数学", 1, 1, 1, weekEnd = 18, type = WeekType.ODD)), ScheduleParser().parse(lines).courses)
    }

    @Test
    fun withoutWeekdayHeadersNamesBecomeUnplacedDrafts() {
        // With neither headers nor labels, both warnings are raised and the name still becomes a
        // course, with day and periods null and marked unconfirmed.
        val result = ScheduleParser().parse(listOf(at("高等數學", 300, 165), at("D214", 300, 195)))
        assertEquals(setOf(ParseWarning.NO_WEEKDAY_HEADERS, ParseWarning.NO_PERIOD_LABELS), result.warnings)
        val course = result.courses.single()
        assertEquals(parsed("高等數學", null, null, null, unconfirmed = setOf(CourseField.DAY, CourseField.PERIOD, CourseField.WEEKS)), course)
    }

    @Test
    fun emptyInputIsEmptyText() {
        // No lines give no courses and only the empty-text warning.
        assertEquals(ParseResult(emptyList(), setOf(ParseWarning.EMPTY_TEXT)), ScheduleParser().parse(emptyList()))
    }

    @Test
    fun exactCopyIsDuplicateAndAnotherCourseInTheSlotIsConflict() {
        val saved = listOf(entity("高等數學", 1, 1, 2, room = "D214"))
        // An identical saved row is a duplicate, while a different course overlapping Monday
        // period 2 is a conflict.
        assertEquals(DraftResolution.DUPLICATE, resolveDraft(draft("高等數學", 1, 1, 2, room = "D214"), saved, emptyList()).resolution)
        assertEquals(DraftResolution.CONFLICT, resolveDraft(draft("體育", 1, 2, 3), saved, emptyList()).resolution)
    }

    @Test
    fun oddAndEvenWeeksShareASlot() {
        val saved = listOf(entity("高等數學", 1, 1, 2, type = WeekType.ODD))
        // An even-week course in the same slot as a saved odd-week one is expected not to clash.
        assertEquals(DraftResolution.NEW, resolveDraft(draft("體育", 1, 1, 2, type = WeekType.EVEN), saved, emptyList()).resolution)
    }

    @Test
    fun draftsOfOneImportClash() {
        val earlier = draft("高等數學", 1, 1, 2).toEntity()
        // The third argument holds earlier drafts of the same import, as entities; the new draft's
        // period 2 falls inside the earlier one's periods 1–2.
        assertEquals(DraftResolution.CONFLICT, resolveDraft(draft("體育", 1, 2, 2), emptyList(), listOf(earlier)).resolution)
    }

    @Test
    fun onlySelectedCompleteNewOrKeptConflictsImport() {
        // A draft imports only when it is selected, has a day, and is either new or a conflict the
        // user chose to keep.
        val new = draft("體育", 1, 1, 2)
        assertTrue(new.willImport)
        assertEquals(false, new.copy(resolution = DraftResolution.DUPLICATE).willImport)
        assertEquals(false, new.copy(resolution = DraftResolution.CONFLICT).willImport)
        assertEquals(true, new.copy(resolution = DraftResolution.CONFLICT, keepOnConflict = true).willImport)
        assertEquals(false, new.copy(selected = false).willImport)
        assertEquals(false, new.copy(dayOfWeek = null).willImport)
    }

    /** A CourseDao over a list; insertAll fails while [failing]. */
    private class FakeCourseDao : CourseDao {
        /**
         * observeAll returns this flow, so the repository sees every insert, update and delete at
         * once.
         */
        val rows = MutableStateFlow<List<CourseEntity>>(emptyList())
        var failing = false

        override fun observeAll() = rows
        override suspend fun insert(course: CourseEntity): Long {
            // Ids follow the row count, so the first insert gets 1 and the second 2.
            val id = rows.value.size + 1L
            rows.value += course.copy(id = id)
            return id
        }
        override suspend fun insertAll(courses: List<CourseEntity>) {
            // The throw comes before any insert, so a failing insertAll leaves rows unchanged,
            // which failedSaveKeepsTheReviewAndSaysSo relies on.
            if (failing) throw IOException("disk full")
            courses.forEach { insert(it) }
        }
        override suspend fun update(course: CourseEntity) {
            rows.value = rows.value.map { if (it.id == course.id) course else it }
        }
        override suspend fun delete(course: CourseEntity) {
            rows.value = rows.value.filter { it.id != course.id }
        }
    }

    @Before
    fun mainDispatcher() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun resetMainDispatcher() = Dispatchers.resetMain()

    @Test
    fun failuresShowTheirMessage() {
        // Each call below replaces the previous state, so one view model covers all four failures
        // in turn.
        val viewModel = CourseImportViewModel(CourseRepository(FakeCourseDao()))
        viewModel.onLinesRecognized(emptyList())
        assertEquals(CourseImportUiState.Failed(R.string.import_empty_text), viewModel.state.value)
        // A header with one room-like line and no course name is expected to fail with the
        // no-content message rather than the empty-text one.
        viewModel.onLinesRecognized(listOf(at("星期一", 300, 50), at("D214", 300, 195)))
        assertEquals(CourseImportUiState.Failed(R.string.import_no_content), viewModel.state.value)
        viewModel.onImageInvalid()
        assertEquals(CourseImportUiState.Failed(R.string.import_image_invalid), viewModel.state.value)
        viewModel.onRecognitionFailed()
        assertEquals(CourseImportUiState.Failed(R.string.import_ocr_failed), viewModel.state.value)
    }

    @Test
    fun failedSaveKeepsTheReviewAndSaysSo() {
        val dao = FakeCourseDao().apply { failing = true }
        val viewModel = CourseImportViewModel(CourseRepository(dao))
        // A Monday header, two period labels and one name at period 1's row give a Ready state
        // with one importable course.
        viewModel.onLinesRecognized(listOf(at("星期一", 300, 50), at("第1節", 80, 150), at("第2節", 80, 250), at("體育", 300, 150)))
        val ready = viewModel.state.value as CourseImportUiState.Ready
        viewModel.importSelected()
        // withTimeout makes a missing event fail the test after one second instead of hanging it.
        assertEquals(CourseImportEvent.Message(R.string.error_save_failed), runBlocking { withTimeout(1_000) { viewModel.events.first() } })
        // assertSame checks the very same Ready object is kept, so the review survives a failed
        // save untouched.
        assertSame(ready, viewModel.state.value)
        assertEquals(emptyList<CourseEntity>(), dao.rows.value)
    }
}
