/*
 * Shows a weather screen in Jetpack Compose for the city that the view model reports as current.
 * onCreate sets dark status-bar and navigation-bar icons, asks the view model to load weather,
 * records the current city name and sets the content. onResume compares the view model's current
 * city with that record and reloads only when they differ. This covers the case where the city
 * changed while another screen was in front, such as the one opened by tapping the title.
 * WeatherScreenContent collects the view model's flows, builds the title and passes state holders
 * to the list builder, while the other composables draw the main card, info tiles, forecast rows
 * and fixed health tips.
 */
package com.p.a_b

import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.p.a_b.common.R
import com.p.a_b.http.WeatherBeanInfo
import com.p.a_b.viewmodel.WeatherViewModel
import com.p.a_b.weather.AddCityActivity

class WeatherActivity : ComponentActivity() {
    /**
     * Scoped to this activity by the viewModels delegate, so the same instance serves onCreate,
     * onResume and every composable below across recompositions.
     */
    private val viewModel: WeatherViewModel by viewModels()
    /**
     * Holds the city name whose weather was last requested; onResume compares against it to decide
     * whether a reload is needed.
     */
    private var currentCity = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dark status-bar font and navigation icons suit the white background used by the Scaffold
        // and the list below.
        com.gyf.immersionbar.ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarDarkIcon(true)
            .init()
        // 加载当前城市天气
        viewModel.loadWeather()
        // 获取城市名称
        val cityBean = viewModel.getCurrentCity()
        // When the view model has no current city, or its city is null, the name falls back to
        // "北京", so currentCity is never left empty after onCreate.
        val cityName = cityBean?.cityName ?: "北京"
        currentCity = cityName  // 记录当前城市
        setContent {
            WeatherScreenContent()
        }
    }
    /**
     * onResume also runs right after onCreate, but then the name equals the one just recorded, so
     * no second load happens. Later resumes reload only when the current city differs, for example
     * "北京" changing to another name.
     */
    override fun onResume() {
        super.onResume()
            val cityBean = viewModel.getCurrentCity()
            val cityName = cityBean?.cityName ?: "北京"
            // The same "北京" fallback as onCreate is used, so a missing city on both sides compares
            // equal and does not trigger a reload.
            if (cityName != currentCity) {
                currentCity = cityName
                viewModel.loadWeather()
        }
    }
    /**
     * Calls the same content that the activity sets, so the preview draws the real screen layout.
     */
    @Composable
    @Preview
    fun WeatherScreenPreview() {
        WeatherScreenContent()
    }
    /**
     * Reads the view model's flows, formats the title and builds the scrolling body. It recomposes
     * whenever any collected flow emits.
     */
    @Composable
    fun WeatherScreenContent() {
        val cityName by viewModel.cityName.collectAsState()
        val date by viewModel.date.collectAsState()
        val day by viewModel.day.collectAsState()
        val nowWeather by viewModel.nowWeather.collectAsState()
        val weatherInfo by viewModel.weatherBeanInfo.collectAsState()
        val city by viewModel.city.collectAsState()

        // 格式化日期显示
        val formattedDate = if (date.isNotEmpty()) {
            // Keeps only the part after "/" in date, padded to two digits, then appends day, also
            // padded. For example, parts[1] "3" and day "7" give "03/07". Any other number of
            // parts keeps date unchanged and appends "/$day". An empty date gives an empty string.
            val parts = date.split("/")
            if (parts.size == 2) {
                "${parts[1].padStart(2, '0')}/${day.padStart(2, '0')}"
            } else {
                "$date/$day"
            }
        } else ""
        // Only the top inset from the Scaffold is applied, so the list starts below the title bar
        // and runs to the bottom edge.
        Scaffold(
            containerColor = androidx.compose.ui.graphics.Color.White,
            topBar = {
                TopAppBar(
                    city = "$cityName  $formattedDate"
                )
            }
        ) { paddingValues ->
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = paddingValues.calculateTopPadding())
                    .background(androidx.compose.ui.graphics.Color.White),
                horizontalAlignment = Alignment.CenterHorizontally,
                content = WeatherScreenLazyColumn(
                    this@WeatherActivity,
                    rememberUpdatedState(cityName),
                    rememberUpdatedState(date),
                    rememberUpdatedState(day),
                    rememberUpdatedState(nowWeather),
                    rememberUpdatedState(weatherInfo)
                )
            )
        }
    }

    /**
     * The title Box applies statusBarsPadding before its fixed 50dp height, so the bar sits below
     * the status bar. It stacks the clickable title text and a back button in the same Box.
     */
    @Composable
    fun TopAppBar(city: String) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(50.dp)
        ) {
            Text(
                text = city,
                color = androidx.compose.ui.graphics.Color.Black,
                modifier = Modifier
                    .align(Alignment.Center)
                    .clickable {
                        // Tapping the title opens the city picker with the "isMulti" extra set to
                        // false. Any resulting city change is picked up by onResume when this
                        // activity returns to the front.
                        val intent = Intent(this@WeatherActivity, AddCityActivity::class.java)
                        intent.putExtra("isMulti", false)
                        startActivity(intent)
                    },

                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // The interaction source is remembered so it survives recomposition. With indication =
            // null, the back button shows no ripple when pressed.
            val interactionSource = remember { MutableInteractionSource() }
            // The 18dp start padding comes before clickable and the 12dp padding comes after it.
            // The tappable area is therefore the 18dp icon plus 12dp on each side, 42dp square,
            // and it is inset 18dp from the edge.
            Box(
                modifier = Modifier
                    .padding( start = 18.dp)
                    .align(Alignment.CenterStart)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ){
                        finish()
                }
                    .padding(12.dp),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "返回",
                    modifier = Modifier
                        .size(18.dp),
                    tint = androidx.compose.ui.graphics.Color.Black
                )
            }
        }
    }

    /**
     * Draws the large current-weather block over a background image, followed by a row of three
     * info tiles. Every field of nowWeather has a literal fallback, so the card renders while the
     * weather is still null.
     */
    @Composable
    fun MainWeatherCard(cityName: String, date: String, day: String, nowWeather: WeatherBeanInfo.Weather7D?) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // 主要天气信息
            Box(
                modifier = Modifier.size(220.dp).align(Alignment.CenterHorizontally)
            ) {
                // 背景图
                AsyncImage(
                    model = R.mipmap.ic_xing_weather_1_1,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )

                // 前景天气内容
                Column(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 天气图标
                    AsyncImage(
                        model = WeatherUtils.getWeatherIcon(nowWeather?.textDay ?: "晴"),
                        contentDescription = "天气图标",
                        modifier = Modifier.size(60.dp)
                    )

                    // The 18dp gap separates the icon from the large temperature figure.
                    Spacer(modifier = Modifier.height(18.dp))

                    // 温度
                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Shows the day's maximum temperature, tempMax, as the large figure, with
                        // "28" shown when there is no data yet.
                        Text(
                            text = nowWeather?.tempMax ?: "28",
                            fontSize = 80.sp,
                            color = androidx.compose.ui.graphics.Color(0xFF4F4F4F),
                            fontWeight = FontWeight.Bold,
                            lineHeight = 112.sp
                        )

                        // The 20dp top padding, together with Alignment.Top on the Row, places the
                        // small unit beside the upper part of the 80sp number.
                        Text(
                            text = "°C",
                            fontSize = 20.sp,
                            color = androidx.compose.ui.graphics.Color(0xFF4F4F4F),
                            fontWeight = FontWeight.Bold,
                            lineHeight = 28.sp,
                            modifier = Modifier.padding(top = 20.dp)
                        )
                    }

                    // The negative 20dp offset pulls the condition text up into the empty space
                    // below the tall 112sp line height of the temperature.
                    Text(
                        text = nowWeather?.textDay ?: "雾霾",
                        fontSize = 18.sp,
                        color = androidx.compose.ui.graphics.Color(0xFF4F4F4F),
                        fontWeight = FontWeight.Bold,
                        lineHeight = 25.sp,
                        modifier = Modifier.offset(y = (-20).dp)
                    )
                }
            }

            // 详细天气信息卡片
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // 气压
                WeatherInfoCard(
                    icon = R.mipmap.ic_xing_weather_2_1,
                    label = "气压",
                    value = "${nowWeather?.pressure ?: "1000"}hPa",
                    modifier = Modifier.weight(1f)
                )

                // 湿度
                WeatherInfoCard(
                    icon = R.mipmap.ic_xing_weather_2_2,
                    label = "湿度",
                    value = "${nowWeather?.humidity ?: "45"}%",
                    modifier = Modifier.weight(1f)
                )

                // 风速
                WeatherInfoCard(
                    icon = R.mipmap.ic_xing_weather_2_3,
                    label = "风速",
                    value = "${nowWeather?.windScaleDay ?: "2"}级",
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }

    /**
     * One rounded tile showing an icon, a label and a value. The caller's modifier comes first in
     * the chain, so a weight passed in, as MainWeatherCard does with weight(1f), sizes the whole
     * tile including its shadow.
     */
    @Composable
    fun WeatherInfoCard(
        icon: Int,
        label: String,
        value: String,
        modifier: Modifier = Modifier
    ) {
        // The shadow is applied before the background so it is drawn outside the same 10dp rounded
        // shape. The padding is applied last, so it only insets the content.
        Box(
            modifier = modifier
                .shadow(6.dp, RoundedCornerShape(10.dp), spotColor = androidx.compose.ui.graphics.Color(0x1F000000))
                .background(
                    color = androidx.compose.ui.graphics.Color.White,
                    shape = RoundedCornerShape(10.dp)
                )
                .padding(horizontal = 10.dp, vertical = 8.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                AsyncImage(
                    model = icon,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
                // The 6dp gap separates the 20dp icon from the label and value column.
                Spacer(modifier = Modifier.width(6.dp))
                Column {
                    Text(
                        text = label,
                        fontSize = 12.sp,
                        color = androidx.compose.ui.graphics.Color(0xFF9C9C9C),
                        fontWeight = FontWeight.Medium,
                        lineHeight = 17.sp
                    )
                    // The 4dp gap keeps the 12sp label and the 16sp value visually grouped.
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = value,
                        fontSize = 16.sp,
                        color = androidx.compose.ui.graphics.Color(0xFF4F4F4F),
                        fontWeight = FontWeight.Bold,
                        lineHeight = 22.sp
                    )
                }
            }
        }
    }

    /**
     * The forecast list is rebuilt from weatherBeanInfo through the view model on every
     * recomposition of this card. The card has a fixed 335dp width rather than filling the parent.
     */
    @Composable
    fun SevenDayWeatherCard(weatherBeanInfo: WeatherBeanInfo?) {
        // The view model turns the raw info into DayForecast rows, each carrying dayLabel,
        // weatherText, tempMin and tempMax.
        val weatherList = viewModel.getSevenDayForecast(weatherBeanInfo)
        Box(
            modifier = Modifier
                .width(335.dp)
                .shadow(
                    elevation = 4.dp,
                    shape = RoundedCornerShape(6.dp),
                    spotColor = androidx.compose.ui.graphics.Color(0x33000000)
                )
                .background(
                    color = androidx.compose.ui.graphics.Color.White,
                    shape = RoundedCornerShape(6.dp),

                )
                .padding(horizontal = 20.dp, vertical = 10.dp)
        ) {
            // The 19dp spacing applies only between rows. A list shorter than seven shows every
            // entry, and an empty list leaves just the padded white card.
            Column(
                verticalArrangement = Arrangement.spacedBy(19.dp)
            ) {
                // 最多显示 7 天
                weatherList.take(7).forEach { weather ->
                    SevenDayWeatherItem(weather)
                }
            }
        }
    }

    /**
     * One forecast row: the day label on the left, the icon in the middle and the temperature
     * range on the right.
     */
    @Composable
    fun SevenDayWeatherItem(forecast: WeatherViewModel.DayForecast) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // 星期几 - 固定宽度 32dp
            Text(
                text = forecast.dayLabel,
                fontSize = 12.sp,
                color = androidx.compose.ui.graphics.Color(0xFF2C2C2C),
                fontWeight = FontWeight.Medium,
                lineHeight = 17.sp,
                modifier = Modifier.width(32.dp)
            )

            // Together with the matching spacer below, this splits the leftover width equally, so
            // the icon sits midway between the 32dp label and the temperature text.
            Spacer(modifier = Modifier.weight(1f))

            // 天气图标
            AsyncImage(
                model = WeatherUtils.getWeatherIcon(forecast.weatherText),
                contentDescription = "天气图标",
                modifier = Modifier.size(18.dp)
            )

            // This second weight(1f) spacer balances the first one, centring the icon between the
            // label and the temperature text.
            Spacer(modifier = Modifier.weight(1f))

            // 温度
            Text(
                text = "${forecast.tempMin}°C / ${forecast.tempMax}°C",
                fontSize = 12.sp,
                color = androidx.compose.ui.graphics.Color(0xFF2C2C2C),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.End,
                lineHeight = 17.sp
            )
        }
    }

    /**
     * Shows a heading and three fixed tips that do not depend on any weather data.
     */
    @Composable
    fun HealthTipsSection() {
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .padding(top = 30.dp)
        ) {
            // 标题
            Text(
                text = "健康小知识",
                fontSize = 16.sp,
                color = androidx.compose.ui.graphics.Color(0xFF3F3F3F),
                fontWeight = FontWeight.Bold,
                lineHeight = 22.sp
            )

            // The 11dp gap separates the heading from the first tip box.
            Spacer(modifier = Modifier.height(11.dp))

            // 三个小知识
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = androidx.compose.ui.graphics.Color(0xFFFFF9E2),
                        shape = RoundedCornerShape(10.dp)
                    )
                    .padding(horizontal = 12.dp, vertical = 14.dp)
            ) {
                Text(
                    text = "加强户外锻炼，可以适当慢跑或者散步，增强自身抵抗力，同时也要注意气候变化，及时增添衣物，预防着凉。",
                    fontSize = 14.sp,
                    color = androidx.compose.ui.graphics.Color(0xFF8C8C8C),
                    fontWeight = FontWeight.Medium,
                    lineHeight = 20.sp
                )
            }

            // The 10dp gaps between the three identical pale-yellow boxes keep them evenly spaced.
            Spacer(modifier = Modifier.height(10.dp))

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = androidx.compose.ui.graphics.Color(0xFFFFF9E2),
                        shape = RoundedCornerShape(10.dp)
                    )
                    .padding(horizontal = 12.dp, vertical = 14.dp)
            ) {
                Text(
                    text = "保持充足的睡眠时间，每天至少7-8小时。规律作息有助于增强免疫力，提高身体抵抗力，让您精神饱满地迎接每一天。",
                    fontSize = 14.sp,
                    color = androidx.compose.ui.graphics.Color(0xFF8C8C8C),
                    fontWeight = FontWeight.Medium,
                    lineHeight = 20.sp
                )
            }

            // This is the same 10dp gap as above, placed before the last tip.
            Spacer(modifier = Modifier.height(10.dp))

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = androidx.compose.ui.graphics.Color(0xFFFFF9E2),
                        shape = RoundedCornerShape(10.dp)
                    )
                    .padding(horizontal = 12.dp, vertical = 14.dp)
            ) {
                Text(
                    text = "多喝温开水，保持身体水分充足。每天饮水量应达到1500-2000毫升，有助于促进新陈代谢，排出体内毒素。",
                    fontSize = 14.sp,
                    color = androidx.compose.ui.graphics.Color(0xFF8C8C8C),
                    fontWeight = FontWeight.Medium,
                    lineHeight = 20.sp
                )
            }
        }
    }

}
