/*
 * Drives ConsentManager directly against ConsentStorage on the test application. Its SentryReport
 * only records the keys passed to captureException. Most tests seed a TCF model by running
 * TcfConfigSuccessHandler on the server's TCF config JSON, change the vendor list's choices, and
 * then read back what saveTcString wrote. That means the TC string, decoded with the IAB TCF
 * library, and the IABTCF_ preference keys. The view-model tests put TcfViewModel over the same
 * manager. The last test lets a real download fail and polls the preferences until the background
 * work has written them.
 */
package io.privonor.wave

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import com.iabtcf.decoder.TCString
import com.squareup.wire.GrpcClient
import gg.valrerel.catescape.servers.WaveAdServer
import io.privonor.wave.api.config.service.v1.Config
import io.privonor.wave.api.config.service.v1.TCF
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The consent rules: the TC string and IABTCF keys, the enable-all switch, a recycled partner row, a
 * failed config download.
 */
@RunWith(RobolectricTestRunner::class)
class ConsentRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Only captureException adds to this list; the other two capture methods do nothing. An empty
     * list therefore only proves that captureException was never called.
     */
    private val reports = mutableListOf<String>()
    private val storage = ConsentStorage(app)
    /**
     * Here the client only supplies the call object that TcfConfigCallback.onSuccess takes. The
     * config itself is passed in directly.
     */
    private val configService = GrpcConfigServiceClient(GrpcClient.Builder().client(OkHttpClient()).baseUrl("http://localhost/").build())
    private val manager = ConsentManager(
        app,
        configService,
        storage,
        HttpCall(app, OkHttpClient()),
        object : SentryReport {
            override fun captureMessage(key: String, message: String, adResponse: AdResponse?, extraMap: Map<String, String>) {}
            override fun captureExceptionWithTags(key: String, exception: Throwable, adResponse: AdResponse?, requestData: String?, errorCode: String?, errorMessage: String?) {}
            override fun captureException(key: String, exception: Throwable, adResponse: AdResponse?, extraMap: Map<String, String>) {
                reports += key
            }
        },
    )
    /**
     * Version "7" comes back as the stored config version in the failed-download test.
     * cmpSdkVersion 3 comes back as the TC string's cmpVersion.
     */
    private val tcf = TCF(url = "http://localhost/cmp/tcf-config.json", version = "7", gdprApplies = true, cmpSdkVersion = 3,
        consentLanguage = "en", publisherCountryCode = "DE", purposeOneTreatment = false, language = "en")

    @Test
    fun theTcStringAndTheIabKeysFollowTheChoices() {
        // With a null model, saveTcString reports CMP_TCF_CONFIGURATION_IS_NULL and writes no
        // preference at all.
        manager.saveTcString(null, 2)
        assertEquals(listOf("CMP_TCF_CONFIGURATION_IS_NULL"), reports)
        assertTrue(storage.getPreferences().all.isEmpty())

        // The handler is invoked with the raw config JSON and stores a model made of tcf plus the
        // parsed config. loadTcfModel then reads that model back.
        TcfConfigSuccessHandler(manager, TcfModel(tcf, null, null))(WaveAdServer.TCF_CONFIG)
        val model = manager.loadTcfModel()!!
        val gvl = model.tcfConfig!!.gvl
        // The choices set here are: purposes 1 and 3 consented, and legitimate interest on purpose
        // 2 only.
        listOf("1", "3").forEach { gvl.purposes.getValue(it).enabled = true }
        gvl.purposes.values.forEach { it.legIntEnabled = it.id == 2 }
        // Special feature 1 is opted in. Every vendor except 2 is consented, and only vendor 1 has
        // legitimate interest.
        gvl.specialFeatures!!.getValue("1").enabled = true
        gvl.vendors.values.forEach { it.enabled = it.id != 2; it.legIntEnabled = it.id == 1 }
        // Entry 11 lives in vendorConsents, outside the GVL vendors. Its choice shows up in
        // getPurposeConsents further down, not in the TC string's vendor bits.
        model.tcfConfig!!.vendorConsents.getValue("11").enabled = true
        // The second argument, 2, becomes the TC string's consentScreen.
        manager.saveTcString(model, 2)

        val tcString = TCString.decode(storage.getTcString())
        assertEquals(409, tcString.cmpId)
        assertEquals(3, tcString.cmpVersion)
        assertEquals(2, tcString.consentScreen)
        // The language "en" from tcf is stored upper-cased.
        assertEquals("EN", tcString.consentLanguage)
        assertEquals("DE", tcString.publisherCC)
        assertEquals(48, tcString.vendorListVersion)
        assertTrue(tcString.isServiceSpecific)
        assertEquals(setOf(1, 3), tcString.purposesConsent.toSet())
        assertEquals(setOf(2), tcString.purposesLITransparency.toSet())
        assertEquals(setOf(1), tcString.specialFeatureOptIns.toSet())
        // The vendor list holds ids 1, 2 and 4. With vendor 2 turned off, only 1 and 4 are
        // consented.
        assertEquals(setOf(1, 4), tcString.vendorConsent.toSet())
        assertEquals(setOf(1), tcString.vendorLegitimateInterest.toSet())
        val keys = storage.getPreferences().all
        // Purposes: one bit a purpose; vendors: up to the highest id; legitimate interest: up to the
        // highest vendor, and the highest purpose, that declare one.
        assertEquals("1010", keys["IABTCF_PurposeConsents"])
        // One bit each for ids 1 to 4: 1 on, 2 off, 3 not in the list so 0, and 4 on, giving 1001.
        assertEquals("1001", keys["IABTCF_VendorConsents"])
        assertEquals("1000", keys["IABTCF_VendorLegitimateInterests"])
        // Purpose 2 is the highest purpose declaring legitimate interest, so there are two bits
        // and only the second is set.
        assertEquals("01", keys["IABTCF_PurposeLegitimateInterests"])
        assertEquals("1", keys["IABTCF_SpecialFeaturesOptIns"])
        // Partner 89 was never enabled, so it goes in the section after "dv.". The screens test,
        // where it is accepted, stores it between the tildes instead.
        assertEquals("2~~dv.89", keys["IABTCF_AddtlConsent"])
        assertEquals(409, keys["IABTCF_CmpSdkID"])
        assertEquals(5, keys["IABTCF_PolicyVersion"])
        assertEquals(mapOf(11 to true), storage.getPurposeConsents())

        // The consent screens read the choices back from the TC string and the stored partners.
        val viewModel = TcfViewModel(app, manager)
        // Invoking the updater loads the view model's tcData from the stored TC string and the
        // stored partners.
        ConsentUpdater(viewModel)()
        val loaded = viewModel.tcData!!.tcfConfig!!
        // Four purposes come back from the TC string: only 1 and 3 are on, as they were set above.
        assertEquals(listOf(true, false, true, false), loaded.gvl.purposes.values.map { it.consent })
        // The three vendors, 1, 2 and 4, read as on, off, on.
        assertEquals(listOf(true, false, true), loaded.gvl.vendors.values.map { it.consent })
        assertTrue(loaded.vendorConsents.getValue("11").consent)
        // Partner 89 was never enabled, so its consent reads false.
        assertFalse(loaded.consentEntries.getValue("89").consent)
    }

    @Test
    fun enableAllTurnsEveryChoiceOnAndOneOffBreaksAllEnabled() {
        val viewModel = TcfViewModel(app, manager)
        // With no model set yet, isAllEnabled is false.
        assertFalse(viewModel.isAllEnabled())
        val config = TcfConfig.ADAPTER.parseJson(WaveAdServer.TCF_CONFIG)!!
        // The model is set on the view model directly; nothing is read from storage.
        viewModel.tcfModel.set(TcfModel(tcf, config, null))

        viewModel.setAllEnabled(true)
        assertTrue(viewModel.isAllEnabled())
        // Enabling all also sets consent on the special purposes, not only on purposes and
        // vendors.
        assertTrue(config.gvl.specialPurposes!!.values.all { it.consent })

        // Turning off one consentEntries partner breaks both checks. Turning off a special
        // feature's consent breaks only isAllEnabled, so areAllPurposesEnabled does not count
        // special features.
        config.consentEntries.getValue("89").enabled = false
        assertFalse(viewModel.areAllPurposesEnabled())
        assertFalse(viewModel.isAllEnabled())
        config.consentEntries.getValue("89").enabled = true
        config.gvl.specialFeatures!!.getValue("1").consent = false
        assertTrue(viewModel.areAllPurposesEnabled())
        assertFalse(viewModel.isAllEnabled())

        viewModel.setAllEnabled(false)
        // Disabling all clears enabled on every GVL vendor and on every vendorConsents entry.
        assertFalse(config.gvl.vendors.values.any { it.enabled } || config.vendorConsents.values.any { it.enabled })
    }

    @Test
    fun aRecycledPartnerRowLeavesThePreviousPartnersChoices() {
        // The rows below all share this one ConsentSwitchController as their enable-all switch.
        val viewModel = TcfViewModel(app, manager).apply { enableAllPartners = ConsentSwitchController() }
        val gvl = TcfConfig.ADAPTER.parseJson(WaveAdServer.TCF_CONFIG)!!.gvl
        val (one, four) = listOf("1", "4").map { gvl.vendors.getValue(it) }
        // Partner 1 is fully off and partner 4 fully on, so any state carried from one binding to
        // the other shows up in the asserts.
        one.enabled = false
        one.legIntEnabled = false
        four.enabled = true
        four.legIntEnabled = true
        val rows = listOf("1", "4").map { VendorPartnerDetailItem(viewModel, PartnerItem(it, gvl.vendors.getValue(it), gvl), viewModel.enableAllPartners) }
        val inflater = LayoutInflater.from(ContextThemeWrapper(app, R.style.Theme_PrivonorWave))
        // One holder is inflated and then bound to both rows in turn, the way a RecyclerView
        // reuses a view.
        val holder = ItemAdapter.ItemViewHolder(rows[0].inflateBinding(inflater.inflate(R.layout.item_partner_detail, null)))
        // The other partners' rows, one off and one on.
        val others = listOf(false, true).mapIndexed { id, on -> VendorConsent(id, "partner $id", null, on) }
        val otherRows = others.map { VendorRowItem(viewModel, VendorItem("${it.id}", it, gvl), viewModel.enableAllPartners) }
        val otherHolder = ItemAdapter.ItemViewHolder(otherRows[0].inflateBinding(inflater.inflate(R.layout.item_additional_vendor_partner, null)))

        // One row shows partner 1, then partner 4; another the first other partner, then the second.
        rows.forEach { it.bind(holder, 0, emptyList()) }
        otherRows.forEach { it.bind(otherHolder, 0, emptyList()) }
        assertEquals(listOf(false, false), listOf(one.enabled, one.legIntEnabled))
        assertTrue(four.enabled && four.legIntEnabled)
        assertEquals(listOf(false, true), others.map { it.enabled })
    }

    @Test
    fun aVendorListWithoutLegitimateInterestsStillGetsEveryKey() {
        // The replace only has an effect while the JSON contains that exact text. It empties
        // purpose 2's legitimate-interest list, leaving no purpose that declares one.
        TcfConfigSuccessHandler(manager, TcfModel(tcf, null, null))(WaveAdServer.TCF_CONFIG.replace("\"legIntPurposes\": [2]", "\"legIntPurposes\": []"))
        manager.saveTcString(manager.loadTcfModel(), 2)

        // saveTcString writes every key here without calling captureException.
        assertEquals(emptyList<String>(), reports)
        val keys = storage.getPreferences().all
        // One bit each, as the highest id that declares one falls back to 1.
        assertEquals(listOf(1, 1), listOf("IABTCF_VendorLegitimateInterests", "IABTCF_PurposeLegitimateInterests").map { (keys[it] as String).length })
        assertEquals("2~~dv.89", keys["IABTCF_AddtlConsent"])
    }

    @Test
    fun aFailedDownloadKeepsTheModelWithoutItsConfigAndIsReported() {
        // The server is started and then shut down, so its URL points at a port that no longer
        // answers and the download fails.
        val gone = MockWebServer().apply { start() }
        val url = gone.url("/cmp/tcf-config.json").toString()
        gone.shutdown()
        // presenting is set to true so the test can check that the failure path clears it.
        manager.presenting.set(true)

        TcfConfigCallback(manager).onSuccess(configService.requestConfig(), Config(tcf = TCF(url = url, version = "7", gdprApplies = true)))

        val prefs = storage.getPreferences()
        val end = System.currentTimeMillis() + 10_000
        // The handling runs off the test thread, so the test polls for the flag for up to 10 s
        // before asserting.
        while (!prefs.getBoolean("io.privonor_NEED_TO_SHOW_UPDATED_CONSENT_SCREEN", false) && System.currentTimeMillis() < end) Thread.sleep(20)
        // The tcf version "7" is stored as the int 7.
        assertEquals(7, prefs.getInt("io.privonor_CURRENT_CONFIG_VERSION", 0))
        assertTrue(prefs.getBoolean("io.privonor_NEED_TO_SHOW_UPDATED_CONSENT_SCREEN", false))
        assertFalse(manager.presenting.get())
        val stored = JSONObject(prefs.getString("io.privonor_TCF_MODEL", null)!!)
        // The stored model keeps tcf but has neither tcfConfig nor rawConfig.
        assertFalse(stored.has("tcfConfig") || stored.has("rawConfig"))
        // The report can arrive after the flag, so there is a second wait against the same
        // deadline.
        while (reports.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(listOf("CMP_CONFIG_FILE_DOWNLOADING_FAILED"), reports)
    }
}
