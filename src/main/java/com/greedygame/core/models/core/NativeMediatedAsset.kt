package com.greedygame.core.models.core

/**
 * A partner's native ad: its texts and the URLs of its images.
 */
class NativeMediatedAsset(val title: String?, val text: String?, val icon: String?, val image: String?) {
    /**
     * The URLs to cache.
     */
    fun assetUrls(): List<String> = listOfNotNull(icon, image)
}
