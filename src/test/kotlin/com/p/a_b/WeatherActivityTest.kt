/*
 * Checks WeatherActivity under Robolectric against the local StubService. Before launch, a
 * separate WeatherViewModel stores the city the screen is expected to show. The screen's text is
 * then matched against the stub's forecast for that city. The header pairs the city with today's
 * month and day, and the stub dates its rows from today as well. Reloading is exercised by moving
 * the scenario to STARTED and back to RESUMED, and the fetches are counted with
 * service.weatherRequests.
 */
package com.p.a_b

import android.app.Application
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.p.a_b.viewmodel.WeatherViewModel
import com.p.a_b.weather.AddCityActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.StubService
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class WeatherActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val service = StubService()
    private val today = LocalDate.now()
    /**
     * Zero-padded month/day, so 5 March gives "03/05", matching the header's "city  MM/dd" text.
     */
    private val monthDay = "%02d/%02d".format(today.monthValue, today.dayOfMonth)

    @Before fun setUp() {
        forgetFirstTestsApplication()
        service.start()
    }
    @After fun stopService() { service.stop() }

    @Test fun showsTheStoredCitysForecast() {
        WeatherViewModel(app).setCurrentCity("上海")
        ActivityScenario.launch(WeatherActivity::class.java).use {
            // The pressure value only appears once the forecast has arrived, so the checks that
            // follow run on loaded data.
            rule.waitForText("1019hPa")
            rule.onNodeWithText("上海  $monthDay").assertExists()
            rule.onNodeWithText("12").assertExists()
            rule.onNodeWithText("小雨").assertExists()
            rule.onNodeWithText("82%").assertExists()
            rule.onNodeWithText("3级").assertExists()
            rule.onNodeWithText("今天").assertExists()
            rule.onNodeWithText("7°C / 12°C").assertExists()
            // One "min / max" text per forecast row. Today's row is labelled 今天 and shows 7°C /
            // 12°C.
            rule.onAllNodesWithText("°C / ", substring = true).assertCountEquals(7)
        }
    }

    @Test fun pickedCityIsLoadedOnResumeAndTheSameCityIsNotLoadedAgain() {
        WeatherViewModel(app).setCurrentCity("北京")
        ActivityScenario.launch(WeatherActivity::class.java).use { scenario ->
            rule.waitForText("1025hPa")
            // A pause and resume with the city unchanged must not fetch again, so the count stays
            // at the single launch request.
            scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
            rule.waitForIdle()
            assertEquals(1, service.weatherRequests)

            rule.onNodeWithText("北京  $monthDay").performClick()
            val pick = shadowOf(app).nextStartedActivity
            assertEquals(AddCityActivity::class.java.name, pick.component?.className)
            // The default is true, so the check fails both when the extra is missing and when it
            // is set to true.
            assertFalse(pick.getBooleanExtra("isMulti", true))
            // The picker is launched by the test, because nextStartedActivity only returned its
            // intent.
            val picker = ActivityScenario.launch<AddCityActivity>(pick)
            rule.onNodeWithText("广州").performClick()
            rule.waitForIdle()
            // Picking a city must close the picker.
            picker.onActivity { assertTrue(it.isFinishing) }

            // On resume the newly picked city is loaded, which is the second request to the stub.
            scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
            rule.waitForText("1016hPa")
            rule.onNodeWithText("广州  $monthDay").assertExists()
            assertEquals(2, service.weatherRequests)
        }
    }

    @Test fun failedLoadShowsTheFallbackValues() {
        WeatherViewModel(app).setCurrentCity("上海")
        ActivityScenario.launch(WeatherActivity::class.java).use { scenario ->
            rule.waitForText("1019hPa")
            // The stored city is switched while the screen is still open. The next resume loads
            // it, and that load fails.
            WeatherViewModel(app).setCurrentCity("拉萨")
            scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
            // The failed load shows fallback values (1000hPa, 28 and 雾霾) and no forecast rows.
            rule.waitForText("1000hPa")
            rule.onNodeWithText("拉萨  $monthDay").assertExists()
            rule.onNodeWithText("28").assertExists()
            rule.onNodeWithText("雾霾").assertExists()
            rule.onAllNodesWithText("°C / ", substring = true).assertCountEquals(0)
        }
    }
}
