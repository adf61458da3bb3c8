/*
 * Builds the weather screen's list content as six items in a fixed order: a spacer, the main
 * weather card, a spacer, the seven-day card, health tips and a closing spacer. As a Function1
 * over LazyListScope, an instance can be passed where a LazyListScope.() -> Unit content lambda is
 * expected.
 */
package com.p.a_b

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.p.a_b.http.WeatherBeanInfo

/**
 * 构建天气屏幕的 LazyColumn 内容
 */
internal class WeatherScreenLazyColumn(
    private val activity: WeatherActivity,
    private val cityName: State<String>,
    private val date: State<String>,
    private val day: State<String>,
    private val nowWeather: State<WeatherBeanInfo.Weather7D?>,
    private val weatherBeanInfo: State<WeatherBeanInfo?>
) : Function1<LazyListScope, Unit> {
    /**
     * Items appear in the order these calls run, so moving a scope.item call moves that block on
     * screen.
     */
    override operator fun invoke(scope: LazyListScope) {
        // 顶部间距
        scope.item {
            Spacer(modifier = Modifier.height(16.dp))
        }

        // 主天气卡片
        scope.item {
            // Values are read from the states inside the item lambda, not when
            // this object is built.
            activity.MainWeatherCard(
                cityName = cityName.value,
                date = date.value,
                day = day.value,
                nowWeather = nowWeather.value
            )
        }

        // 中间间距
        scope.item {
            Spacer(modifier = Modifier.height(16.dp))
        }

        // 7日天气卡片
        scope.item {
            // The nullable value is passed on unchanged, with no null check here.
            activity.SevenDayWeatherCard(weatherBeanInfo = weatherBeanInfo.value)
        }

        // 健康提示
        scope.item {
            // This item reads none of the constructor's states.
            activity.HealthTipsSection()
        }

        // 底部间距
        scope.item {
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}
