/*
 * MediationBase loads one partner's native ad through AdNetwork and passes the result to a
 * MediationListener. The Builder collects many settings, but build passes on only partner and
 * mediationListener. The successful ad's headline, body, iconUrl and imageUrl become the asset's
 * title, text, icon and image.
 */
package app.ad

import adunit.UnitConfig
import android.content.Context
import com.greedygame.core.AppConfig
import com.greedygame.core.models.core.NativeMediatedAsset
import com.greedygame.core.network.model.responses.Partner
import partner.AdNetwork
import sdk.SdkConfig

/**
 * Loads an ad of one partner's ad network and reports it to the mediation listener.
 */
class MediationBase private constructor(
    private val partner: Partner,
    private val mediationListener: MediationListener
) {
    /**
     * Asks the partner's network for a native ad for the placement id.
     */
    fun loadAd() {
        // A partner with no placement id is asked with an empty string. onLoaded and onFailed each
        // forward to the mediation listener.
        AdNetwork.load(
            partner.placementId.orEmpty(),
            onLoaded = { nativeAd ->
                mediationListener.onNativeAssetLoaded(
                    NativeMediatedAsset(nativeAd.headline, nativeAd.body, nativeAd.iconUrl, nativeAd.imageUrl)
                )
            },
            onFailed = { error -> mediationListener.onError(error) }
        )
    }

    class Builder(val context: Context) {
        var adContainer: AdContainer? = null
        var partner: Partner? = null
        /**
         * This is lateinit, so reading it before it is assigned throws
         * UninitializedPropertyAccessException; build does not read it.
         */
        lateinit var appConfig: AppConfig
        var sdkConfig: SdkConfig? = null
        var basePath: String? = null
        var assetManager: AssetManager? = null
        var mediationListener: MediationListener? = null
        var listener: AdEventListener? = null
        var unitConfig: UnitConfig? = null

        /**
         * Throws NullPointerException if partner or mediationListener was never set.
         */
        fun build() = MediationBase(partner!!, mediationListener!!)
    }
}
