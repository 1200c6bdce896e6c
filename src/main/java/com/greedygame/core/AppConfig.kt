package com.greedygame.core

import android.content.Context
import sdk.SdkConfig
import java.io.File

/**
 * The SDK's configuration for this app; c is the SdkConfig that the app gave.
 */
class AppConfig(context: Context, val c: SdkConfig) {
    init {
        u = File(context.cacheDir, "ad_assets").path
        signalsUrl = "${c.adServerUrl}/signals"
    }

    companion object {
        /**
         * The folder under the app's cache dir where ad assets are cached.
         */
        lateinit var u: String

        /**
         * Where the ad server takes signals.
         */
        lateinit var signalsUrl: String
    }
}
