package cache

/**
 * How a cache request ended; error tells why when it failed.
 */
class CacheResult(val status: CacheStatus, val error: String?)
