/*
 * Stand-in for the outside permission helper `permission.PermissionBuilder`, which can't be had
 * here. It has only the calls the app makes and hands each request on to PermissionX
 * (com.guolindev.permissionx), whose dialogs show the given texts.
 */
package permission

import androidx.fragment.app.Fragment
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope

object PermissionBuilder {
    fun with(fragment: Fragment) = Permissions(fragment)

    class Permissions(private val fragment: Fragment) {
        private var names = listOf<String>()

        fun permissions(vararg permissions: String) = apply { names = permissions.toList() }

        fun request() = Request(fragment, names)
    }

    /** The callbacks come after request(); onResult, the last of them, starts the request. */
    class Request(private val fragment: Fragment, private val permissions: List<String>) {
        private var rationale: ((RationaleScope, List<String>) -> Unit)? = null
        private var settings: ((SettingsScope, List<String>) -> Unit)? = null

        fun onRationale(callback: (RationaleScope, List<String>) -> Unit) = apply { rationale = callback }

        fun onForwardToSettings(callback: (SettingsScope, List<String>) -> Unit) = apply { settings = callback }

        fun onResult(callback: (allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) -> Unit) {
            val builder = PermissionX.init(fragment).permissions(permissions)
            rationale?.let { explain -> builder.onExplainRequestReason { scope, denied -> explain(RationaleScope(scope), denied) } }
            settings?.let { forward -> builder.onForwardToSettings { scope, denied -> forward(SettingsScope(scope), denied) } }
            builder.request { allGranted, granted, denied -> callback(allGranted, granted, denied) }
        }
    }

    class RationaleScope(private val scope: ExplainScope) {
        fun showRationale(permissions: List<String>, message: String, positiveText: String, negativeText: String) =
            scope.showRequestReasonDialog(permissions, message, positiveText, negativeText)
    }

    class SettingsScope(private val scope: ForwardScope) {
        fun showSettings(permissions: List<String>, message: String, positiveText: String, negativeText: String) =
            scope.showForwardToSettingsDialog(permissions, message, positiveText, negativeText)
    }
}
