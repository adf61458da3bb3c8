/*
 * Renders a white, elevated card that explains why location is needed and offers a button. The
 * card holds no state and never requests the permission itself; it only calls the supplied
 * callback, so the caller owns the request and any re-check afterwards. The description comes from
 * the caller and is centred under a fixed heading.
 */
package com.p.a_b.bus.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 定位权限卡片：说明为何需要定位，按钮调用 [onRequestPermission]
 */
@Composable
fun LocationPermissionContent(onRequestPermission: () -> Unit, description: String) {
    // This padding lies outside the card, so the card sits 20dp in from each edge; the inner
    // Column adds another 20dp inside it.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = "开启定位权限", color = Color(0xFF131415), fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = description, color = Color(0xFF7A7E9C), fontSize = 14.sp, textAlign = TextAlign.Center)
            Spacer(modifier = Modifier.height(16.dp))
            // The button keeps Material's default shape; only its colours are set, an amber fill
            // with white text.
            Button(
                onClick = onRequestPermission,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE7A000), contentColor = Color.White)
            ) {
                Text(text = "去授权")
            }
        }
    }
}
