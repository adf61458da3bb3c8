/*
 * Runs ViewpointAroundActivity under Robolectric against a local StubService that is started
 * before each test and stopped after it. Robolectric shows no system permission prompt, so each
 * test clicks the grant button in the Compose tree and then hands the request the shadow recorded
 * back to onRequestPermissionsResult. Results are read from the Compose rule, from Robolectric's
 * dialog and toast shadows, and from the intent the activity starts. A granted answer only counts
 * once the shadow application has also been granted the permissions.
 */
package com.p.a_b

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Application
import android.content.pm.PackageManager
import android.content.pm.PermissionGroupInfo
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.p.a_b.bus.BusRouteActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.StubService

@RunWith(RobolectricTestRunner::class)
class ViewpointAroundActivityTest {
    /**
     * An empty compose rule owns no activity; it attaches to whatever ActivityScenario launches,
     * so every test launches its own.
     */
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * A getter, so the application context is fetched on each use rather than kept from
     * construction.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit builds a new test instance per test, so each test gets its own server object.
     */
    private val service = StubService()

    @Before fun startService() { service.start() }
    @After fun stopService() { service.stop() }

    /** Answers the permission request that the screen made, as the user would. */
    private fun answerPermissionRequest(scenario: ActivityScenario<ViewpointAroundActivity>, result: Int) {
        // This first wait lets the click's permission request reach the shadow, so
        // lastRequestedPermission is set before it is read.
        rule.waitForIdle()
        scenario.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            // Every requested permission gets the same result, because the array is sized to the
            // request and filled with result.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        }
        // This second wait lets the screen react to the answer before the caller checks anything.
        rule.waitForIdle()
    }

    @Test fun refusedPermissionIsToasted() {
        ActivityScenario.launch(ViewpointAroundActivity::class.java).use { scenario ->
            rule.onNodeWithText("用于查看附近景点信息及使用\n路线规划等功能").assertExists()
            rule.onNodeWithText("去授权").performClick()
            // PermissionX's dialog names the permission group, which a device has and Robolectric lacks.
            shadowOf(app.packageManager).addPermissionGroupInfo(PermissionGroupInfo().apply { name = "android.permission-group.LOCATION"; labelRes = android.R.string.unknownName })
            answerPermissionRequest(scenario, PackageManager.PERMISSION_DENIED)
            val dialog = ShadowDialog.getLatestDialog()
            // The dialog's cancel button is found by its text in the window's view tree, since the
            // dialog is not part of the Compose tree.
            dialog.window!!.decorView.findView { it is TextView && it.text.toString() == "取消" }!!.performClick()
            rule.waitForIdle()
            val toast = ShadowToast.getTextOfLatestToast()
            // The toast text is passed as the message, so a failure prints what was actually
            // shown.
            assertTrue(toast, toast.startsWith("定位权限被拒绝: [") && ACCESS_FINE_LOCATION in toast)
        }
    }

    @Test fun grantedPermissionListsTheNearestSightsFirstAndGoThereOpensTheRoute() {
        setLastKnownLocation(39.9100, 116.3970)
        ActivityScenario.launch(ViewpointAroundActivity::class.java).use { scenario ->
            rule.onNodeWithText("去授权").performClick()
            // Without this grant, checkSelfPermission would still report denied, whatever result
            // is delivered below.
            shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
            answerPermissionRequest(scenario, PackageManager.PERMISSION_GRANTED)
            rule.waitForText("天安门广场")
            val names = listOf("天安门广场", "故宫博物院", "景山公园")
            // Only the three expected names are kept from every text in the unmerged tree, so the
            // assertion checks the order they appear in, which is nearest first as the stub sorts
            // them.
            assertEquals(names, rule.onRoot(useUnmergedTree = true).fetchSemanticsNode().texts().filter { it in names })

            // [0] takes the first such button in tree order; the extras checked below show that it
            // belongs to the first listed spot.
            rule.onAllNodesWithText("到这去")[0].performClick()
            // nextStartedActivity returns the started intent without running it, so the test
            // launches the route screen itself to check it.
            val route = shadowOf(app).nextStartedActivity
            assertEquals(BusRouteActivity::class.java.name, route.component?.className)
            assertEquals("天安门广场", route.getStringExtra("destinationName"))
            // The 1e-9 tolerance means the coordinates must reach the route screen unchanged.
            assertEquals(39.9055, route.getDoubleExtra("destinationLat", 0.0), 1e-9)
            assertEquals(116.3976, route.getDoubleExtra("destinationLng", 0.0), 1e-9)
            ActivityScenario.launch<BusRouteActivity>(route).use {
                rule.onNodeWithText("目的地：天安门广场").assertExists()
                rule.onNodeWithText("出行方式：地铁").assertExists()
                rule.onNodeWithText("搜索路线、站点、目的地").assertExists()
            }
        }
    }

    @Test fun noLocationOrNoServiceShowsAnErrorText() {
        // The permissions are granted before launch, so no request has to be answered.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        ActivityScenario.launch(ViewpointAroundActivity::class.java).use { scenario ->
            rule.waitForText("无法获取当前位置，请确认已开启定位")
            setLastKnownLocation(39.9100, 116.3970)
            service.stop()
            // Recreating makes the activity load again, this time with a location but with the
            // server down, which gives the load-failure text.
            scenario.recreate()
            rule.waitForText("周边景点加载失败，请稍后重试")
        }
        service.start()
    }
}
