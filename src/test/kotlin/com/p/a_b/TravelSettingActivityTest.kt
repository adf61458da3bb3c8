/*
 * Robolectric tests of the settings screen, the web page screen and feedback, run against
 * StubService. setUp starts the service and @After stops it. Tests that need the service down stop
 * it themselves and start it again before returning, so the @After stop still finds it running.
 */
package com.p.a_b

import android.app.Application
import android.content.Intent
import android.webkit.WebView
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cln.setting.FeedBackSettingActivity
import com.p.a_b.viewmodel.WeatherViewModel
import com.p.a_b.weather.WeatherWebViewActivity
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
import org.robolectric.shadows.ShadowToast
import stub.StubService
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class TravelSettingActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * This is a getter because Robolectric creates a new Application for each test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val service = StubService()

    @Before fun setUp() {
        // This runs before any view model exists, so the factory picks up this test's Application.
        forgetFirstTestsApplication()
        service.start()
    }

    @After fun stopService() { service.stop() }

    @Test fun showsTheCardTheCurrentWeatherAndTheWeek() {
        // A separate view model writes the preference, and the screen's own view model reads it
        // when it loads.
        WeatherViewModel(app).setCurrentCity("上海")
        ActivityScenario.launch(TravelSettingActivity::class.java).use {
            // Waits for the loaded answer, since the fetch runs on IO.
            rule.waitForText("上海   |   12°C～7°C")
            rule.onNodeWithText("欢迎使用天气出行").assertExists()
            rule.onNodeWithText("软件版本V1.0.0").assertExists()
            rule.onAllNodesWithText("小雨").assertCountEquals(2)
            // Counts the nodes containing 级; the week list is expected to produce exactly seven.
            rule.onAllNodesWithText("级", substring = true).assertCountEquals(7)
            val today = LocalDate.now()
            // The zero-padded month/day from the device clock, matching the MM/dd form of an
            // fxDate.
            rule.onNodeWithText("%02d/%02d".format(today.monthValue, today.dayOfMonth)).assertExists()
        }
    }

    @Test fun placeholderRangeShowsEachUnitOnce() {
        // With the service stopped the load fails, and the screen shows the range asserted below
        // for the default city.
        service.stop()
        ActivityScenario.launch(TravelSettingActivity::class.java).use {
            rule.onNodeWithText("北京   |   26°C～16°C").assertExists()
        }
        service.start()
    }

    @Test fun itemsOpenTheWebPagesAndFeedback() {
        ActivityScenario.launch(TravelSettingActivity::class.java).use {
            // Each click is followed at once by nextStartedActivity, which takes that click's
            // intent, so the indices of started follow the order of the three labels.
            val started = listOf("隐私政策", "用户协议", "意见反馈").map {
                rule.onNodeWithText(it).performClick()
                shadowOf(app).nextStartedActivity
            }
            assertEquals(WeatherWebViewActivity::class.java.name, started[0].component?.className)
            assertEquals("http://api.agreements.example/agreement/app/privacy", started[0].getStringExtra("url"))
            assertEquals("隐私协议", started[0].getStringExtra("title"))
            assertEquals(WeatherWebViewActivity::class.java.name, started[1].component?.className)
            assertEquals("http://api.agreements.example/agreement/app/user", started[1].getStringExtra("url"))
            assertEquals("用户条款", started[1].getStringExtra("title"))
            assertEquals(FeedBackSettingActivity::class.java.name, started[2].component?.className)
        }
    }

    @Test fun webPageScreenLoadsItsUrl() {
        val intent = Intent(app, WeatherWebViewActivity::class.java)
            .putExtra("url", "http://127.0.0.1:8765/privacy")
            .putExtra("title", "隐私协议")
        ActivityScenario.launch<WeatherWebViewActivity>(intent).use { scenario ->
            rule.onNodeWithText("隐私协议").assertExists()
            scenario.onActivity {
                // The WebView sits inside the Compose hierarchy; a depth-first search of the decor
                // view finds it.
                val webView = it.window.decorView.findView { view -> view is WebView } as WebView
                // Robolectric's WebView records the loadUrl call without fetching, so nothing
                // needs to listen at this address.
                assertEquals("http://127.0.0.1:8765/privacy", shadowOf(webView).lastLoadedUrl)
            }
        }
    }

    @Test fun feedbackIsSentOnlyWithText() {
        ActivityScenario.launch(FeedBackSettingActivity::class.java).use { scenario ->
            rule.onNodeWithText("提交").performClick()
            // The blank check toasts synchronously, before any coroutine starts.
            assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
            assertTrue(service.feedback.isEmpty())

            rule.onNode(hasSetTextAction()).performTextInput("希望增加空气质量")
            rule.onNodeWithText("提交").performClick()
            // Polls because the send happens on an IO thread.
            rule.waitFor("the feedback") { service.feedback == listOf("希望增加空气质量") }
            rule.waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "提交成功，感谢您的反馈" }
            // finish was called, so the activity reports isFinishing.
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
    }

    @Test fun failedFeedbackKeepsTheScreen() {
        // With no service, request throws and submit takes its failure branch.
        service.stop()
        ActivityScenario.launch(FeedBackSettingActivity::class.java).use { scenario ->
            rule.onNode(hasSetTextAction()).performTextInput("希望增加空气质量")
            rule.onNodeWithText("提交").performClick()
            rule.waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "提交失败，请稍后重试" }
            // The typed text is still in the field because the screen stayed open.
            rule.onNodeWithText("希望增加空气质量").assertExists()
            scenario.onActivity { assertFalse(it.isFinishing) }
        }
        service.start()
    }
}
