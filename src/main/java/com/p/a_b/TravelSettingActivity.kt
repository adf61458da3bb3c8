/*
 * Hosts TravelSettingFragment in a full-screen FrameLayout built in code, after setting dark
 * status-bar text and dark navigation-bar icons.
 */
package com.p.a_b

import android.os.Bundle
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar

class TravelSettingActivity : AppCompatActivity() {

    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // state bar
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarDarkIcon(true).init()

        // content
        val layout = FrameLayout(this).apply {
            // The fragment transaction below targets this container through layout.id, so the
            // container needs an id set before the add.
            this.id = android.R.id.content
            layoutParams = FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        setContentView(layout)

        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // it, so adding again would attach a second copy.
        if (savedInstanceState == null) {
            val settingFragment = TravelSettingFragment.requireInstance()
            supportFragmentManager
                .beginTransaction()
                .add(layout.id, settingFragment)
                .commit()
        }
    }

}
