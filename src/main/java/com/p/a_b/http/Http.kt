/*
 * Provides the blocking HTTP helper behind every network call shown, plus a version lookup.
 * request joins the base_url string resource with the path. Callers therefore put any query
 * string, already encoded, into the path.
 */
package com.p.a_b.http

import android.content.Context
import com.p.a_b.common.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** The app's versionName. */
fun getVersion(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

/**
 * Calls the service at R.string.base_url + [path]: a GET, or a POST of the JSON [body]. Returns the
 * answer's text; throws IOException when the service can't be reached or answers no 2xx. It blocks,
 * so callers run it off the main thread.
 */
fun request(context: Context, path: String, body: String? = null): String {
    val connection = URL(context.getString(R.string.base_url) + path).openConnection() as HttpURLConnection
    // Allows 5 s to connect and 5 s per read; a timeout throws and reaches callers as an
    // exception.
    connection.connectTimeout = 5000
    connection.readTimeout = 5000
    try {
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // toByteArray encodes as UTF-8, which matches the declared charset.
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        // Reading responseCode sends the request if it has not gone yet. Without a body the method
        // stays at the default, GET.
        if (connection.responseCode !in 200..299) {
            throw IOException("HTTP ${connection.responseCode} for $path")
        }
        return connection.inputStream.bufferedReader().use { it.readText() }
    } finally {
        // disconnect runs on every exit, including the throw above.
        connection.disconnect()
    }
}
