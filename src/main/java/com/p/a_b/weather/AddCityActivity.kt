/*
 * Lists the cities from the string-array resource in a lazy column; a tap stores the city through
 * WeatherViewModel.setCurrentCity and finishes. The view model here is this activity's own
 * instance. The choice reaches other screens only through the shared preference, and they must
 * call loadWeather to pick it up.
 */
package com.p.a_b.weather

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p.a_b.TitleBar
import com.p.a_b.common.R
import com.p.a_b.viewmodel.WeatherViewModel

/**
 * The city picker: tapping a city makes it the current city and closes the screen; going back
 * leaves the current city as it was.
 */
class AddCityActivity : ComponentActivity() {
    /**
     * viewModels builds it with the Application through the default factory. Building it reads the
     * stored city, although this screen only writes one.
     */
    private val viewModel: WeatherViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once before composition. It is a plain list rather than state, since it cannot
        // change while the screen is open.
        val cities = resources.getStringArray(R.array.cities).toList()
        setContent {
            Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
                TitleBar(title = "选择城市", onBack = ::finish)
                LazyColumn {
                    items(cities) { city ->
                        Text(
                            text = city,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The write happens before finish, so the screen underneath
                                    // can read the new city when it refreshes.
                                    viewModel.setCurrentCity(city)
                                    finish()
                                }
                                .padding(horizontal = 20.dp, vertical = 14.dp),
                            color = Color(0xFF131415),
                            fontSize = 16.sp
                        )
                        // Each item draws its own divider below itself, so the last city also gets
                        // one.
                        HorizontalDivider(color = Color(0xFFE0E0E0))
                    }
                }
            }
        }
    }
}
