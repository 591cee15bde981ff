/*
 * Drives the timetable image import end to end through MainActivity: courses are seeded through
 * the app's repository, the import screen is opened from the timetable tab, and the picker
 * launched by that tap is answered with a file URI to a PNG the test draws itself. Recognition
 * then runs on that image and the review list, its selection and edit controls, the summary dialog
 * and the stored rows are checked in turn. openImport must come before pick, because pick answers
 * whichever activity the last tap started. The second test feeds a text file and then a blank
 * image and checks each failure message.
 */
package com.renvavex.app.importing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renvavex.app.MainActivity
import com.renvavex.app.app
import com.renvavex.app.data.CourseEntity
import com.renvavex.app.waitForText
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Job 12 through MainActivity: a drawn timetable PNG, the real decoder and tesseract. Height only in
 * the qualifier: a width makes Robolectric never idle while a dialog holds a text field
 * (robolectric#8460).
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h900dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CourseImportTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Waits for home to load, switches to the timetable tab and idles so that tab is composed
     * before its import button is looked up.
     */
    private fun openImport() {
        rule.waitForText("今日到期")
        rule.onNodeWithText("课表").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("导入课表").performClick()
        rule.onNodeWithText("选择课表图片").performClick()
    }

    /** Answers the photo picker that the last tap opened. */
    private fun pick(file: File) {
        val shadow = shadowOf(rule.activity)
        // Takes the intent the picker tap started for a result; receiveResult then delivers a
        // result to the activity as if a picker had returned the file.
        val started = shadow.nextStartedActivityForResult
        shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** A white 900x700 PNG with each text centred on its (x, y), 24 px, no grid lines. */
    private fun png(vararg items: Triple<String, Int, Int>): File {
        val bitmap = Bitmap.createBitmap(900, 700, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 24f
            color = Color.BLACK
            textAlign = Paint.Align.CENTER
        }
        // drawText places the baseline at its y, so subtracting half of (ascent + descent) moves
        // the glyphs' vertical middle onto y; if ascent were −22 and descent 6, the baseline would
        // go to y + 8.
        items.forEach { (text, x, y) -> canvas.drawText(text, x.toFloat(), y - (paint.ascent() + paint.descent()) / 2, paint) }
        val file = File.createTempFile("timetable", ".png", rule.activity.cacheDir)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    @Test
    fun importsReviewedCoursesFromATimetableImage() {
        runBlocking {
            // Matches the Monday cell of the image exactly (name, periods 1–2, room, weeks 1–16),
            // so review marks that cell as already existing.
            app().courseRepository.add(
                CourseEntity(name = "高等數學", dayOfWeek = 1, startPeriod = 1, endPeriod = 2, room = "D214", weekStart = 1, weekEnd = 16),
            )
            // Occupies Wednesday periods 3–4, the slot the drawn 程序設計 cell is expected to land in,
            // which produces the conflict checked below.
            app().courseRepository.add(CourseEntity(name = "體育", dayOfWeek = 3, startPeriod = 3, endPeriod = 4))
        }
        openImport()
        pick(
            png(
                Triple("星期一", 300, 60), Triple("星期二", 520, 60), Triple("星期三", 740, 60),
                Triple("第1節", 90, 170), Triple("第2節", 90, 290), Triple("第3節", 90, 410), Triple("第4節", 90, 530),
                Triple("高等數學", 300, 185), Triple("D214", 300, 228), Triple("1-16週", 300, 271),
                Triple("大學英語", 520, 185), Triple("王老師", 520, 228), Triple("單週", 520, 271),
                Triple("程序設計", 740, 450), Triple("實驗室301", 740, 490),
            ),
        )
        // The longer timeout allows for the real OCR pass over a 900×700 image.
        rule.waitForText("识别结果", timeoutMillis = 30_000)
        val toolbarTitle = rule.onNodeWithText("从图片导入课表").getBoundsInRoot()
        // The results heading must start at or below the toolbar title's bottom edge, so the
        // review list is not drawn under the toolbar.
        assertTrue(rule.onNodeWithText("识别结果").getBoundsInRoot().top >= toolbarTitle.bottom)
        rule.onNode(hasText("高等數學") and hasText("已存在")).assertExists()
        rule.onNode(hasText("大學英語") and hasText("星期二 · 第 1–2 节")).assertExists()
        rule.onNode(hasText("程序設計") and hasText("时间冲突")).assertExists()
        // Only the Tuesday course counts at first: the duplicate and the conflicting course are
        // left out of the import.
        rule.waitForText("导入 1 门课程")

        // The toggle inside the Tuesday course's row deselects it, dropping the count to 0.
        rule.onNode(isToggleable() and hasAnyAncestor(hasText("大學英語", substring = true))).performClick()
        rule.waitForText("导入 0 门课程")
        // Keeping the conflicting course despite the clash brings the count back to 1.
        rule.onNodeWithText("仍然导入").performClick()
        rule.waitForText("导入 1 门课程")
        rule.onNodeWithText("程序設計").performClick()
        // performScrollTo brings the room field into view in the editor before its text is
        // replaced.
        rule.onNodeWithText("教室").performScrollTo().performTextReplacement("A101")
        rule.onNodeWithText("保存").performClick()
        rule.waitForText("星期三 · 第 3–4 节 · A101")

        rule.onNodeWithText("导入 1 门课程").performClick()
        rule.waitForText("导入完成")
        // One course imported (the kept conflict), two skipped (the duplicate and the deselected
        // one), and one conflict reported.
        rule.onNodeWithText("已导入 1 门课程，跳过 2 门，时间冲突 1 门。").assertExists()
        // The button is found by the platform's own OK string, so the check does not depend on its
        // language.
        rule.onNodeWithText(rule.activity.getString(android.R.string.ok)).performClick()
        rule.waitForText("导入课表")

        val stored = runBlocking { app().courseRepository.courses.first() }
        // The two seeded rows remain, the duplicate was not stored twice, and the deselected
        // Tuesday course is absent.
        assertEquals(listOf("高等數學", "體育", "程序設計").sorted(), stored.map { it.name }.sorted())
        val imported = stored.single { it.name == "程序設計" }
        // Copying the stored id into the expected entity means every other field must equal
        // CourseEntity's defaults, apart from the values set here: Wednesday, periods 3–4 and the
        // edited room.
        assertEquals(CourseEntity(id = imported.id, name = "程序設計", dayOfWeek = 3, startPeriod = 3, endPeriod = 4, room = "A101"), imported)
    }

    @Test
    fun unreadableFileAndBlankImageShowTheirMessages() {
        openImport()
        // A text file cannot be decoded as an image, so the invalid-image message is expected
        // before any recognition runs.
        pick(File.createTempFile("notes", ".txt", rule.activity.cacheDir).apply { writeText("not an image") })
        rule.waitForText("无法读取这张图片")
        rule.onNodeWithText("重新选择图片").performClick()
        // png() with no items gives a plain white image, which decodes but yields no text.
        pick(png())
        rule.waitForText("图片中没有识别到文字", timeoutMillis = 30_000)
    }
}
