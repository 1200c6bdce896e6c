/*
 * Stand-in for the ad server's signals endpoint: a small HTTP server on this machine's loopback
 * address that keeps each signal posted to /signals, for the example and the tests.
 */
package adserver

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class SignalServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val signals = LinkedBlockingQueue<JSONObject>()

    /**
     * The server's address, for SdkConfig.
     */
    val url: String get() = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/signals") { exchange ->
            signals.add(JSONObject(exchange.requestBody.readBytes().decodeToString()))
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        server.start()
    }

    /**
     * The next signal posted, or null when none comes within timeoutMillis.
     */
    fun next(timeoutMillis: Long): JSONObject? = signals.poll(timeoutMillis, TimeUnit.MILLISECONDS)

    override fun close() {
        server.stop(0)
    }
}
