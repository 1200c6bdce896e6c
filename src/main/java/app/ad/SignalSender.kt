/*
 * SignalSender posts a Signal's JSON to AppConfig.signalsUrl and reports delivery as a Boolean.
 * AppConfig must have been constructed first so that signalsUrl is set. The two subclasses accept
 * only their own signal type.
 */
package app.ad

import com.greedygame.core.AppConfig
import com.greedygame.core.signals.AdAvailableSignal
import com.greedygame.core.signals.AdInvalidSignal
import com.greedygame.core.signals.Signal
import utils.Logger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Posts a signal as JSON to the ad server off the main thread; the listener, if any, hears whether
 * it got there.
 */
open class SignalSender(private val signal: Signal, private val listener: ((Boolean) -> Unit)?) {
    /**
     * Returns at once. The post runs on a new thread for each call.
     */
    fun send() {
        thread {
            val delivered = try {
                val connection = URL(AppConfig.signalsUrl).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // The body is the signal's toJson output, encoded as UTF-8 bytes.
                connection.outputStream.use { it.write(signal.toJson().toString().toByteArray()) }
                // Reading responseCode blocks until the server answers.
                val code = connection.responseCode
                connection.disconnect()
                // Any 2xx counts as delivered: 204 gives true, and 404 or 500 gives false.
                code in 200..299
            } catch (e: IOException) {
                // Only IOException is caught. A failed connection or write is logged and reported
                // as false.
                Logger.log(tag = "SignalSender", msg = "Signal not sent: $e")
                false
            }
            // The listener runs on the background thread, not on the caller's thread.
            listener?.invoke(delivered)
        }
    }
}

class AdAvailableSignalSender(signal: AdAvailableSignal, listener: ((Boolean) -> Unit)?) :
    SignalSender(signal, listener)

class AdInvalidSignalSender(signal: AdInvalidSignal, listener: ((Boolean) -> Unit)?) :
    SignalSender(signal, listener)
