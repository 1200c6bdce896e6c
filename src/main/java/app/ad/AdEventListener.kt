package app.ad

/**
 * The app's listener of ad events, handed on to the mediation.
 */
interface AdEventListener
