/*
 * Gson maps the forecast answer onto these classes. Every parameter has a default, so Kotlin
 * generates a no-arg constructor, and fields missing from the JSON keep their empty defaults.
 */
package com.p.a_b.http

/**
 * The service's 7-day forecast answer; [daily] starts with today.
 */
data class WeatherBeanInfo(val daily: List<Weather7D> = emptyList()) {
    data class Weather7D(
        val fxDate: String = "",
        val textDay: String = "",
        val tempMax: String = "",
        val tempMin: String = "",
        val pressure: String = "",
        val humidity: String = "",
        val windScaleDay: String = "",
        val windDirDay: String = ""
    )
}
