/*
 * Runs one native ad through AdProcessor under Robolectric and prints the outcome: which callback
 * ran, the files left in the campaign folder and the signal the local SignalServer received. The
 * ad network is seeded with an ad whose icon and image are file URIs in a temp directory. The
 * processor is built against the server's url. setupMediation starts the work, which may end later
 * in onSuccess or onFailure, so a latch waits for either.
 */
package app.ad

import adserver.SignalServer
import adunit.UnitConfig
import com.greedygame.core.AppConfig
import com.greedygame.core.network.model.responses.Ad
import com.greedygame.core.network.model.responses.Partner
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import partner.AdNetwork
import sdk.SdkConfig
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Processes one native ad as an app would, against the stand-in ad network and ad server. Run it
 * with: mvn -B -q test -Dtest=AdProcessorExample
 */
@RunWith(RobolectricTestRunner::class)
class AdProcessorExample {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        // use closes the server when the block ends, even when the block throws.
        SignalServer().use { server ->
            val images = Files.createTempDirectory("images").toFile()
            val icon = File(images, "icon.png").apply { writeText("icon") }
            val image = File(images, "image.png").apply { writeText("image") }
            AdNetwork.put(
                "placement-1",
                AdNetwork.NativeAd("Headline", "Body", icon.toURI().toString(), image.toURI().toString())
            )
            val done = CountDownLatch(1)
            val processor = AdProcessor.Builder(context).apply {
                appConfig = AppConfig(context, SdkConfig(server.url))
                sdkConfig = appConfig!!.sdkConfig
                unitConfig = UnitConfig("unit-1")
                assetManager = AssetManager()
                listener = object : AdEventListener {}
            }.build()
            val campaignFolder = File(context.filesDir, "campaign-1")
            // The partner's placement id is the key given to AdNetwork.put above, which lets the
            // network fill this ad.
            processor.adContainer = AdContainer(Ad("campaign-1", "session-1", Partner("admob_native", "placement-1")))
            processor.campaignBasePath = campaignFolder.path
            processor.onSuccess = { println("success: ad of campaign ${it.ad.campaignId}"); done.countDown() }
            processor.onFailure = { println("failure: $it"); done.countDown() }
            processor.setupMediation()

            // The wait's result is ignored, so after a timeout the prints still run. File.list
            // returns null if the folder was never created, and next gives null when no signal
            // arrives within 5 seconds.
            done.await(10, TimeUnit.SECONDS)
            println("cached in the campaign folder: ${campaignFolder.list()?.sorted()}")
            println("signal at the ad server: ${server.next(5000)}")
        }
    }
}
