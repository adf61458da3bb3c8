/*
 * Wraps the SearchSectionContent lambda in a grey rounded card that spans the width, less 20dp on
 * each side.
 */
package com.p.a_b.bus.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 搜索卡片：内容见 SearchSectionContent
 */
@Composable
fun SearchSection(modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so its settings apply before the width and padding added
    // here.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFF2F3F5)),
        content = SearchSectionContent
    )
}
