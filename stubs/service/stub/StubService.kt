/*
 * Stand-in for the weather, places and feedback service, which can't be had here: a small HTTP
 * server on 127.0.0.1 at the port of the app's R.string.base_url. Its values come from stubs/data.
 *   GET  /weather/7d?city=北京               the city's 7 days from today; an unknown city: 404
 *   GET  /scenic/around?lat=&lng=&radius=   the spots within radius metres, nearest first, with distance
 *   POST /feedback {"content": "…"}         kept in [feedback]; empty content: 400
 */
package stub

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Reads both CSV files once, at construction, dropping the header and blank lines and splitting on
 * every comma, so no field may contain one. Weather dates are not in the data: row i of a city is
 * given today plus i days. weatherRequests counts every weather call, 404s included. start must
 * run before stop, since server is lateinit.
 */
class StubService(private val port: Int = 8765, dataDir: File = File("stubs/data")) {
    val feedback = CopyOnWriteArrayList<String>()
    @Volatile var weatherRequests = 0
        private set
    private val weather = rows(File(dataDir, "weather.csv")).groupBy { it[0] }
    private val scenics = rows(File(dataDir, "scenics.csv"))
    private lateinit var server: HttpServer

    fun start() = apply {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/weather/7d") { exchange ->
            weatherRequests++
            val days = weather[query(exchange)["city"]]
            if (days == null) {
                answer(exchange, 404, mapOf("code" to "404"))
            } else {
                val daily = days.mapIndexed { i, d ->
                    mapOf(
                        "fxDate" to LocalDate.now().plusDays(i.toLong()).toString(), "textDay" to d[1],
                        "tempMax" to d[2], "tempMin" to d[3], "pressure" to d[4], "humidity" to d[5],
                        "windScaleDay" to d[6], "windDirDay" to d[7]
                    )
                }
                answer(exchange, 200, mapOf("code" to "200", "daily" to daily))
            }
        }
        server.createContext("/scenic/around") { exchange ->
            val q = query(exchange)
            val lat = q.getValue("lat").toDouble()
            val lng = q.getValue("lng").toDouble()
            val near = scenics
                .map { it to distance(lat, lng, it[2].toDouble(), it[3].toDouble()) }
                .filter { it.second <= q.getValue("radius").toDouble() }
                .sortedBy { it.second }
                .map { (s, d) -> mapOf("name" to s[0], "address" to s[1], "lat" to s[2].toDouble(), "lng" to s[3].toDouble(), "distance" to d.toInt()) }
            answer(exchange, 200, mapOf("scenics" to near))
        }
        server.createContext("/feedback") { exchange ->
            val body = exchange.requestBody.bufferedReader().readText()
            val content = JsonParser.parseString(body).asJsonObject["content"]?.asString.orEmpty()
            if (exchange.requestMethod != "POST" || content.isBlank()) {
                answer(exchange, 400, mapOf("code" to "400"))
            } else {
                feedback += content
                answer(exchange, 200, mapOf("code" to "200"))
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun rows(file: File) = file.readLines().drop(1).filter { it.isNotBlank() }.map { it.split(",") }

    private fun query(exchange: HttpExchange) = exchange.requestURI.rawQuery.orEmpty().split("&")
        .filter { "=" in it }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun answer(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = Gson().toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** Metres between two points (haversine). */
    private fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
        return 2 * 6371000 * asin(sqrt(a))
    }
}
