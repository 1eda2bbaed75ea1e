package netease.http

import kx.music.equalizer.player.MyApplication
import settings.AppSettings
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Blocking HTTP for the lyric script. When the setting [AppSettings.KEY_LYRIC_SERVER] holds a
 * base address (e.g. http://host:port), requests go there with their own path and query instead
 * of the script's host.
 */
object HttpHelper {

    /**
     * Ten seconds each for connecting and reading, so a stalled server ends in an exception
     * instead of a hang.
     */
    private const val TIMEOUT_MS = 10_000

    /** Form POST; returns the response body. */
    @JvmStatic
    fun sendPost(url: String, form: List<Pair<String, String>>): String {
        // Keys and values are percent-encoded as UTF-8; e.g. ("s", "a b") gives s=a+b.
        val body = form.joinToString("&") { (key, value) ->
            URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
        }
        val connection = open(url)
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        return read(connection)
    }

    /** GET; returns the response body. */
    @JvmStatic
    fun sendGet(url: String): String {
        return read(open(url))
    }

    private fun open(url: String): HttpURLConnection {
        val connection = URL(resolve(url)).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        return connection
    }

    private fun resolve(url: String): String {
        // Before the application instance exists, the script's own host is used.
        val context = MyApplication.getInstance() ?: return url
        val server = AppSettings.getLyricServer(context)
        if (server.isEmpty()) {
            return url
        }
        val original = URL(url)
        return server.trimEnd('/') + original.file
    }

    private fun read(connection: HttpURLConnection): String {
        try {
            // Every status but 200, redirects included, is thrown as an IOException carrying the
            // code.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP " + connection.responseCode)
            }
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            // Runs on success and failure alike.
            connection.disconnect()
        }
    }
}
