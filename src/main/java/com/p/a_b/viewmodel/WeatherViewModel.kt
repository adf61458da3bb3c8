/*
 * Holds the forecast state shared by the weather screens. The chosen city lives in the "weather"
 * SharedPreferences. loadWeather reads it and publishes the city and its name, then fetches
 * weather/7d for that name on IO and parses the answer with Gson. The full answer goes to
 * weatherBeanInfo and its first day to nowWeather; a failed fetch sets both to null.
 * setCurrentCity only writes the preference, so a screen must call loadWeather afterwards to show
 * the change.
 */
package com.p.a_b.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.p.a_b.WeatherUtils
import com.p.a_b.http.WeatherBeanInfo
import com.p.a_b.http.request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The current city's 7-day forecast. The current city is kept in SharedPreferences, so every
 * screen and every start reads the same one.
 */
class WeatherViewModel(application: Application) : AndroidViewModel(application) {

    data class City(val cityName: String)

    data class DayForecast(val dayLabel: String, val weatherText: String, val tempMin: String, val tempMax: String)

    /**
     * Wraps one day for list rows. getDateString drops the year with substringAfter and turns the
     * remaining dash into a slash, so yyyy-MM-dd becomes MM/dd.
     */
    class DailyForecast(private val weather: WeatherBeanInfo.Weather7D) {
        fun getWeatherIcon() = WeatherUtils.getWeatherIcon(weather.textDay)
        fun getDayOfWeek() = dayOfWeek(weather.fxDate)
        fun getDateString() = weather.fxDate.substringAfter('-').replace('-', '/')
        fun getWeatherDescription() = weather.textDay
        fun getWindLevel() = weather.windScaleDay
        fun getWindDirection() = weather.windDirDay
    }

    private val prefs = application.getSharedPreferences("weather", Context.MODE_PRIVATE)

    /**
     * prefs is declared above this line, so it is already set when this initializer calls
     * getCurrentCity.
     */
    private val _city = MutableStateFlow(getCurrentCity())
    val city: StateFlow<City?> = _city.asStateFlow()

    /**
     * Falls back to DEFAULT_CITY when no city is stored, while city itself stays null.
     */
    private val _cityName = MutableStateFlow(_city.value?.cityName ?: DEFAULT_CITY)
    val cityName: StateFlow<String> = _cityName.asStateFlow()

    /**
     * date and day are computed once, when the view model is created.
     */
    val date: StateFlow<String> = MutableStateFlow(SimpleDateFormat("yyyy/M", Locale.CHINA).format(Date()))
    val day: StateFlow<String> = MutableStateFlow(Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString())

    private val _weatherBeanInfo = MutableStateFlow<WeatherBeanInfo?>(null)
    val weatherBeanInfo: StateFlow<WeatherBeanInfo?> = _weatherBeanInfo.asStateFlow()

    private val _nowWeather = MutableStateFlow<WeatherBeanInfo.Weather7D?>(null)
    val nowWeather: StateFlow<WeatherBeanInfo.Weather7D?> = _nowWeather.asStateFlow()

    private var loadJob: Job? = null

    /** The stored current city; null until one is chosen. */
    fun getCurrentCity(): City? = prefs.getString(KEY_CITY, null)?.let { City(it) }

    fun setCurrentCity(cityName: String) {
        // apply writes to disk asynchronously but updates the in-memory values at once, so a
        // getCurrentCity right afterwards sees the new city.
        prefs.edit().putString(KEY_CITY, cityName).apply()
    }

    /** Loads the current city's forecast; when the service fails, no forecast is shown. */
    fun loadWeather() {
        val current = getCurrentCity()
        val name = current?.cityName ?: DEFAULT_CITY
        // These are published before the fetch, so the new city's name shows while the old
        // forecast stays until the answer arrives.
        _city.value = current
        _cityName.value = name
        // The newest load wins: an earlier city's answer arriving late publishes nothing.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val info = withContext(Dispatchers.IO) {
                runCatching {
                    // The city name is URL-encoded as UTF-8, so 北京 goes out percent-encoded.
                    val json = request(getApplication(), "weather/7d?city=" + URLEncoder.encode(name, "UTF-8"))
                    // Malformed JSON makes Gson throw; runCatching turns that, and any network
                    // failure, into null.
                    Gson().fromJson(json, WeatherBeanInfo::class.java)
                }.getOrNull()
            }
            _weatherBeanInfo.value = info
            // The first daily entry is today's; an empty list gives null.
            _nowWeather.value = info?.daily?.firstOrNull()
        }
    }

    /**
     * The index decides the label: 0 gives 今天, 1 gives 明天, and later days use the weekday of their
     * fxDate. A null info gives an empty list.
     */
    fun getSevenDayForecast(info: WeatherBeanInfo?): List<DayForecast> =
        info?.daily.orEmpty().mapIndexed { index, weather ->
            val label = when (index) {
                0 -> "今天"
                1 -> "明天"
                else -> dayOfWeek(weather.fxDate)
            }
            DayForecast(label, weather.textDay, weather.tempMin, weather.tempMax)
        }

    fun getWeeklyForecasts(info: WeatherBeanInfo?): List<DailyForecast> =
        info?.daily.orEmpty().map { DailyForecast(it) }

    private companion object {
        const val KEY_CITY = "current_city"
        const val DEFAULT_CITY = "北京"
        val WEEKDAYS = listOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

        /** "周一" for an fxDate "yyyy-MM-dd"; the text itself when it is no such date. */
        fun dayOfWeek(fxDate: String): String {
            // If parsing throws, the raw text comes back as the label.
            val date = runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(fxDate) }.getOrNull()
                ?: return fxDate
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
            // WEEKDAYS starting at 周日.
            return WEEKDAYS[Calendar.getInstance().apply { time = date }.get(Calendar.DAY_OF_WEEK) - 1]
        }
    }
}
