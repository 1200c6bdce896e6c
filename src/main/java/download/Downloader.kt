package download

import java.io.File
import java.io.IOException
import java.net.URL
import kotlin.concurrent.thread

object Downloader {
    enum class Priority {
        IMMEDIATE
    }

    /**
     * Downloads url into folder on a background thread, then hands done the file, or null and the
     * error.
     */
    fun download(url: String, folder: File, done: (File?, String?) -> Unit) {
        thread {
            // Named by the URL's hash in hex, so the same URL always lands in the same file.
            val file = File(folder, Integer.toHexString(url.hashCode()))
            val error = try {
                folder.mkdirs()
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                null
            } catch (e: IOException) {
                // Drops a partial file so that it is not taken as cached.
                file.delete()
                "Could not download $url: $e"
            }
            // done runs on this background thread.
            done(if (error == null) file else null, error)
        }
    }
}
