package com.greedygame.core.network.model.responses

/**
 * An ad as the ad server sends it: k the campaign id, l the session id, o the partner that fills it.
 */
class Ad(val k: String?, val l: String?, val o: Partner?)

/**
 * The partner ad network: name is its type, m the placement id.
 */
class Partner(val name: String?, val m: String?)
