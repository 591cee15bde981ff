/*
 * Launches MainActivity on a 400×900 dp screen, checks that the home heading, app title,
 * empty-today message, five navigation labels and settings icon are shown, then draws the window's
 * decor view into a bitmap and writes it as a PNG under target/screenshots, printing the absolute
 * path. Native graphics mode makes the drawing produce real pixels rather than a blank bitmap.
 */
package com.renvavex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job 1; also the README's start command, which keeps the screenshot it writes. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h900dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnHomeWithToolbarAndNavigationBar() {
        // Blocks until the first composition has loaded the home data, so the assertions below do
        // not race it.
        rule.waitForText("今日到期")
        rule.onNodeWithText("RenvaVex").assertIsDisplayed()
        rule.onNodeWithText("今天没有到期的任务").assertIsDisplayed()
        // hasText only asks that at least one node carries each label, so a label shown twice does
        // not fail as onNodeWithText would; the label itself is the failure message.
        listOf("首页", "任务", "课表", "番茄钟", "统计").forEach { assertTrue(it, rule.hasText(it)) }
        rule.onNodeWithContentDescription("设置").assertIsDisplayed()

        val view = rule.activity.window.decorView
        // The bitmap takes the decor view's laid-out size, so the screenshot covers the whole
        // window at the configured qualifiers.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The relative path resolves against the test's working directory; absoluteFile makes the
        // printed path usable as is.
        val file = File("target/screenshots/home.png").absoluteFile
        file.parentFile!!.mkdirs()
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Home screenshot: $file")
    }
}
