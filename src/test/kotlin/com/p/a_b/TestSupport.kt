/*
 * Shared helpers for the Robolectric tests. They provide polling waits for work that Compose
 * idling does not cover and a reset of the view model factory's static application. They also
 * extract text from semantics trees, simulate a GPS fix and search the view tree.
 */
package com.p.a_b

import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf

/** Waits, idling the main looper, for work that the app does on its own threads. */
fun ComposeTestRule.waitFor(what: String, condition: () -> Boolean) {
    // 100 rounds of idling plus 50 ms each allow roughly 5 s before failing with the given
    // description.
    repeat(100) {
        waitForIdle()
        // The condition is checked right after each idle, so one that is already true returns
        // without sleeping.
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
    // The private static field is cleared by reflection. The next AndroidViewModel created through
    // the factory then gets the current test's Application.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
}

/** The texts of a semantics tree, in reading order. */
fun SemanticsNode.texts(): List<String> =
    (config.getOrElse(SemanticsProperties.Text) { emptyList() } + listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)))
        .map { it.text } + children.flatMap { it.texts() }

/** Gives the device a last known location, as its GPS would. */
fun setLastKnownLocation(latitude: Double, longitude: Double) {
    // The GPS provider matches what lastKnownLocation asks enabled providers for.
    val location = Location(LocationManager.GPS_PROVIDER)
    location.latitude = latitude
    location.longitude = longitude
    // The time is set to now, so lastKnownLocation's newest-fix pick favours this one.
    location.time = System.currentTimeMillis()
    val app = ApplicationProvider.getApplicationContext<Application>()
    // simulateLocation on the shadow also records the fix as the provider's last known location.
    shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
}

/** The first view, depth first, that [match] accepts. */
fun View.findView(match: (View) -> Boolean): View? = when {
    match(this) -> this
    // Children are searched in index order, each subtree completely before the next.
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findView(match) }
    else -> null
}
