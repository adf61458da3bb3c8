package com.p.a_b

import android.os.Bundle
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import r3.g_2

class TravelSettingActivity : AppCompatActivity() {

    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // state bar
        g_2.i0(this).o(true).b0(true).E()

        // content
        val layout = FrameLayout(this).apply {
            // The fragment below is attached by this id, so the container needs it before
            // setContentView.
            this.id = android.R.id.content
            layoutParams = FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        setContentView(layout)

        // Skipped when restoring from saved state, so a new fragment is created only on first
        // launch.
        if (savedInstanceState == null) {
            val settingFragment = TravelSettingFragment.instance()
            u()
                .m()
                .b(layout.id, settingFragment)
                .i()
        }
    }

}
