/*
 * Sets dark status and navigation bar icons through ImmersionBar, then places a
 * ViewpointAroundFragment straight into the window's content view, without a layout of its own.
 */
package com.p.a_b

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar

/**
 * Hosts ViewpointAroundFragment, the nearby-sights screen.
 */
class ViewpointAroundActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarDarkIcon(true).init()
        // A restored activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // android.R.id.content is the window's root content container, so the fragment fills
            // the screen.
            supportFragmentManager
                .beginTransaction()
                .add(android.R.id.content, ViewpointAroundFragment())
                .commit()
        }
    }
}
