package com.p.a_b

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

import com.p.a_b.viewmodel.WeatherViewModel

/**
 * Draws no UI; it only starts the load.
 */
@Composable
fun TravelSettingFragment.LoadWeatherData(viewModel: WeatherViewModel) {
    // load the data once when the screen enters composition
    LaunchedEffect(Unit) {
        // The Unit key keeps recomposition from restarting the load.
        viewModel.loadWeather()
    }
}
