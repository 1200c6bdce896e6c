/*
 * TemplateManagerBridge copies a native ad's cached assets into its campaign folder and tells a
 * TemplateListener the outcome. The Builder collects five values, and build requires every one of
 * them. prepare runs on the caller's thread. It looks up each asset URL in the AssetManager and
 * copies the cached file into the folder, keeping the file's name. The first URL without a cached
 * file ends preparation with onTemplateFailed. Otherwise the result is logged and onTemplateReady
 * is called.
 */
package app.ad

import android.content.Context
import com.greedygame.core.models.core.NativeMediatedAsset
import com.greedygame.core.network.model.responses.Ad
import common.TemplateListener
import utils.Logger
import java.io.File

/**
 * Gathers a native ad's cached assets into its campaign's folder, where its template is rendered.
 */
class TemplateManagerBridge private constructor(
    private val assetManager: AssetManager,
    private val ad: Ad,
    private val nativeMediatedAsset: NativeMediatedAsset,
    private val templateListener: TemplateListener,
    private val campaignBasePath: String
) {
    fun prepare() {
        val folder = File(campaignBasePath)
        // mkdirs also returns false when the folder already exists; its result is not checked.
        folder.mkdirs()
        // The URLs come in icon-then-image order, with missing ones left out. An asset that has
        // only an icon yields one URL.
        for (url in nativeMediatedAsset.assetUrls()) {
            val file = assetManager.cachedFile(url)
            if (file == null) {
                templateListener.onTemplateFailed("Asset not cached: $url")
                // Files copied before this point stay in the folder, and onTemplateReady is not
                // called.
                return
            }
            // A repeated prepare overwrites the earlier copies instead of failing.
            file.copyTo(File(folder, file.name), overwrite = true)
        }
        Logger.log(tag = "TemplateManager", msg = "Template ready for ${ad.sessionId} in $campaignBasePath")
        templateListener.onTemplateReady()
    }

    class Builder(val context: Context) {
        private var assetManager: AssetManager? = null
        private var ad: Ad? = null
        private var nativeMediatedAsset: NativeMediatedAsset? = null
        private var templateListener: TemplateListener? = null
        private var campaignBasePath: String? = null

        fun assetManager(assetManager: AssetManager) = apply { this.assetManager = assetManager }

        fun ad(ad: Ad) = apply { this.ad = ad }

        fun nativeMediatedAsset(nativeMediatedAsset: NativeMediatedAsset) =
            apply { this.nativeMediatedAsset = nativeMediatedAsset }

        fun templateListener(templateListener: TemplateListener) = apply { this.templateListener = templateListener }

        fun campaignBasePath(campaignBasePath: String) = apply { this.campaignBasePath = campaignBasePath }

        /**
         * Throws NullPointerException if any of the five setters was not called. The context is
         * kept on the Builder but is not passed to the bridge.
         */
        fun build() = TemplateManagerBridge(
            assetManager!!, ad!!, nativeMediatedAsset!!, templateListener!!, campaignBasePath!!
        )
    }
}
