/*
 * Checks AdProcessor end to end under Robolectric against a local SignalServer. Each test seeds
 * AdNetwork with an ad and runs process. It then checks the callback's outcome, the campaign
 * folder's files and the JSON signal posted to the server. Each test gets a fresh server and temp
 * folder, and the server is stopped after the test. AdNetwork entries and AdRegistry.instance are
 * not reset here, and each test uses its own placement and session ids.
 */
package app.ad

import adserver.SignalServer
import adunit.UnitConfig
import com.greedygame.core.AppConfig
import com.greedygame.core.network.model.responses.Ad
import com.greedygame.core.network.model.responses.Partner
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import partner.AdNetwork
import sdk.SdkConfig
import java.io.File
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdProcessorTest {
    private lateinit var server: SignalServer
    private lateinit var folder: File

    @Before
    fun start() {
        server = SignalServer()
        folder = Files.createTempDirectory("ads").toFile()
    }

    @After
    fun stop() {
        server.close()
    }

    /**
     * Writes a file whose text is its own name and returns its file URI. Reading the text of a
     * cached copy then shows which asset it came from.
     */
    private fun asset(name: String): String = File(folder, name).apply { writeText(name) }.toURI().toString()

    /**
     * Processes ad as the app does, and returns "success" or the failure's message.
     */
    private fun process(ad: Ad, campaignFolder: File = File(folder, "campaign")): String {
        val context = RuntimeEnvironment.getApplication()
        // Both callbacks feed one queue. poll waits up to 5 seconds, and the !! turns a missing
        // result into a NullPointerException, which fails the test.
        val result = LinkedBlockingQueue<String>()
        val processor = AdProcessor.Builder(context).apply {
            appConfig = AppConfig(context, SdkConfig(server.url))
            sdkConfig = appConfig!!.sdkConfig
            unitConfig = UnitConfig("unit-1")
            assetManager = AssetManager()
            listener = object : AdEventListener {}
        }.build()
        processor.adContainer = AdContainer(ad)
        processor.campaignBasePath = campaignFolder.path
        processor.onSuccess = { result.add("success") }
        processor.onFailure = { result.add(it) }
        processor.setupMediation()
        return result.poll(5, TimeUnit.SECONDS)!!
    }

    /**
     * Waits up to 5 seconds for the server's next signal. A null turns into a
     * NullPointerException.
     */
    private fun nextSignal(): JSONObject = server.next(5000)!!

    @Test
    fun nativeAdIsCachedIntoItsCampaignAndSignalledAvailable() {
        AdNetwork.put("native-1", AdNetwork.NativeAd("Title", "Text", asset("icon.png"), asset("image.png")))
        val campaignFolder = File(folder, "campaign-1")

        // A native partner with both assets present is expected to succeed and leave exactly the
        // two asset copies in the campaign folder.
        assertEquals("success", process(Ad("c1", "s1", Partner("mopub_native", "native-1")), campaignFolder))

        assertEquals(listOf("icon.png", "image.png"), campaignFolder.listFiles()!!.map { it.readText() }.sorted())
        val signal = nextSignal()
        assertEquals("ad_available", signal.getString("type"))
        assertEquals("c1", signal.getString("campaign_id"))
        assertEquals("s1", signal.getString("session_id"))
    }

    @Test
    fun nonNativeAdSucceedsWithoutCaching() {
        // The image points at a file that does not exist. The test still expects success and no
        // campaign folder, so no asset of this banner partner is fetched.
        AdNetwork.put("banner-1", AdNetwork.NativeAd("Title", "Text", null, File(folder, "missing.png").toURI().toString()))
        val campaignFolder = File(folder, "campaign-2")

        assertEquals("success", process(Ad("c2", "s2", Partner("admob_banner", "banner-1")), campaignFolder))

        assertFalse(campaignFolder.exists())
        assertEquals("ad_available", nextSignal().getString("type"))
    }

    @Test
    fun failuresEndInAnInvalidSignalWithTheirError() {
        AdNetwork.put("native-3", AdNetwork.NativeAd("Title", "Text", File(folder, "missing.png").toURI().toString(), null))

        // An empty placement id fails with this exact message. The signal then carries the null
        // campaign and session ids as the string "null".
        assertEquals("Placment id is either empty or null", process(Ad(null, null, Partner("admob_native", ""))))
        val signal = nextSignal()
        assertEquals("ad_invalid", signal.getString("type"))
        assertEquals("null", signal.getString("campaign_id"))
        assertEquals("null", signal.getString("session_id"))
        assertEquals("Placment id is either empty or null", signal.getString("error"))

        // A placement never given to AdNetwork.put is expected to fail with "no fill".
        assertEquals("no fill", process(Ad("c3", "s3", Partner("admob_native", "unfilled"))))
        assertEquals("no fill", nextSignal().getString("error"))

        // The icon URI names a missing file, so caching fails. Only the message's prefix is
        // checked, and the signal must carry the same full message.
        val failure = process(Ad("c3", "s3", Partner("facebook_native", "native-3")))
        assertTrue(failure, failure.startsWith("Asset not cached"))
        assertEquals(failure, nextSignal().getString("error"))
    }

    @Test
    fun registryKeepsTheFirstMediationOfASession() {
        AdNetwork.put("banner-4", AdNetwork.NativeAd("Title", "Text", null, null))
        val ad = Ad("c4", "s4", Partner("admob_banner", "banner-4"))

        assertEquals("success", process(ad))
        // AdRegistry.instance outlives each processor. The second run for session s4 must leave
        // the first entry in place rather than replace it.
        val first = AdRegistry.instance.mediationBases["s4"]!!
        assertEquals("success", process(ad))

        assertSame(first, AdRegistry.instance.mediationBases["s4"])
    }
}
