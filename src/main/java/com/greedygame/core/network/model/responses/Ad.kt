package com.greedygame.core.network.model.responses

/**
 * An ad as the ad server sends it, with the partner that fills it.
 */
class Ad(val campaignId: String?, val sessionId: String?, val partner: Partner?)

/**
 * The partner ad network: name is its type.
 */
class Partner(val name: String?, val placementId: String?)
