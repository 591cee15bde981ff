/*
 * Runs the settings screens, the tab bar and back navigation through MainActivity on a fixed
 * 400×900dp screen. Native graphics are used so screenshots hold real pixels for luminance checks.
 * The settings store is shared by the whole process, so resetSettings restores the defaults before
 * and after every test. waitFor idles the main looper while polling, because DataStore edits and
 * the UI reactions to them queue work there. The last three tests skip the UI and drive
 * SettingsRepository over a DataStore file in a temporary folder.
 */
package com.renvavex.app.ui.settings

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.core.os.LocaleListCompat
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renvavex.app.MainActivity
import com.renvavex.app.app
import com.renvavex.app.data.settings.AppLanguage
import com.renvavex.app.data.settings.AppSettings
import com.renvavex.app.data.settings.SettingsRepository
import com.renvavex.app.data.settings.ThemeMode
import com.renvavex.app.hasText
import com.renvavex.app.waitForText
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Jobs 15–20 through MainActivity, and the settings rules they rest on. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h900dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsJobsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Each test gets a fresh directory, so the file-backed store built by testStore starts empty.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Waits for [done] while running the main looper: DataStore runs each edit's transform in the
     * caller's context, the main thread for the view model, which a plain waitUntil leaves queued.
     */
    private fun waitFor(done: () -> Boolean) =
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); done() }

    /** The app's settings store is one per process, so every test starts and ends on defaults. */
    @Before
    @After
    fun resetSettings() {
        // The four writes run on an IO coroutine and are polled through waitFor, so the main
        // looper keeps running while they finish. The values are the same defaults that
        // missingValuesReadAsDefaults expects.
        val reset = CoroutineScope(Dispatchers.IO).launch {
            with(app().settingsRepository) {
                setThemeMode(ThemeMode.SYSTEM)
                setLanguage("zh-CN")
                setGlassIntensity(65)
                setReduceMotion(false)
            }
        }
        waitFor { reset.isCompleted }
        // Empties the per-app locale list, so a locale applied by an earlier test does not carry
        // over into the next.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    /**
     * Blocks for the first emission of the settings flow, a snapshot of the stored values.
     */
    private fun stored(): AppSettings = runBlocking { app().settingsRepository.settings.first() }

    private fun openSettings() {
        rule.waitForText("今日到期")
        rule.onNodeWithContentDescription("设置").performClick()
        rule.waitForText("外观")
    }

    /**
     * Waits for idle, then draws the whole decor view into an ARGB bitmap so single pixels can be
     * read.
     */
    private fun screenshot(): Bitmap {
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    private fun Bitmap.luminance(x: Int, y: Int): Float = android.graphics.Color.luminance(getPixel(x, y))

    /** Luminance of the pill's own fill, beside its label, in the button whose text is [label]. */
    private fun Bitmap.buttonFill(label: String): Float {
        val bounds = rule.onNodeWithText(label).fetchSemanticsNode().boundsInWindow
        // Samples 10 px inside the node's left edge at its vertical center, a point on the pill's
        // fill rather than on the label's glyphs.
        return luminance(bounds.left.toInt() + 10, bounds.center.y.toInt())
    }

    /** Clicks [tab] and lets two frames pass: is the home tab's content still there? */
    private fun homeShownTwoFramesAfterOpening(tab: String): Boolean {
        // With auto-advance off, the clock moves only by the two explicit frames. A tab transition
        // that is still animating leaves the home content on screen. Auto-advance is turned back
        // on before returning.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText(tab).performClick()
        rule.mainClock.advanceTimeByFrame()
        rule.mainClock.advanceTimeByFrame()
        val stillThere = rule.hasText("今日到期")
        rule.mainClock.autoAdvance = true
        return stillThere
    }

    /** The toolbar title: text that is neither a tab nor a button. */
    private fun toolbarTitle(text: String) = hasText(text) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Role)

    @Test
    fun darkThemeTurnsTheWholeAppDark() {
        rule.waitForText("今日到期")
        val light = screenshot()
        // A point two pixels from the left edge at half height reads as light (above 0.7) in the
        // default theme and as dark (below 0.1) after switching.
        val x = 2
        val y = light.height / 2
        assertTrue(light.luminance(x, y) > 0.7f)
        openSettings()
        rule.onNodeWithText("深色").performClick()
        // Waits for the store to hold DARK before leaving, so the home screen is drawn with the
        // new theme.
        waitFor { stored().themeMode == ThemeMode.DARK }
        Espresso.pressBack()
        rule.waitForText("今日到期")
        val dark = screenshot()
        assertTrue(dark.luminance(x, y) < 0.1f)
    }

    @Test
    fun pickingEnglishStoresItAndAppliesTheLocale() {
        openSettings()
        rule.onNodeWithText("当前：简体中文").performClick()
        rule.waitForText("选择语言")
        rule.onNodeWithText("English").performClick()
        // The locale must actually be applied through AppCompatDelegate, not only stored.
        waitFor { AppCompatDelegate.getApplicationLocales().toLanguageTags() == "en" }
        rule.waitForText("当前：English")
        assertEquals("en", stored().languageTag)
    }

    @Test
    fun glassIntensityAndReduceMotionSurviveRecreation() {
        openSettings()
        rule.onNodeWithText("高 100%").performClick()
        // onNode requires exactly one match, so this relies on the reduce-motion switch being the
        // only toggleable node on the screen.
        rule.onNode(isToggleable()).performClick()
        waitFor { stored().glassIntensity == 100 && stored().reduceMotion }

        // Recreating the activity discards its state, so the selection and the switch must come
        // back from the store.
        rule.activityRule.scenario.recreate()
        rule.waitForText("高 100%")
        rule.onNode(isToggleable()).assertIsOn()
        val shot = screenshot()
        // The selected 100% pill is drawn darker (below 0.35) than the unselected 65% pill (above
        // 0.6).
        assertTrue(shot.buttonFill("高 100%") < 0.35f)
        assertTrue(shot.buttonFill("中 65%") > 0.6f)
        assertEquals(100, stored().glassIntensity)
        assertTrue(stored().reduceMotion)
    }

    @Test
    fun reduceMotionMakesTabChangesInstant() {
        rule.waitForText("今日到期")
        // With default settings, the home content is still fading out two frames after switching
        // tabs.
        assertTrue("home should still be fading out", homeShownTwoFramesAfterOpening("任务"))
        rule.onNodeWithText("首页").performClick()
        rule.waitForText("今日到期")

        openSettings()
        rule.onNode(isToggleable()).performClick()
        waitFor { stored().reduceMotion }
        Espresso.pressBack()
        rule.waitForText("今日到期")
        assertFalse("home should be gone at once", homeShownTwoFramesAfterOpening("任务"))
    }

    @Test
    fun aboutPagesOpenAndClose() {
        openSettings()
        listOf(
            "使用的技术" to "Kotlin：应用的开发语言",
            "隐私说明" to "数据存储",
            "开源许可" to "AndroidX Room",
            "致谢" to "感谢所有让这款应用成为可能的人和项目。",
        ).forEach { (page, line) ->
            rule.onNodeWithText(page).performScrollTo().performClick()
            rule.waitForText(line)
            rule.onNodeWithText("关闭").performClick()
            rule.waitUntil(10_000) { !rule.hasText(line) }
        }
    }

    @Test
    fun eachTabShowsItsTitle() {
        rule.waitForText("今日到期")
        // Starts from the home title. Each step waits until exactly one node shows the new title
        // and none shows the previous one, so the transition has ended before the next tab is
        // clicked.
        var previous = "RenvaVex"
        listOf("任务" to "我的任务", "课表" to "课表", "番茄钟" to "番茄钟", "统计" to "统计", "首页" to "RenvaVex")
            .forEach { (tab, title) ->
                rule.onNodeWithText(tab).performClick()
                rule.waitUntil(10_000) {
                    rule.onAllNodes(toolbarTitle(title)).fetchSemanticsNodes().size == 1 &&
                        rule.onAllNodes(toolbarTitle(previous)).fetchSemanticsNodes().isEmpty()
                }
                previous = title
            }
    }

    @Test
    fun longPressAndDragAlongTheBarPicksTheTab() {
        rule.waitForText("今日到期")
        val from = rule.onNodeWithText("首页").fetchSemanticsNode().boundsInRoot.center
        val to = rule.onNodeWithText("统计").fetchSemanticsNode().boundsInRoot.center
        rule.onRoot().performTouchInput {
            down(from)
            // Holding still for 100 ms past the long-press timeout starts the gesture. The finger
            // then slides through the midpoint to the "统计" tab, and lifting it there opens that
            // tab, whose content shows "今日专注".
            move(delayMillis = viewConfiguration.longPressTimeoutMillis + 100)
            moveTo(Offset((from.x + to.x) / 2, from.y))
            moveTo(to)
            up()
        }
        rule.waitForText("今日专注")
        assertFalse(rule.hasText("今日到期"))
    }

    @Test
    fun backClosesSettings() {
        openSettings()
        Espresso.pressBack()
        rule.waitForText("今日到期")
        assertFalse(rule.hasText("外观"))
    }

    private fun testStore() = PreferenceDataStoreFactory.create(produceFile = { File(tmp.root, "x.preferences_pb") })

    @Test
    fun missingValuesReadAsDefaults(): Unit = runBlocking {
        assertEquals(AppSettings("zh-CN", ThemeMode.SYSTEM, 65, false), SettingsRepository(testStore()).settings.first())
    }

    @Test
    fun glassIntensityIsClampedOnWriteAndOnRead(): Unit = runBlocking {
        val store = testStore()
        val repository = SettingsRepository(store)
        // Writing 150 through the repository stores 100.
        repository.setGlassIntensity(150)
        assertEquals(100, store.data.first()[SettingsRepository.KEY_GLASS_INTENSITY])
        // Writing 140 directly to the store bypasses the repository's write clamp, so 100 on
        // reading proves the read also clamps.
        store.edit { it[SettingsRepository.KEY_GLASS_INTENSITY] = 140 }
        assertEquals(100, repository.settings.first().glassIntensity)
    }

    @Test
    fun unknownStoredValuesReadAsDefaults(): Unit = runBlocking {
        val store = testStore()
        store.edit {
            // Values the repository does not recognise are read back as ThemeMode.SYSTEM and
            // AppLanguage.DEFAULT.
            it[SettingsRepository.KEY_THEME_MODE] = "dark"
            it[SettingsRepository.KEY_LANGUAGE] = "xx"
        }
        val settings = SettingsRepository(store).settings.first()
        assertEquals(ThemeMode.SYSTEM, settings.themeMode)
        assertEquals(AppLanguage.DEFAULT, settings.language)
    }
}
