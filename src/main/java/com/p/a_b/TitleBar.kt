/*
 * Draws the title bar that the Compose screens place above their content; each passes its own
 * title and usually ::finish as onBack. A Box stacks the title and the arrow and aligns each one
 * on its own, so the title stays centred across the full width whatever the arrow's size.
 */
package com.p.a_b

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The title bar of the secondary screens: a centred title and a back arrow that calls [onBack].
 */
@Composable
fun TitleBar(title: String, onBack: () -> Unit) {
    // statusBarsPadding comes before height, so the 50dp bar sits below the status bar and the Box
    // grows by the inset.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(50.dp)
    ) {
        Text(
            text = title,
            modifier = Modifier.align(Alignment.Center),
            color = Color.Black,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        // The first padding keeps the arrow 18dp from the edge, outside the tap target. The
        // padding after clickable enlarges the touch area to 18 + 2×12 = 42dp around the 18dp
        // icon.
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "返回",
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 18.dp)
                .clickable(onClick = onBack)
                .padding(12.dp)
                .size(18.dp),
            tint = Color.Black
        )
    }
}
