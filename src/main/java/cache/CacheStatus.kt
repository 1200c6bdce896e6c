/*
 * SUCCESS means every URL was cached; FAILURE means some download failed.
 */
package cache

enum class CacheStatus {
    SUCCESS,
    FAILURE
}
