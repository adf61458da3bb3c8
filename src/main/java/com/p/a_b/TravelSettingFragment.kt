/*
 * Builds a weather screen inside a Fragment by returning a ComposeView. It shows a header image,
 * the current weather and a seven-day forecast list, and it also defines a card composable that
 * shows the app name. TravelSettingScreenContent gets a WeatherViewModel and collects its
 * nowWeather, weatherBeanInfo and cityName flows as state. It passes plain values down to the
 * section composables, so any emission recomposes the tree from that point. A companion object
 * holds one shared fragment instance, and separate methods start the feedback activity or a web
 * view activity for agreement pages.
 */
package com.p.a_b

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.cln.setting.FeedBackSettingActivity
import com.p.a_b.common.R
import com.p.a_b.http.WeatherBeanInfo
import com.p.a_b.viewmodel.WeatherViewModel
import com.p.a_b.viewmodel.WeatherViewModel.DailyForecast
import com.p.a_b.weather.WeatherWebViewActivity

/**
 * The whole view is a Compose tree. Composable member functions build each section, and plain
 * member functions launch other activities through explicit intents.
 */
class TravelSettingFragment : Fragment() {
    companion object {
        /**
         * A single process-wide slot. It stays null until setInstance or requireInstance stores a
         * fragment, and setInstance overwrites whatever was stored before.
         */
        private var INSTANCE: TravelSettingFragment? = null

        fun getInstance(): TravelSettingFragment? = INSTANCE

        // Creates the shared instance on first use
        fun requireInstance(): TravelSettingFragment {
            // A fragment already stored through setInstance is returned as is, so only an empty
            // slot leads to a new TravelSettingFragment being created.
            if (getInstance() == null) {
                setInstance(TravelSettingFragment())
            }
            return getInstance()!!
        }

        fun setInstance(fragment: TravelSettingFragment) {
            INSTANCE = fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The ComposeView takes the place of an XML layout. MATCH_PARENT in both directions makes
        // the screen fill whatever container the fragment is added to.
        return ComposeView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setContent {
                TravelSettingScreenContent()
            }
        }
    }
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun TravelSettingScreenContent() {
        // viewModel() resolves the model from the nearest ViewModelStoreOwner, which here is the
        // hosting fragment. The same WeatherViewModel instance therefore survives recomposition
        // and configuration changes.
        val viewModel: WeatherViewModel = viewModel()
        // Each collectAsState turns a view model flow into Compose state. When any of the three
        // flows emits, this function recomposes and the new values reach the sections below.
        val nowWeather by viewModel.nowWeather.collectAsState()
        val weatherBeanInfo by viewModel.weatherBeanInfo.collectAsState()
        val cityName by viewModel.cityName.collectAsState()

        LoadWeatherData(viewModel)

        // Box stacks its children in order. The 197dp cropped header image is drawn first, then
        // the Scaffold is drawn over it with a transparent container, so the image stays visible
        // behind the top part of the screen.
        Box(modifier = Modifier.background(color = Color.White)){
            AsyncImage(
                model = R.mipmap.ic_fu_main_1_1,
                contentDescription = "背景",
                modifier = Modifier.fillMaxWidth().height(197.dp),
                contentScale = ContentScale.Crop
            )
            // Scaffold measures the topBar and reports its height as the top value of
            // paddingValues. Only that top value is applied, so the scrolling column starts below
            // the bar. rememberScrollState keeps the scroll position across recompositions.
            Scaffold(
                topBar = {
                    TopAppBar()
                },
                containerColor = Color.Transparent,
                content = { paddingValues ->
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(top = paddingValues.calculateTopPadding())
                            .verticalScroll(rememberScrollState())
                    ) {
                        Spacer(modifier = Modifier.height(20.dp))
                        BottomSettingsCardContent()
                        Spacer(modifier = Modifier.height(31.dp))
                        CurrentWeatherSection(
                            nowWeather = nowWeather,
                            cityName = cityName
                        )
                        Spacer(modifier = Modifier.height(27.dp))
                        Text(
                            text = "七日周报",
                            modifier = Modifier.padding(start = 20.dp),
                            color = Color(0xFF2C2C2C),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(10.dp))
                        // getWeeklyForecasts runs again on every recomposition with the latest
                        // weatherBeanInfo. The size of the list it returns decides how many
                        // forecast rows appear.
                        WeeklyForecastList(
                            forecasts = viewModel.getWeeklyForecasts(weatherBeanInfo)
                        )
                        Spacer(modifier = Modifier.height(31.dp))
                    }
                }
            )
        }
    }

    @Composable
    fun WeeklyForecastList(
        forecasts: List<DailyForecast>,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Only index 0 gets isFirst = true, so just the first forecast row is highlighted. An
            // empty list leaves the column with no children and only the surrounding spacers
            // remain.
            forecasts.forEachIndexed { index, forecast ->
                WeeklyForecastItem(
                    forecast = forecast,
                    isFirst = index == 0
                )
            }
        }
    }

    @Composable
    fun WeeklyForecastItem(
        forecast: DailyForecast,
        isFirst: Boolean
    ) {
        // Modifier order matters here. The shadow and the background share the 6dp rounded shape,
        // and the padding is applied after the background so it sits inside the coloured area. For
        // example, the first row is filled with 0xFFCCE4FF and every other row is white.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 4.dp,
                    shape = RoundedCornerShape(6.dp),
                    spotColor = Color(0x33000000)
                )
                .background(
                    color = if (isFirst) Color(0xFFCCE4FF) else Color.White,
                    shape = RoundedCornerShape(6.dp)
                )
                .padding(horizontal = 12.dp, vertical = 9.dp)
        ) {
            // Every child, dots included, is separated by a fixed 6dp. The icon-and-day block is
            // fixed at 54dp, the date has a minimum width of 23dp and the description a minimum of
            // 36dp, so columns line up across rows while the texts are short; a longer text widens
            // only its own row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 天气图标
                Row(
                    modifier = Modifier.width(54.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Whatever getWeatherIcon returns is handed straight to Coil as the image
                    // model and drawn at 18dp square.
                    AsyncImage(
                        model = forecast.getWeatherIcon(),
                        contentDescription = "天气图标",
                        modifier = Modifier.size(18.dp)
                    )

                    Text(
                        text = forecast.getDayOfWeek(),
                        fontSize = 12.sp,
                        color = Color(0xFF2C2C2C),
                        lineHeight = 17.sp,
                    )
                }

                // 分隔点
                Box(
                    modifier = Modifier
                        .size(2.dp)
                        .background(Color(0xFF2C2C2C), shape = CircleShape)
                )

                // 日期
                Text(
                    text = forecast.getDateString(),
                    fontSize = 12.sp,
                    color = Color(0xFF2C2C2C),
                    modifier = Modifier.defaultMinSize(minWidth = 23.dp),
                    textAlign = TextAlign.Center,
                    lineHeight = 17.sp
                )

                // 分隔点
                Box(
                    modifier = Modifier
                        .size(2.dp)
                        .background(Color(0xFF2C2C2C), shape = CircleShape)
                )

                // 温度/天气
                Text(
                    text = forecast.getWeatherDescription(),
                    fontSize = 12.sp,
                    color = Color(0xFF2C2C2C),
                    modifier = Modifier.defaultMinSize(minWidth = 36.dp),
                    textAlign = TextAlign.Center,
                    lineHeight = 17.sp
                )

                // 分隔点
                Box(
                    modifier = Modifier
                        .size(2.dp)
                        .background(Color(0xFF2C2C2C), shape = CircleShape)
                )

                // 风力等级
                Text(
                    text = forecast.getWindLevel() + "级",
                    fontSize = 12.sp,
                    color = Color(0xFF2C2C2C),
                    lineHeight = 17.sp
                )

                // 占位，把风向推到右侧
                Spacer(
                    modifier = Modifier
                        .weight(1F)
                )

                // 风向
                Text(
                    text = forecast.getWindDirection(),
                    fontSize = 12.sp,
                    color = Color(0xFF2C2C2C),
                    lineHeight = 17.sp
                )
            }
        }
    }

    @Composable
    fun CurrentWeatherSection(
        nowWeather: WeatherBeanInfo.Weather7D?,
        cityName: String,
    ) {
        // The transparent background draws nothing, so the header image or the white Box shows
        // through. Only the 30dp horizontal padding affects layout.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 30.dp)
                .background(
                    color = Color.Transparent,
                )
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the text column all the width left over after the 144dp icon.
                // Long text therefore wraps inside that column instead of pushing the icon off
                // screen.
                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    Row(
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Every degree sign is removed from tempMax, so "28°" becomes "28",
                        // because the sign is drawn separately at 38sp beside the number. When
                        // nowWeather is null the fixed text "28" is shown.
                        Text(
                            text = nowWeather?.tempMax?.replace("°","") ?: "28",
                            fontSize = 60.sp,
                            color = Color(0xFF131415),
                            fontWeight = FontWeight.Bold,
                            lineHeight = 84.sp
                        )

                        // This small column stacks the degree sign above the day's weather text.
                        // The parent Row's Top alignment keeps the sign level with the top of the
                        // large number.
                        Column {
                            Text(
                                text = "°",
                                fontSize = 38.sp,
                                color = Color(0xFF131415),
                                fontWeight = FontWeight.Bold,
                                lineHeight = 53.sp
                            )
                            Text(
                                text = nowWeather?.textDay ?: "晴",
                                fontSize = 14.sp,
                                color = Color(0xFF131415),
                                modifier = Modifier.padding(start = 8.dp),
                                lineHeight = 20.sp
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(-7.dp))
                    // substringBefore keeps the text before the first degree sign, or the whole
                    // string if there is none. For example, tempMax "26°" and tempMin "16°" give
                    // "<cityName>   |   26°C～16°C". The fallbacks here are 26 and 16, not the 28
                    // used by the large number above.
                    Text(
                        text = "${cityName}   |   ${nowWeather?.tempMax?.substringBefore("°") ?: "26"}°C～${nowWeather?.tempMin?.substringBefore("°") ?: "16"}°C",
                        fontSize = 14.sp,
                        color = Color(0xFF131415),
                        lineHeight = 20.sp
                    )
                }
                // Inside the non-null branch, a smart cast lets nowWeather.textDay be read without
                // a safe call. Without data, a fixed mipmap drawable is used instead.
                val weatherIcon = if (nowWeather != null) {
                    WeatherUtils.getWeatherIcon(nowWeather.textDay)
                } else {
                    R.mipmap.ic_chang_own_2_1
                }

                // Both branches yield a resource id, and AsyncImage accepts that id as its model
                // and draws it at 144dp square.
                AsyncImage(
                    model = weatherIcon,
                    contentDescription = "天气图标",
                    modifier = Modifier.size(144.dp)
                )
            }
        }
    }

    /**
     * A reusable icon-above-title tap target. The caller supplies onClick, and the title doubles
     * as the image's content description.
     */
    @Composable
    fun SettingItemColumn(
        @DrawableRes icon: Int,
        title: String,
        onClick: () -> Unit,
    ) {
        // Setting indication to null removes the ripple on tap. The remembered interaction source
        // is reused across recompositions. clickable comes before padding, so the 4dp padding is
        // part of the tappable area.
        Column(
            modifier = Modifier
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onClick
                )
                .padding(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Only the height is fixed at 26dp. ContentScale.Fit scales the drawable to that
            // height while keeping its aspect ratio, so the width follows each icon's proportions.
            AsyncImage(
                model = icon,
                contentDescription = title,
                modifier = Modifier.height(26.dp),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = title,
                fontSize = 12.sp,
                color = Color(0xFF383838),
                fontWeight = FontWeight.Medium,
                lineHeight = 17.sp
            )
        }
    }

    /**
     * This bar draws nothing and only takes up space: the system bar insets plus 50dp. Scaffold
     * reports that total as the top padding for the content column.
     */
    @Composable
    fun TopAppBar() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .systemBarsPadding()
                .height(50.dp)
        ) {

        }
    }

    /**
     * Starts FeedBackSettingActivity with an explicit intent that carries no extras.
     */
    fun openFeedbackActivity() {
        val intent = Intent(activity, FeedBackSettingActivity::class.java)
        startActivity(intent)
    }

    /**
     * Starts WeatherWebViewActivity with two string extras under the keys "url" and "title".
     * requireActivity throws IllegalStateException if the fragment is not attached to an activity
     * when this is called.
     */
    fun openPrivacyPolicy() {
        val intent = Intent(requireActivity(), WeatherWebViewActivity::class.java)
        intent.putExtra("url", "http://api.agreements.example/agreement/app/privacy")
        intent.putExtra("title", "隐私协议")
        startActivity(intent)
    }

    /**
     * Follows the same pattern as openPrivacyPolicy and differs only in the two extra values.
     */
    fun openUserAgreement() {
        val intent = Intent(requireActivity(), WeatherWebViewActivity::class.java)
        intent.putExtra("url", "http://api.agreements.example/agreement/app/user")
        intent.putExtra("title", "用户条款")
        startActivity(intent)
    }

    /**
     * The app name is looked up on every composition. getApplicationInfo is called with flags 0
     * for this app's own package name, and getApplicationLabel turns the result into the label
     * text shown in the card.
     */
    @Composable
    fun BottomSettingsCard() {
        val appContext = LocalContext.current
        val appInfo = appContext.packageManager.getApplicationInfo(appContext.packageName, 0)
        val appName = appContext.packageManager.getApplicationLabel(appInfo).toString()
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
        ) {
            // A white card with 20dp rounded corners and 4dp default elevation. It is inset 20dp
            // from each side by the surrounding Box.
            Card(
                modifier = Modifier
                    .fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color(0xFFFFFFFF)
                ),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = 4.dp
                )
            ) {
                // The content is centred horizontally, with 26dp of vertical padding above the
                // name and below the second line.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = 20.dp,
                            vertical = 26.dp
                        ),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = appName,
                        fontSize = 20.sp,
                        color = Color(0xFF21212C),
                        lineHeight = 28.sp
                    )
                    Text(
                        text = "\uD83C\uDF08\uD83C\uDF08\uD83C\uDF08\uD83C\uDF08\uD83C\uDF08\uD83C\uDF08\uD83C\uDF08\uD83C\uDF08\uD83C\uDF08\uD83C\uDF08",
                        fontSize = 18.sp,
                        color = Color(0xFF21212C),
                        lineHeight = 28.sp
                    )
                }
            }
        }
    }

    /**
     * The preview renders the full screen content, so it goes through the same viewModel() lookup
     * and flow collection as the running fragment.
     */
    @Composable
    @Preview(showSystemUi = true)
    fun TravelSettingPreview() {
        TravelSettingScreenContent()
    }
}
