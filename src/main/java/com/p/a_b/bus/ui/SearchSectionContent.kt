/*
 * Defines the search card's body as a composable lambda value with a ColumnScope receiver.
 * SearchSection can therefore hand it straight to Card's content parameter without wrapping it in
 * another function.
 */
package com.p.a_b.bus.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 搜索卡片内容：一行提示文字
 */
internal val SearchSectionContent: @Composable ColumnScope.() -> Unit = {
    val modifier = Modifier
    // 内联展开的 Row 布局
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(modifier = modifier.width(16.dp))
        Text(
            text = "搜索路线、站点、目的地",
            color = Color(0xFF131415),
            fontSize = 12.sp
        )
        // weight resolves in the enclosing Row's scope. The trailing spacer takes whatever width
        // is left after the 16dp lead and the text.
        Spacer(modifier = modifier.weight(1.0f))
    }
}
