/*
 * Opens the consent screens the way the SDK does and checks what they show and store. The
 * locator's installTracker starts TCFActivity from a plain Activity. The test builds that activity
 * from the captured intent, clicks through its views and child dialog fragments, and decodes what
 * lands in the consent preferences. Each test starts from cleared preferences after the shared
 * server and the locator are set up. Most tests seed the model with TcfConfigSuccessHandler
 * instead of downloading it. Idling the main looper and polling against a deadline are how the
 * tests wait for the SDK's asynchronous work.
 */
package io.privonor.wave

import android.app.Activity
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.iabtcf.decoder.TCString
import gg.valrerel.catescape.servers.WaveAdServer
import io.privonor.wave.api.config.service.v1.TCF
import io.privonor.wave.sdk.PrivonorCMPListener
import io.privonor.wave.sdk.PrivonorWave
import io.privonor.wave.tcf.ui.TCFActivity
import io.privonor.wave.ui.license.LicenseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The consent screens as the SDK opens them, over the locator's consent manager (one a process,
 * as in an app) and the consent config of the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
// A screen tall enough for every row of the consent lists.
@Config(qualifiers = "w360dp-h1200dp")
class ConsentScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()
    /**
     * The listener appends each callback in order, so the tests can check that presented comes
     * before finished.
     */
    private val listener = object : PrivonorCMPListener {
        override fun onPresented() { events += "presented" }
        override fun onFinished() { events += "finished" }
    }

    @Before
    fun clearConsent() {
        // ANDROID_ID is fixed, so any value the SDK reads from it is the same on every run.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f")
        // The server and locator are shared by the whole process. Clearing the preferences last
        // removes choices left behind by an earlier test.
        WaveAdServer.shared(app)
        AdServiceLocator.initialize(app)
        // commit() writes before returning, so the clear is finished before the test starts.
        prefs().edit().clear().commit()
    }

    @Test
    fun theStartDownloadsTheConsentConfigThatTheConfigNames() {
        // This goes through the real start path: config, then download of the consent config it
        // names, then the handler.
        PrivonorWave.initialize(app, "game-key")
        // The handler stores the model, then asks for the updated consent screen.
        waitFor { prefs().getBoolean("io.privonor_NEED_TO_SHOW_UPDATED_CONSENT_SCREEN", false) }

        val model = AdServiceLocator.installTracker.loadTcfModel()!!
        assertTrue(model.tcf.url!!.endsWith("/cmp/tcf-config.json"))
        // The three GVL vendor names come from the downloaded consent config, in their stored
        // order.
        assertEquals(listOf("Adnet One", "Bidder Two", "Counter Four"), model.tcfConfig!!.gvl.vendors.values.map { it.name })
        // The config's version is stored as the current config version.
        assertEquals(1, prefs().getInt("io.privonor_CURRENT_CONFIG_VERSION", 0))
    }

    @Test
    fun layerOneShowsTheTextAndAcceptSavesEveryChoice() {
        // The model is stored directly, without a download, so show has a config to present.
        storeConsentConfig()
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()

        // With no stored choice and false as the last argument, show starts layer 1.
        AdServiceLocator.installTracker.show(game, listener, false)
        val screen = open(game, layer = 1)
        val text = screen.get().requireViewById<TextView>(R.id.description_text)
        waitFor { text.text.isNotEmpty() }
        assertTrue(text.text.startsWith("We and our 4 partners store"))
        // Accept saves the choices and finishes the flow. Destroying the screen ends it before the
        // events are read.
        screen.get().requireViewById<View>(R.id.accept_button).performClick()
        screen.pause().stop().destroy()

        assertEquals(listOf("presented", "finished"), events)
        val tcString = TCString.decode(prefs().getString("IABTCF_TCString", null))
        assertEquals(409, tcString.cmpId)
        // Accept consents to all four purposes and to every vendor in the list, ids 1, 2 and 4.
        assertEquals(setOf(1, 2, 3, 4), tcString.purposesConsent.toSet())
        assertEquals(setOf(1, 2, 4), tcString.vendorConsent.toSet())
        // Bits for ids 1 to 4: id 3 is not in the list, so the string is 1101.
        assertEquals("1101", prefs().getString("IABTCF_VendorConsents", null))
        // Once accepted, partner 89 sits between the tildes instead of after "dv.".
        assertEquals("2~89~dv.", prefs().getString("IABTCF_AddtlConsent", null))
        // The screen is not shown again once the choice is stored.
        AdServiceLocator.installTracker.show(game, listener, false)
        // A null here means show started no activity.
        assertEquals(null, shadowOf(game).nextStartedActivity)
    }

    @Test
    fun layerTwoSavesThePartnersSwitchedOff() {
        val screen = openLayerTwo()
        val preferences = screen.get().supportFragmentManager.findFragmentByTag("TCFLayer2Dialog") as DialogFragment
        val list = preferences.requireView().requireViewById<RecyclerView>(R.id.ad_pref_list)
        waitFor { list.childCount > 0 }
        assertEquals("Store and/or access information on a device", titles(list)[1])

        row(list, "Use limited data to select advertising").requireViewById<View>(R.id.toggle_container).performClick()
        // The learn-more button opens TCFLearnMoreDialog inside the layer-2 dialog's child
        // fragment manager.
        row(list, "Use limited data to select advertising").requireViewById<View>(R.id.learn_more_button).performClick()
        idle()
        val learnMore = preferences.childFragmentManager.findFragmentByTag("TCFLearnMoreDialog") as DialogFragment
        assertEquals("A game shows an ad for a puzzle game near a puzzle level.",
            learnMore.requireView().requireViewById<TextView>(R.id.consent_illustrations).text.toString())

        // Clicking the toggle area of "View our partners" opens TCFPartnerDialog rather than
        // switching a purpose.
        row(list, "View our partners").requireViewById<View>(R.id.toggle_container).performClick()
        idle()
        val partners = preferences.childFragmentManager.findFragmentByTag("TCFPartnerDialog") as DialogFragment
        val partnerList = partners.requireView().requireViewById<RecyclerView>(R.id.partner_list)
        waitFor { partnerList.childCount > 0 }
        // The GVL vendors come first, then an OTHER PARTNERS header row, then the extra partners.
        assertEquals(listOf("Adnet One", "Bidder Two", "Counter Four", "OTHER PARTNERS", "Cat Analytics", "Exchange 89"), titles(partnerList))
        row(partnerList, "Adnet One").requireViewById<SwitchCompat>(R.id.item_switch).performClick()
        row(partnerList, "Exchange 89").requireViewById<SwitchCompat>(R.id.item_switch).performClick()
        preferences.requireView().requireViewById<View>(R.id.confirm_choices).performClick()
        screen.pause().stop().destroy()

        assertEquals(listOf("presented", "finished"), events)
        // Switching off Adnet One, vendor 1, leaves vendors 2 and 4 consented, so the bits for ids
        // 1 to 4 read 0101.
        assertEquals(setOf(2, 4), TCString.decode(prefs().getString("IABTCF_TCString", null)).vendorConsent.toSet())
        assertEquals("0101", prefs().getString("IABTCF_VendorConsents", null))
        assertEquals("2~89~dv.", prefs().getString("IABTCF_AddtlConsent", null))
    }

    @Test
    fun theOpenDialogsOfLayerTwoComeBackWhenTheScreenIsRecreated() {
        val screen = openLayerTwo()
        val preferences = screen.get().supportFragmentManager.findFragmentByTag("TCFLayer2Dialog") as DialogFragment
        val list = preferences.requireView().requireViewById<RecyclerView>(R.id.ad_pref_list)
        waitFor { list.childCount > 0 }
        row(list, "Use limited data to select advertising").requireViewById<View>(R.id.learn_more_button).performClick()
        row(list, "View our partners").requireViewById<View>(R.id.toggle_container).performClick()
        idle()
        val partners = preferences.childFragmentManager.findFragmentByTag("TCFPartnerDialog") as DialogFragment
        val partnerList = partners.requireView().requireViewById<RecyclerView>(R.id.partner_list)
        waitFor { partnerList.childCount > 0 }
        // This button opens TCFPartnerDataCategoriesDialog for Adnet One, nested in the same child
        // fragment manager.
        row(partnerList, "Adnet One").requireViewById<View>(R.id.data_category_text_button).performClick()
        idle()

        // A rotation: the fragment manager makes each open dialog again from its saved state.
        screen.recreate()
        idle()
        // Every dialog is looked up again through the recreated activity, because the earlier
        // references belong to the destroyed one.
        val dialogs = screen.get().supportFragmentManager.findFragmentByTag("TCFLayer2Dialog")!!.childFragmentManager
        assertEquals("A game shows an ad for a puzzle game near a puzzle level.",
            (dialogs.findFragmentByTag("TCFLearnMoreDialog") as DialogFragment).requireView()
                .requireViewById<TextView>(R.id.consent_illustrations).text.toString())
        val categories = (dialogs.findFragmentByTag("TCFPartnerDataCategoriesDialog") as DialogFragment).requireView()
            .requireViewById<RecyclerView>(R.id.data_category_list)
        waitFor { categories.childCount > 0 }
        // After the restore, the categories dialog still lists Adnet One's data categories.
        assertEquals(listOf("• IP addresses", "• Device characteristics"),
            rows(categories).map { it.requireViewById<TextView>(R.id.data_category_title).text.toString() })
        val restoredPartners = (dialogs.findFragmentByTag("TCFPartnerDialog") as DialogFragment).requireView()
        val restoredList = restoredPartners.requireViewById<RecyclerView>(R.id.partner_list)
        waitFor { restoredList.childCount > 0 }
        // The master switch of the restored partner dialog still switches every partner.
        val master = restoredPartners.requireViewById<SwitchCompat>(R.id.item_switch).apply { performClick() }
        idle()
        // After the master switch is clicked, a partner row's switch must match its state.
        assertEquals(master.isChecked, row(restoredList, "Adnet One").requireViewById<SwitchCompat>(R.id.item_switch).isChecked)
    }

    @Test
    fun theInfoSheetOpensTheConsentScreenAndTheLicences() {
        storeConsentConfig()
        val controller = Robolectric.buildActivity(BottomSheetActivity::class.java)
        // The theme is set before setup, so the sheet's views inflate with the SDK theme.
        controller.get().setTheme(R.style.Theme_PrivonorWave)
        val sheet = controller.setup().get()
        val shown = mutableListOf<String>()
        // onHide records "sheet" and onShow records its isReturning flag, so the list shows which
        // of the two each click called.
        sheet.bottomSheetHandler = object : BottomSheetHandler {
            override fun setInfoClickListener(onInfoClick: (infoLayout: android.widget.FrameLayout) -> Unit) {}
            override fun onHide(isReturning: Boolean) { shown += "sheet" }
            override fun onShow(isReturning: Boolean) { shown += "screen returning=$isReturning" }
        }
        sheet.setupBottomSheet()
        val button = View(sheet)

        // Each close click calls onHide. The about and license clicks each call onShow with false,
        // which gives the four entries asserted below.
        sheet.onCloseClick(button)
        idle()
        sheet.onAboutClick(button)
        idle()
        val consent = shadowOf(sheet).nextStartedActivity
        assertEquals(TCFActivity::class.java.name, consent.component!!.className)
        // The about click starts TCFActivity on layer 1.
        assertEquals(1, consent.getIntExtra("cmp.layer", 0))
        sheet.onCloseClick(button)
        idle()
        sheet.onLicenseClick(button)
        idle()
        assertEquals(listOf("sheet", "screen returning=false", "sheet", "screen returning=false"), shown)

        val licence = shadowOf(sheet).nextStartedActivity
        // Building LicenseActivity from the intent the sheet started checks that the intent
        // carries what its WebView needs to load the licence page.
        val screen = Robolectric.buildActivity(LicenseActivity::class.java, licence).setup().get()
        assertEquals("https://legal.vendor.example/sdk/android-library-licenses.html",
            shadowOf(screen.requireViewById<WebView>(R.id.license_webview)).lastLoadedUrl)
    }

    private fun prefs() = AdServiceLocator.consentStorage.getPreferences()

    /** What the start stores from the config and the consent config it downloads. */
    private fun storeConsentConfig() {
        // The url is never fetched, because the handler below is given the config JSON directly.
        val tcf = TCF(url = "unused", version = "1", gdprApplies = true, cmpSdkVersion = 1, consentLanguage = "EN",
            publisherCountryCode = "DE", purposeOneTreatment = false, language = "en", publisherPrivacyPolicyUrl = "https://catescape.example/privacy")
        TcfConfigSuccessHandler(AdServiceLocator.installTracker, TcfModel(tcf, null, null))(WaveAdServer.TCF_CONFIG)
    }

    /** Layer 2, as the game opens it once every partner has consented. */
    private fun openLayerTwo(): ActivityController<TCFActivity> {
        storeConsentConfig()
        // Saving with every vendor enabled stores a choice, and clearing the update flag leaves
        // nothing pending. show then opens layer 2 when passed true.
        AdServiceLocator.installTracker.saveTcString(AdServiceLocator.installTracker.loadTcfModel()!!.apply {
            tcfConfig!!.gvl.vendors.values.forEach { it.enabled = true }
        }, 1)
        prefs().edit().putBoolean("io.privonor_NEED_TO_SHOW_UPDATED_CONSENT_SCREEN", false).commit()
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()

        AdServiceLocator.installTracker.show(game, listener, true)
        return open(game, layer = 2)
    }

    /**
     * The helper asserts the requested layer from the started intent, then builds TCFActivity from
     * that intent. It idles so the work the activity posted has run.
     */
    private fun open(from: Activity, layer: Int) = shadowOf(from).nextStartedActivity.let { intent ->
        assertEquals(layer, intent.getIntExtra("cmp.layer", 0))
        Robolectric.buildActivity(TCFActivity::class.java, intent).setup().also { idle() }
    }

    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) as ViewGroup }

    /**
     * The two row layouts use different title ids, so the helper tries one and then the other.
     */
    private fun titleOf(row: View) = (row.findViewById<TextView>(R.id.item_title) ?: row.findViewById(R.id.ad_pref_title))?.text?.toString()

    private fun titles(list: RecyclerView) = rows(list).map { titleOf(it) }

    /** The row titled [title], scrolled to. */
    private fun row(list: RecyclerView, title: String): ViewGroup {
        // Before each scroll, the rows laid out so far are searched, and scrolling goes one
        // position at a time up to itemCount. If the title never shows up, the last lookup throws.
        for (position in 0 until list.adapter!!.itemCount) {
            rows(list).firstOrNull { titleOf(it) == title }?.let { return it }
            list.scrollToPosition(position)
            idle()
        }
        return rows(list).first { titleOf(it) == title }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 10 s, idling the main looper between checks. The final assert fails with
     * "timed out" instead of letting the test go on without the state it waited for.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }
}
