/*
 * Loads the scenic spots near the device and exposes them as a single immutable ViewpointUiState
 * through a StateFlow. loadNearbyScenics first checks location permission. It then works on an IO
 * thread: it finds the newest last-known fix across the enabled providers, queries the
 * scenic/around endpoint with it, and turns the JSON into ScenicItem rows with a formatted
 * distance. Every outcome replaces the whole state, so nothing from an earlier result lingers.
 * Callers invoke loadNearbyScenics again after permission is granted, or to refresh.
 */
package com.p.a_b.bus.viewmodel

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParser
import com.p.a_b.http.request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One snapshot of the screen: the permission flag, the loading flag, the error text (empty when
 * there is none) and the spots. The defaults describe the state before any load.
 */
data class ViewpointUiState(
    val hasLocationPermission: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String = "",
    val scenics: List<ScenicItem> = emptyList()
)

data class ScenicLocation(val latitude: Double, val longitude: Double)

data class ScenicItem(val name: String, val subtitle: String, val location: ScenicLocation)

/**
 * The scenic spots around the device's last known location, nearest first.
 */
class TravelAroundViewModel(context: Context) : ViewModel() {
    /**
     * Only the application context is kept, so the view model never holds an activity.
     */
    private val appContext = context.applicationContext
    private val _uiState = MutableStateFlow(ViewpointUiState())
    val uiState: StateFlow<ViewpointUiState> = _uiState.asStateFlow()
    private var loadJob: Job? = null

    /** Without location permission only the flag is set; with it, the spots are loaded anew. */
    fun loadNearbyScenics() {
        // Either fine or coarse permission is enough.
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(appContext, it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) {
            _uiState.value = ViewpointUiState(hasLocationPermission = false)
            return
        }
        // This loading state clears any previous spots and error before the new load starts.
        _uiState.value = ViewpointUiState(hasLocationPermission = true, isLoading = true)
        // The newest load wins: an earlier one still running publishes nothing.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The whole result state is built on IO and assigned once, which also turns isLoading
            // back to false.
            _uiState.value = withContext(Dispatchers.IO) {
                val location = lastKnownLocation()
                if (location == null) {
                    // The positional true is hasLocationPermission; isLoading takes its default of
                    // false.
                    ViewpointUiState(true, errorMessage = "无法获取当前位置，请确认已开启定位")
                } else {
                    // Any failure in request or in parsing, including a missing JSON field,
                    // becomes the same error state.
                    runCatching { ViewpointUiState(true, scenics = nearbyScenics(location)) }
                        .getOrElse { ViewpointUiState(true, errorMessage = "周边景点加载失败，请稍后重试") }
                }
            }
        }
    }

    /**
     * The lint check is suppressed because loadNearbyScenics checks the permission before this is
     * reached.
     */
    @SuppressLint("MissingPermission")
    private fun lastKnownLocation(): Location? {
        val manager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only enabled providers are asked. Those with no fix are dropped, and the newest by time
        // wins: a GPS fix from 10 s ago beats a network fix from 5 min ago. If no provider has a
        // fix, the result is null.
        return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }

    private fun nearbyScenics(location: Location): List<ScenicItem> {
        // The coordinates go into the query as Kotlin's default Double text; the radius is 10000
        // metres.
        val json = request(appContext, "scenic/around?lat=${location.latitude}&lng=${location.longitude}&radius=$RADIUS_METERS")
        return JsonParser.parseString(json).asJsonObject.getAsJsonArray("scenics").map {
            val scenic = it.asJsonObject
            val distance = scenic["distance"].asInt
            // For example, 850 gives "850米", while 1234 gives 1234 / 1000.0 = 1.234, formatted as
            // "1.2公里". String.format uses the default locale, so the decimal separator follows it.
            val away = if (distance < 1000) "${distance}米" else String.format("%.1f公里", distance / 1000.0)
            ScenicItem(
                name = scenic["name"].asString,
                subtitle = "距您$away · ${scenic["address"].asString}",
                location = ScenicLocation(scenic["lat"].asDouble, scenic["lng"].asDouble)
            )
        }
    }

    private companion object {
        const val RADIUS_METERS = 10000
    }
}
