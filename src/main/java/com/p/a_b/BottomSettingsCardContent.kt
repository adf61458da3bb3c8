/*
 * Builds the card for the bottom of the settings screen. A header row shows a circular app icon
 * beside a welcome line containing the app name and a version line. Below it, a full-width row
 * holds three tappable items separated by thin vertical dividers. Each item's tap is forwarded to
 * a method on the receiving fragment. The app name is cached per context, while the version is
 * read again each time the card composes.
 */
package com.p.a_b

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.p.a_b.common.R
import com.p.a_b.http.getVersion

/**
 * Written as an extension on TravelSettingFragment so the click handlers can call its open methods
 * directly.
 */
@Composable
fun TravelSettingFragment.BottomSettingsCardContent() {
    val context = LocalContext.current
    // Keyed on context, so getAppName runs again only when LocalContext supplies a different
    // context, not on every recomposition.
    val appName = remember(context) { getAppName(context) }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(12.0.dp),
    ) {
        Column(
            modifier = Modifier.padding(
                start = 16.dp,
                top = 20.dp,
                end = 30.dp,
                bottom = 16.dp
            ),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Crop scales the logo to fill the whole 72dp square, cutting off any overflow.
                // The clip then trims that square to a circle.
                Image(
                    painter = painterResource(R.mipmap.ic_logo),
                    contentDescription = "应用图标", // 无障碍描述
                    modifier = Modifier
                        .size(72.0.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )

                Spacer(modifier = Modifier.width(6.dp))

                // The 17dp top and bottom padding centres the text block against the icon. At font
                // scale 1, 17 + 22 (title line) + 2 (spacer) + 14 (version line) + 17 = 72dp, the
                // icon's height.
                Column(
                    modifier = Modifier.padding(
                        vertical = 17.dp
                    )
                ) {
                    Text(
                        text = "欢迎使用$appName",
                        color = Color(0xFF131415),
                        fontSize = 16.0.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 22.0.sp
                    )

                    Spacer(modifier = Modifier.height(2.dp))

                    // Unlike appName, this is not wrapped in remember, so getVersion is called on
                    // every recomposition of this block. Its result is placed straight after the
                    // "V" in the version text.
                    val packageInfo = getVersion(context)
                    Text(
                        text = "软件版本V${packageInfo}",
                        color = Color(0xFF131415),
                        fontSize = 10.0.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 14.0.sp
                    )
                }
            }

            Spacer(modifier = Modifier.height(21.dp))

            // SpaceEvenly gives equal gaps between and around all five children: the three items
            // and the two divider boxes.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The onClick lambda only captures the call. openPrivacyPolicy runs on the
                // fragment receiver when the item is tapped, not during composition.
                SettingItemColumn(
                    icon = R.mipmap.ic_fu_own_1_1,
                    title = "隐私政策",
                    onClick = { openPrivacyPolicy() }
                )

                // A 1dp by 50dp filled box used purely as a visual divider; it has no click
                // handling of its own.
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(50.dp)
                        .background(Color(0xFFE0E0E0))
                )

                SettingItemColumn(
                    icon = R.mipmap.ic_fu_own_1_2,
                    title = "用户协议",
                    onClick = { openUserAgreement() }
                )

                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(50.dp)
                        .background(Color(0xFFE0E0E0))
                )

                SettingItemColumn(
                    icon = R.mipmap.ic_fu_own_1_3,
                    title = "意见反馈",
                    onClick = { openFeedbackActivity() }
                )
            }
        }
    }
}
