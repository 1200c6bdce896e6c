package app.ad

import cache.CacheRequest
import cache.CacheResult
import cache.CacheStatus
import download.Downloader
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * Caches ad assets on disk and answers which file holds each URL.
 */
class AssetManager {
    /**
     * Downloader threads write this map, so it must stay a concurrent map.
     */
    private val files = ConcurrentHashMap<String, File>()

    abstract class CacheListener {
        abstract fun onCacheResult(cacheResModel: CacheResult)
    }

    /**
     * Downloads each URL of the request that is not cached yet into its basePath, then tells the
     * listener SUCCESS, or FAILURE with the errors.
     */
    fun cacheAssets(request: CacheRequest, listener: CacheListener) {
        val missing = request.urls.filter { cachedFile(it) == null }
        // With nothing to fetch, the listener hears SUCCESS at once, on the caller's thread.
        if (missing.isEmpty()) {
            listener.onCacheResult(CacheResult(CacheStatus.SUCCESS, null))
            return
        }
        // Counts the downloads still out. The last one to finish reports, on its own thread: with
        // 3 missing URLs, only the third callback sees 0.
        val left = AtomicInteger(missing.size)
        val errors = ConcurrentLinkedQueue<String>()
        for (url in missing) {
            Downloader.download(url, File(request.basePath)) { file, error ->
                if (file != null) files[url] = file else errors.add(error)
                if (left.decrementAndGet() == 0) {
                    listener.onCacheResult(
                        if (errors.isEmpty()) CacheResult(CacheStatus.SUCCESS, null)
                        else CacheResult(CacheStatus.FAILURE, errors.joinToString("; "))
                    )
                }
            }
        }
    }

    /**
     * The cached file that holds url, or null when it is not cached.
     */
    fun cachedFile(url: String): File? = files[url]?.takeIf { it.exists() }
}
