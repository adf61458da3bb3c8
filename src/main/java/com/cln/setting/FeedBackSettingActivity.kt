/*
 * Collects feedback text on a Compose screen and sends it through request as a JSON object with a
 * single "content" field, on an IO thread. The text lives in Compose state inside setContent. The
 * submit button passes the current value to submit, which checks it and sends it. On success it
 * toasts and finishes; on failure it toasts and stays open with the text still in the field.
 */
package com.cln.setting

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.p.a_b.TitleBar
import com.p.a_b.http.request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 意见反馈: the text is sent to the service's feedback endpoint.
 */
class FeedBackSettingActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // All typed text lives in this remembered state. Each keystroke replaces it and
            // recomposes the field, so the button's lambda below always sees the latest value.
            var content by remember { mutableStateOf("") }
            Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
                TitleBar(title = "意见反馈", onBack = ::finish)
                Column(modifier = Modifier.padding(20.dp)) {
                    OutlinedTextField(
                        value = content,
                        onValueChange = { content = it },
                        modifier = Modifier.fillMaxWidth().height(180.dp),
                        placeholder = { Text("请输入您的意见或建议") }
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                    Button(onClick = { submit(content) }, modifier = Modifier.fillMaxWidth()) {
                        Text("提交")
                    }
                }
            }
        }
    }

    /** Empty text is refused; otherwise the screen closes once the service has it. */
    private fun submit(content: String) {
        // isBlank also refuses whitespace-only input such as "   ", and then no request is made.
        if (content.isBlank()) {
            toast("请输入反馈内容")
            return
        }
        // lifecycleScope ties the send to this activity. The coroutine resumes on the main thread,
        // so the toast and finish run there.
        lifecycleScope.launch {
            val sent = withContext(Dispatchers.IO) {
                // Any exception from request becomes false, including the IOException thrown for a
                // non-2xx answer. The answer's body is not looked at.
                runCatching { request(this@FeedBackSettingActivity, "feedback", Gson().toJson(mapOf("content" to content))) }.isSuccess
            }
            if (sent) {
                toast("提交成功，感谢您的反馈")
                finish()
            } else {
                // The screen stays open, so the same text can be submitted again.
                toast("提交失败，请稍后重试")
            }
        }
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
