package com.p.a_b

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider

/** Waits, idling the main looper, for work that the app does on its own threads. */
fun ComposeTestRule.waitFor(what: String, condition: () -> Boolean) {
    repeat(100) {
        waitForIdle()
        if (condition()) return
        Thread.sleep(50)
    }
    throw AssertionError("still waiting for $what")
}

fun ComposeTestRule.waitForText(text: String) =
    waitFor(text) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/**
 * Robolectric gives each test a new Application, but lifecycle's AndroidViewModelFactory keeps the
 * first one it was given in a static (a real process has only one): forget it before each test.
 */
fun forgetFirstTestsApplication() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
}

/** The texts of a semantics tree, in reading order. */
fun SemanticsNode.texts(): List<String> =
    (config.getOrElse(SemanticsProperties.Text) { emptyList() } + listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)))
        .map { it.text } + children.flatMap { it.texts() }
