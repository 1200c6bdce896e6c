/*
 * Signals build the JSON body that SignalSender posts. Each signal carries a type, a campaign id
 * and a session id, and the invalid signal adds its error.
 */
package com.greedygame.core.signals

import org.json.JSONObject

/**
 * What the SDK tells the ad server of an ad.
 */
interface Signal {
    fun toJson(): JSONObject
}

class AdAvailableSignal(val campaignId: String, val sessionId: String) : Signal {
    /**
     * JSONObject.put returns the same object, so each put chains onto the last.
     */
    override fun toJson(): JSONObject = JSONObject()
        .put("type", "ad_available")
        .put("campaign_id", campaignId)
        .put("session_id", sessionId)
}

class AdInvalidSignal(val campaignId: String, val sessionId: String, val error: String) : Signal {
    override fun toJson(): JSONObject = JSONObject()
        .put("type", "ad_invalid")
        .put("campaign_id", campaignId)
        .put("session_id", sessionId)
        .put("error", error)
}
