package com.renvavex.app

import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider

/** The application under test, with its real repositories. */
fun app(): RenvaVexApplication = ApplicationProvider.getApplicationContext()

/** Waits until [text] shows (exact match unless [substring]); on timeout prints what does show. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) {
    try {
        waitUntil(timeoutMillis) { hasText(text, substring) }
    } catch (e: Throwable) {
        println("Waited for \"$text\" in:\n" + onRoot().printToString(Int.MAX_VALUE))
        throw e
    }
}

fun SemanticsNodeInteractionsProvider.hasText(text: String, substring: Boolean = false): Boolean =
    onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
