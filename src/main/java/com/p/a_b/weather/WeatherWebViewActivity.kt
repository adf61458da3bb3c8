/*
 * Displays a web page under the title bar, taking both the address and the title from intent
 * extras; missing extras become empty strings. The WebView is built in AndroidView's factory,
 * which also loads the URL, so later recompositions do not load it again.
 */
package com.p.a_b.weather

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import com.p.a_b.TitleBar

/**
 * Shows the web page of the "url" extra under a title bar with the "title" extra.
 */
class WeatherWebViewActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url").orEmpty()
        val title = intent.getStringExtra("title").orEmpty()
        setContent {
            Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
                TitleBar(title = title, onBack = ::finish)
                // There is no update block, so the URL stays fixed for the life of this view.
                AndroidView(
                    factory = { context ->
                        WebView(context).apply {
                            // Links open inside this screen, not in a browser.
                            webViewClient = WebViewClient()
                            loadUrl(url)
                        }
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}
