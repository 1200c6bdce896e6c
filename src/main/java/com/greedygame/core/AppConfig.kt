package com.greedygame.core

import android.content.Context
import sdk.SdkConfig
import java.io.File

/**
 * The SDK's configuration for this app, with the SdkConfig that the app gave.
 */
class AppConfig(context: Context, val sdkConfig: SdkConfig) {
    /**
     * Sets shared statics, so the latest AppConfig wins for every reader. Reading them before any
     * AppConfig exists throws.
     */
    init {
        basePath = File(context.cacheDir, "ad_assets").path
        signalsUrl = "${sdkConfig.adServerUrl}/signals"
    }

    companion object {
        /**
         * The folder under the app's cache dir where ad assets are cached.
         */
        lateinit var basePath: String

        /**
         * Where the ad server takes signals.
         */
        lateinit var signalsUrl: String
    }
}
