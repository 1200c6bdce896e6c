package app.ad

import java.util.concurrent.ConcurrentHashMap

/**
 * One shared registry; the private constructor leaves instance as the only one.
 */
class AdRegistry private constructor() {
    /**
     * The mediation of each session id.
     */
    val mediationBases: MutableMap<String, MediationBase> = ConcurrentHashMap()

    companion object {
        val instance = AdRegistry()
    }
}
