/*
 * Maps forecast text to drawable ids by keyword, and reads the app's label from the package
 * manager.
 */
package com.p.a_b

import android.content.Context
import com.p.a_b.common.R

/**
 * Branch order decides mixed text: "雨夹雪" contains both 雪 and 雨 and gets the snow icon, because
 * that branch is tested first.
 */
object WeatherUtils {
    /** A placeholder image per weather condition; any other text gets the default one. */
    fun getWeatherIcon(text: String): Int = when {
        "雪" in text -> R.mipmap.ic_weather_snow
        "雨" in text -> R.mipmap.ic_weather_rain
        "云" in text || "阴" in text -> R.mipmap.ic_weather_cloudy
        "晴" in text -> R.mipmap.ic_weather_sunny
        else -> R.mipmap.ic_weather_default
    }
}

/** The app's label, as the settings card shows it. */
fun getAppName(context: Context): String =
    context.packageManager.getApplicationLabel(context.applicationInfo).toString()
