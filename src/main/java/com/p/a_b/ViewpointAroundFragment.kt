/*
 * Shows a screen of nearby scenic spots, built in Compose and hosted inside this fragment. The
 * view model's state picks what is shown: a permission prompt when the location permission flag is
 * false, otherwise a loading, error, empty or list panel. Loading is started in three places: once
 * on first composition, whenever the permission flag becomes true, and after PermissionX reports
 * every requested permission granted. Tapping a card's button opens the bus route activity with
 * that spot's coordinates and name. The composables share the view model through the
 * travelViewModel field, so it must be assigned before any of them reads it.
 */
package com.p.a_b

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.compose.viewModel
import com.p.a_b.bus.BusRouteActivity
import com.p.a_b.bus.ui.LocationPermissionContent
import com.p.a_b.bus.viewmodel.ScenicItem
import com.p.a_b.bus.viewmodel.TravelAroundViewModel
import com.permissionx.guolindev.PermissionX

/**
 * 周边模块 - 周边景点页面
 * 
 * 用户无权限时显示授权按钮卡片
 * 有权限时显示周边景点列表
 */
class ViewpointAroundFragment : Fragment() {
    
    /**
     * Assigned inside the composition in onCreateView, not in a lifecycle callback;
     * ViewpointAroundScreenContent, navigation callbacks and the permission result all read it and
     * depend on that assignment having run first.
     */
    private lateinit var travelViewModel: TravelAroundViewModel
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A ComposeView replaces an XML layout; MATCH_PARENT on both axes lets the Compose tree
        // fill the fragment's container.
        return ComposeView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setContent {
                // viewModel returns the instance already held by the current ViewModelStoreOwner
                // when one exists, so the factory lambda runs only on first creation and
                // recompositions reassign the same object.
                travelViewModel = viewModel { TravelAroundViewModel(requireContext()) }
                
                // 页面可见时自动加载数据
                LaunchedEffect(Unit) {
                    // Unit as the key makes this run once when the content enters composition,
                    // separately from the permission-keyed effect in ViewpointAroundScreenContent.
                    travelViewModel.loadNearbyScenics()
                }
                
                ViewpointAroundScreenContent()
            }
        }
    }
    
    @Preview
    @Composable
    fun ViewpointAroundPreview() {
        // Reads travelViewModel through ViewpointAroundScreenContent, so it depends on the field
        // having been assigned.
        ViewpointAroundScreenContent()
    }
    
    @Composable
    fun ScenicListWithHeader(
        scenics: List<com.p.a_b.bus.viewmodel.ScenicItem>,
        onNavigateToScenic: (ScenicItem) -> Unit,
        modifier: Modifier = Modifier
    ) {
        Box(modifier = modifier.fillMaxSize()) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 20.dp, bottom = 20.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // No key is given, so items are tracked by position; reordering the list
                // recomposes cards by index rather than by spot.
                items(scenics) { scenic ->
                    ScenicCard(
                        scenic = scenic,
                        onNavigate = { onNavigateToScenic(scenic) }
                    )
                }
            }
        }
    }

    @Composable
    fun ScenicCard(
        scenic: ScenicItem,
        onNavigate: () -> Unit
    ) {
        // Fixed 72dp height minus 11dp top and bottom padding leaves 50dp for the name row, the
        // subtitle tag and the button.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(72.dp)
                .shadow(
                    elevation = 4.dp,
                    shape = RoundedCornerShape(10.dp),
                    spotColor = Color.Black.copy(alpha = 0.1f)
                )
                .background(Color.White, RoundedCornerShape(10.dp))
                .padding(start = 14.dp, top = 11.dp, end = 14.dp, bottom = 11.dp)
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // weight(1f) gives the text column whatever width remains after the 8dp spacer
                    // and the button, so a long name or subtitle is ellipsized on one line instead
                    // of pushing the button out of the card.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(
                            text = scenic.name,
                            fontSize = 12.sp,
                            color = Color(0xFF1C1C1C),
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // The tag background wraps only the subtitle text plus 2dp on each side,
                        // so its width follows the subtitle's length.
                        Box(
                            modifier = Modifier
                                .background(Color(0x3395A9DB), RoundedCornerShape(2.dp))
                                .padding(horizontal = 2.dp)
                        ) {
                            Text(
                                text = scenic.subtitle,
                                fontSize = 10.sp,
                                color = Color(0xFF7A7E9C),
                                fontWeight = FontWeight.Medium,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    // Only this button box is clickable, not the whole card; indication = null
                    // removes the ripple, and remember keeps one interaction source across
                    // recompositions.
                    Box(
                        modifier = Modifier
                            .background(
                                Color(0xFFFFE2A1),
                                RoundedCornerShape(11.dp)
                            )
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) { onNavigate() }  // 设置点击监听
                            .padding(start = 12.dp, top = 3.dp, end = 12.dp, bottom = 2.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "到这去",
                            fontSize = 12.sp,
                            color = Color(0xFFE7A000),
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
    
    @Composable
    fun LoadingContent() {
        // Shown while uiState.isLoading is true, which ViewpointContent checks before anything
        // else.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator(color = Color(0xFF6DEFD3))
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = "正在搜索周边景点...",
                    color = Color(0xFF131415),
                    fontSize = 14.sp
                )
            }
        }
    }
    
    /**
     * Displays the view model's message as is; ViewpointContent uses this only when the message is
     * non-empty and loading has finished.
     */
    @Composable
    fun ErrorContent(errorMessage: String) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = errorMessage,
                    color = Color(0xFF131415),
                    fontSize = 16.sp,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center
                )
            }
        }
    }
    
    /**
     * Reached only when not loading, with no error message and an empty scenic list.
     */
    @Composable
    fun EmptyResultContent() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "暂无周边景点",
                    color = Color(0xFF131415),
                    fontSize = 16.sp,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center
                )
            }
        }
    }
    
    /**
     * 顶部标题栏
     */
    @Composable
    fun TopAppBar() {
        // statusBarsPadding comes before height, so the total bar height is the status bar inset
        // plus 50dp and the title is centred in the 50dp below the inset.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(50.dp)
        ) {
            Text(
                text = "周边景点",
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center),
                color = Color.Black,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center
            )
        }
    }
    
    /**
     * 周边景点屏幕内容
     */
    @Composable
    fun ViewpointAroundScreenContent() {
        // 收集UI状态
        val uiState by travelViewModel.uiState.collectAsState()
        
        // 监听权限变化，自动加载景点
        LaunchedEffect(uiState.hasLocationPermission) {
            // Keyed on the permission flag, so the effect restarts on each change; it loads only
            // on a change to true, and a change to false starts no request.
            if (uiState.hasLocationPermission) {
                travelViewModel.loadNearbyScenics()
            }
        }
        
        // The gradient box is drawn first and the Scaffold uses a transparent container, so the
        // 170dp yellow-to-white gradient shows behind the top bar and the top of the content.
        Box(modifier = Modifier.background(Color.White)) {
            // 顶部渐变背景
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(170.dp)
                    .background(
                        Brush.verticalGradient(listOf(Color(0xFFFFE3A2), Color.White))
                    )
            )
            
            // Only the Scaffold's top padding is applied to the body, so content sits below the
            // title bar while no bottom inset is added.
            Scaffold(
                topBar = { TopAppBar() },
                containerColor = Color.Transparent
            ) { paddingValues ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = paddingValues.calculateTopPadding())
                ) {
                    // The permission prompt and the results panel are exclusive; while the flag is
                    // false no loading, error or list state is shown, whatever the view model
                    // holds.
                    if (uiState.hasLocationPermission) {
                        ViewpointContent(
                            modifier = Modifier.fillMaxSize(),
                            uiState = uiState,
                            onNavigateToScenic = this@ViewpointAroundFragment::navigateToScenic
                        )
                    } else {
                        // Function references bind to the fragment instance, so the button
                        // triggers the PermissionX flow defined below.
                        LocationPermissionContent(
                            onRequestPermission = this@ViewpointAroundFragment::requestLocationPermission,
                            description = "用于查看附近景点信息及使用\n路线规划等功能"
                        )
                    }
                }
            }
        }
    }
    
    @Composable
    fun ViewpointContent(
        modifier: Modifier = Modifier,
        uiState: com.p.a_b.bus.viewmodel.ViewpointUiState,
        onNavigateToScenic: (com.p.a_b.bus.viewmodel.ScenicItem) -> Unit
    ) {
        // Branch order sets priority: loading beats an error, and an error beats an empty list.
        // For example, isLoading true with an old error message still shows the spinner, and an
        // empty errorMessage string means no error.
        when {
            uiState.isLoading -> {
                LoadingContent()
            }
            uiState.errorMessage.isNotEmpty() -> {
                ErrorContent(uiState.errorMessage)
            }
            uiState.scenics.isEmpty() -> {
                EmptyResultContent()
            }
            else -> {
                // The incoming modifier is applied only to the list; the other three panels fill
                // the size themselves.
                ScenicListWithHeader(
                    scenics = uiState.scenics,
                    onNavigateToScenic = onNavigateToScenic,
                    modifier = modifier
                )
            }
        }
    }
    
    /**
     * 导航到公交路线页面
     */
    private fun navigateToScenic(scenic: com.p.a_b.bus.viewmodel.ScenicItem) {
        // requireActivity throws if the fragment is not attached, so this must only run from UI
        // callbacks while the fragment is shown; the spot's latitude, longitude and name become
        // the route destination.
        BusRouteActivity.launch(
            context = requireActivity(),
            destinationLat = scenic.location.latitude,
            destinationLng = scenic.location.longitude,
            destinationName = scenic.name,
            isSubway = true,
            startFlag = 0
        )
    }
    
    /**
     * 请求位置权限
     */
    private fun requestLocationPermission() {
        // PermissionX runs the request in stages: onExplainRequestReason shows a rationale dialog
        // for permissions that can still be asked again, onForwardToSettings shows a dialog
        // pointing to system settings for those that can no longer be asked, and request receives
        // the final outcome. allGranted is true only if both fine and coarse location were
        // granted, so granting coarse alone takes the Toast branch.
        PermissionX
            .init(this)
            .permissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    message = "为了更好的用户体验，我们需要获取您的定位权限来查看附近景点",
                    positiveText = "同意",
                    negativeText = "取消"
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    message = "您需要在设置中手动授予定位权限",
                    positiveText = "去设置",
                    negativeText = "取消"
                )
            }
            .request { allGranted, _, deniedList ->
                if (allGranted) {
                    // 权限授予后加载景点
                    travelViewModel.loadNearbyScenics()
                } else {
                    // The Toast names the denied permissions by printing deniedList, so the user
                    // sees the raw permission strings.
                    Toast.makeText(
                        context,
                        "定位权限被拒绝: ${deniedList}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
    }

    companion object
}
