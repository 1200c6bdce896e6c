/*
 * A listener that hears a mediated native ad's assets, or an error string.
 */
package app.ad

import com.greedygame.core.models.core.NativeMediatedAsset

interface MediationListener {
    fun onNativeAssetLoaded(nativeMediatedAsset: NativeMediatedAsset)

    fun onError(errorCodes: String)
}
