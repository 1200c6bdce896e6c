package cache

import download.Downloader

/**
 * The URLs to cache into basePath.
 */
class CacheRequest(val urls: List<String>, val basePath: String, val priority: Downloader.Priority)
