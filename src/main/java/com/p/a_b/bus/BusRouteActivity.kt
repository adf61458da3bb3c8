/*
 * Builds the route screen from intent extras. launch packs the destination's coordinates, name,
 * subway flag and start flag into an explicit intent. onCreate reads back the name and the subway
 * flag and shows them under the title bar and the search card.
 */
package com.p.a_b.bus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p.a_b.TitleBar
import com.p.a_b.bus.ui.SearchSection

/**
 * The route screen: the search card and the destination it was handed.
 */
class BusRouteActivity : ComponentActivity() {
    companion object {
        /**
         * The extra keys here must match the ones onCreate reads. A mismatched key falls back to
         * an empty name and the bus mode.
         */
        fun launch(
            context: Context,
            destinationLat: Double,
            destinationLng: Double,
            destinationName: String,
            isSubway: Boolean,
            startFlag: Int
        ) {
            val intent = Intent(context, BusRouteActivity::class.java)
                .putExtra("destinationLat", destinationLat)
                .putExtra("destinationLng", destinationLng)
                .putExtra("destinationName", destinationName)
                .putExtra("isSubway", isSubway)
                .putExtra("startFlag", startFlag)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // orEmpty turns a missing name into "", so the label then shows only its prefix.
        val destinationName = intent.getStringExtra("destinationName").orEmpty()
        // A missing isSubway extra defaults to false, which gives 公交.
        val mode = if (intent.getBooleanExtra("isSubway", false)) "地铁" else "公交"
        setContent {
            Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
                TitleBar(title = "路线规划", onBack = ::finish)
                Spacer(modifier = Modifier.height(10.dp))
                // SearchSection adds its own 20dp horizontal padding, so no modifier is passed
                // here.
                SearchSection()
                Column(modifier = Modifier.padding(20.dp)) {
                    Text(
                        text = "目的地：$destinationName",
                        color = Color(0xFF131415),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(text = "出行方式：$mode", color = Color(0xFF131415), fontSize = 14.sp)
                }
            }
        }
    }
}
