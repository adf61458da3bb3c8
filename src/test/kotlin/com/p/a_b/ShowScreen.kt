/*
 * Drives one Robolectric launch from start to finish and dumps the texts it shows. The stub
 * service starts first, so network calls made at launch get an answer. The optional location is
 * set before the activity exists, so its first permission check already passes. The texts are
 * collected only after a fixed settling period.
 */
package com.p.a_b

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.StubService
import java.io.File

/**
 * Not a test (surefire leaves it out): the README's start command. It starts the launcher activity
 * named by -Dscreen under Robolectric, with the service stand-in running, waits for it to load and
 * writes the texts on the screen to target/screen.txt. -Dlocation=lat,lng grants the location
 * permission and gives the device that last known location, as a phone's user would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ShowScreen {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun show() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val service = StubService().start()
        // Destructuring takes the first two parts; a value without a comma fails when the second
        // component is read.
        System.getProperty("location")?.split(",")?.let { (latitude, longitude) ->
            shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
            setLastKnownLocation(latitude.toDouble(), longitude.toDouble())
        }
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, "com.p.a_b." + System.getProperty("screen", "WeatherActivity"))
        ActivityScenario.launch<Activity>(launch).use {
            // 30 rounds of idling plus 100 ms each give background loads about 3 s. Work on IO
            // threads is not awaited by waitForIdle alone.
            repeat(30) {
                rule.waitForIdle()
                Thread.sleep(100)
            }
            // Texts are collected from every root, so dialogs and popups are included.
            val texts = rule.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { it.texts() }
            File("target/screen.txt").writeText(texts.joinToString("\n", postfix = "\n"))
        }
        service.stop()
    }
}
