/*
 * Holds one Ad as the ad server sent it, partner included.
 */
package app.ad

import com.greedygame.core.network.model.responses.Ad

class AdContainer(val ad: Ad)
