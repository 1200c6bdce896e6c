package sdk

/**
 * The settings that the app gives the SDK: adServerUrl is the ad server, where signals go.
 */
class SdkConfig(val adServerUrl: String)
