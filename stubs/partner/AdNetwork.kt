/*
 * Stand-in for the partner ad networks' SDKs, which can't be had here. It answers a placement id
 * with the native ad that whoever runs it (the example, a test) put up for that id, and with
 * "no fill" for any other.
 */
package partner

import java.util.concurrent.ConcurrentHashMap

object AdNetwork {
    class NativeAd(val headline: String?, val body: String?, val iconUrl: String?, val imageUrl: String?)

    private val ads = ConcurrentHashMap<String, NativeAd>()

    fun put(placementId: String, ad: NativeAd) {
        ads[placementId] = ad
    }

    fun load(placementId: String, onLoaded: (NativeAd) -> Unit, onFailed: (String) -> Unit) {
        val ad = ads[placementId]
        if (ad != null) onLoaded(ad) else onFailed("no fill")
    }
}
