/*
 * Processes one ad by running it through a partner mediation step, then reports the result.
 * setupMediation builds a MediationBase, registers it and starts its load. The mediation then
 * calls back into onNativeAssetLoaded or onError. For some native partners, the asset URLs are
 * cached and a template is prepared, and the template's ready or failed callback ends the flow.
 * Every outcome passes through notifySuccess or notifyFailure, which send a signal and then call
 * the caller's onSuccess or onFailure.
 */
package app.ad

import adunit.UnitConfig
import android.content.Context
import cache.CacheRequest
import cache.CacheResult
import cache.CacheStatus
import com.greedygame.core.AppConfig
import com.greedygame.core.models.core.NativeMediatedAsset
import com.greedygame.core.network.model.responses.Ad
import com.greedygame.core.signals.AdAvailableSignal
import com.greedygame.core.signals.AdInvalidSignal
import common.TemplateListener
import download.Downloader
import sdk.SdkConfig
import utils.Logger

class AdProcessor private constructor(builder: Builder) : TemplateListener, MediationListener {
    private val registry = AdRegistry.instance
    private val context: Context = builder.context
    /**
     * Each !! below throws a NullPointerException during construction if the matching Builder
     * field was left null.
     */
    private val appConfig = builder.appConfig!!

    init {
        // The SDK config is required even though it is not kept
        builder.sdkConfig!!
    }

    private var assetManager = builder.assetManager!!
    private var listener = builder.listener!!
    private val unitConfig = builder.unitConfig!!
    /**
     * The caller must assign these four before calling setupMediation. ad reads adContainer, so
     * any use before that throws UninitializedPropertyAccessException.
     */
    lateinit var adContainer: AdContainer
    lateinit var campaignBasePath: String
    lateinit var onSuccess: (AdContainer) -> Unit
    lateinit var onFailure: (String) -> Unit
    /**
     * An empty message is replaced by "Campaign Unavailable" only in the signal; onFailure still
     * receives the message as given, which may be empty. A missing campaign or session id is sent
     * as the string "null".
     */
    fun notifyFailure(message: String) {
        val error = message.ifEmpty { "Campaign Unavailable" }
        Logger.log(tag = "AdProcessor", msg = "[ERROR] ${ad.sessionId} Ad processing error: $message")
        AdInvalidSignalSender(
            AdInvalidSignal(
                campaignId = ad.campaignId ?: "null",
                sessionId = ad.sessionId ?: "null",
                error = error
            ), null
        ).send()
        onFailure(message)
    }

    override fun onNativeAssetLoaded(nativeMediatedAsset: NativeMediatedAsset) {
        // The partner types whose native assets are cached before processing
        when (PartnerType.from(ad.partner)) {
            // Only these three native partners go through asset caching and template preparation,
            // which finish later through onTemplateReady or onTemplateFailed. Every other partner
            // type succeeds at once.
            PartnerType.ADMOB_NATIVE, PartnerType.FACEBOOK_NATIVE, PartnerType.MOPUB_NATIVE -> downloadNativeAssets(nativeMediatedAsset)
            else -> notifySuccess(ad)
        }
    }

    fun notifySuccess(ad: Ad) {
        Logger.log(tag = "AdProcessor", msg = "Ad processed: ${ad.sessionId}")
        AdAvailableSignalSender(
            AdAvailableSignal(
                campaignId = ad.campaignId ?: "null_campaign_id",
                sessionId = ad.sessionId ?: "null_session_id",
            ), null
        ).send()
        onSuccess(adContainer)
    }

    /**
     * Read from adContainer on every access, so it follows any reassignment of the container.
     */
    val ad: Ad get() = adContainer.ad

    fun downloadNativeAssets(nativeMediatedAsset: NativeMediatedAsset) {
        Logger.log(tag = "AdProcessor", msg = "Downloading native assets for ${ad.sessionId}")

        assetManager.cacheAssets(
            CacheRequest(
                nativeMediatedAsset.assetUrls(),
                AppConfig.basePath,
                Downloader.Priority.IMMEDIATE
            ),
            object : AssetManager.CacheListener() {
                override fun onCacheResult(cacheResModel: CacheResult) {
                    Logger.log(
                        tag = "AdProcessor",
                        msg = if (cacheResModel.status == CacheStatus.SUCCESS) "Asset cache success ".plus(ad.sessionId)
                        else "Asset cache failed: ".plus(cacheResModel.error).plus(" ").plus(ad.sessionId)
                    )

                    // The template is prepared whether caching succeeded or failed; a failed cache
                    // is only logged, with its error text.
                    processNativeAd()
                }

                fun processNativeAd() {
                    Logger.log(
                        tag = "AdProcessor",
                        msg = "Processing Native Ads hashcode: ${nativeMediatedAsset.hashCode()} ${ad.sessionId}"
                    )
                    // This AdProcessor is the template listener, so prepare() leads to
                    // onTemplateReady or onTemplateFailed. campaignBasePath must be assigned by
                    // this point.
                    TemplateManagerBridge.Builder(context)
                        .assetManager(assetManager)
                        .ad(ad)
                        .nativeMediatedAsset(nativeMediatedAsset)
                        .templateListener(this@AdProcessor)
                        .campaignBasePath(campaignBasePath)
                        .build()
                        .prepare()
                }
            }
        )
        // Download assets for template rendering
    }

    override fun onTemplateReady() {
        notifySuccess(ad)
    }
    override fun onTemplateFailed(error: String) {
        notifyFailure(error)
    }

    /**
     * Mediation errors are passed to the caller unchanged as the failure message.
     */
    override fun onError(errorCodes: String) {
        notifyFailure(errorCodes)
    }

    fun setupMediation() {
        // A null or empty placement id fails at once, so no mediation is built or registered.
        when (ad.partner?.placementId) {
            null, "" -> {
                notifyFailure("Placment id is either empty or null")
                return
            }

            else -> {
                // Inside run the builder is the receiver, so bare names on the left set the
                // builder's properties. The this@AdProcessor qualifiers read this class's values
                // instead.
                MediationBase.Builder(context).run {
                    adContainer = this@AdProcessor.adContainer
                    ad.partner?.let {
                        partner = it
                    }
                    appConfig = this@AdProcessor.appConfig
                    // This reads the appConfig just assigned on the builder inside run, so that
                    // assignment must stay before it.
                    sdkConfig = appConfig.sdkConfig
                    basePath = AppConfig.basePath
                    assetManager = this@AdProcessor.assetManager
                    mediationListener = this@AdProcessor
                    listener = this@AdProcessor.listener
                    unitConfig = this@AdProcessor.unitConfig
                    // If build() yields null, the safe calls skip both registration and loadAd.
                    build()
                }
                    ?.let { mediation ->
                        with(registry) {
                            // The key is the session id, or "" when it is missing. putIfAbsent
                            // keeps any mediation already stored under that key, but the newly
                            // built one is still returned below and loads its ad.
                            this.mediationBases.putIfAbsent(
                                ad.sessionId ?: "",
                                mediation
                            )
                        }
                        mediation
                    }?.loadAd()
            }
        }
    }

    /**
     * Only context is required up front. All five other fields start as null and must be set
     * before build().
     */
    class Builder(val context: Context) {
        var appConfig: AppConfig? = null
        var assetManager: AssetManager? = null
        var sdkConfig: SdkConfig? = null
        var unitConfig: UnitConfig? = null
        var listener: AdEventListener? = null

        fun build(): AdProcessor = AdProcessor(this)
    }
}
