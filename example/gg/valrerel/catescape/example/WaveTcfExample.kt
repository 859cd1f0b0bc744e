/*
 * Walks the ads SDK's consent flow inside Robolectric. It waits for the flag that the SDK's start
 * set and prints the stored TCF model. A bare host activity then calls show twice, once for layer
 * 1 (accepted) and once for layer 2 (two partners toggled, choices confirmed). Each screen is
 * built from the intent that the host last started, and the code reaches its views, dialog
 * fragments and list rows through the helpers below. After printing every ConsentKey value, it
 * drives the info sheet's close, about and licence clicks, opens the licence screen from its
 * intent, and finally sets a smaller screen for code that runs afterwards.
 */
package gg.valrerel.catescape.example

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import gg.valrerel.catescape.servers.WaveAdServer
import io.privonor.wave.AdServiceLocator
import io.privonor.wave.BottomSheetActivity
import io.privonor.wave.BottomSheetHandler
import io.privonor.wave.ConsentKey
import io.privonor.wave.R
import io.privonor.wave.sdk.PrivonorCMPListener
import io.privonor.wave.tcf.ui.TCFActivity
import io.privonor.wave.ui.license.LicenseActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The game's calls to the ads SDK's consent screens (TCF), after WaveExample started the SDK: the
 * consent config that the start downloaded, layer 1 (accept), layer 2 (two partners switched off),
 * the IABTCF values that ad networks read, and the info sheet with the licence screen.
 */
object WaveTcfExample {
    @JvmStatic
    fun consent(app: android.app.Application) {
        println("== ads SDK (io.privonor.wave): consent")
        // A phone tall enough for every row of the consent lists.
        RuntimeEnvironment.setQualifiers("+w360dp-h1200dp")
        val server = WaveAdServer.shared(app)
        val consent = AdServiceLocator.installTracker
        val prefs = AdServiceLocator.consentStorage.getPreferences()
        // The start stored the consent config, then asked for the updated consent screen.
        waitFor { prefs.getBoolean("io.privonor_NEED_TO_SHOW_UPDATED_CONSENT_SCREEN", false) }
        // May be null; every read of the model below goes through safe calls and prints "null" for
        // missing parts.
        val model = consent.loadTcfModel()
        println("consent config named by the config service: ${server.configAnswers.lastOrNull()?.tcf?.url}")
        println("stored model: gdprApplies ${model?.tcf?.gdprApplies}, ${model?.tcfConfig?.gvl?.purposes?.size} purposes, " +
            "vendors ${model?.tcfConfig?.gvl?.vendors?.values?.map { it.name }}, other partners " +
            "${model?.tcfConfig?.vendorConsents?.values?.map { it.label }}; updated screen to show: " +
            prefs.getBoolean("io.privonor_NEED_TO_SHOW_UPDATED_CONSENT_SCREEN", false))

        // A plain activity stands in as the game's screen: show starts TCFActivity from it, and
        // Robolectric records that intent on its shadow, where openScreen picks it up.
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val listener = object : PrivonorCMPListener {
            override fun onPresented() = println("  listener: consent screen presented")
            override fun onFinished() = println("  listener: consent screen finished")
        }

        println("layer 1:")
        // With false this call opens layer 1; the later call with true opens layer 2.
        consent.show(game, listener, false)
        val layer1 = openScreen<TCFActivity>(game)
        val text = layer1.get().requireViewById<TextView>(R.id.description_text)
        // The description fills in after the screen is set up, so it is read only once it holds
        // text.
        waitFor { text.text.isNotEmpty() }
        println("  ${layer1.get().requireViewById<TextView>(R.id.title_text).text}: ${text.text.toString().replace("\n", " ")}")
        layer1.get().requireViewById<View>(R.id.accept_button).performClick()
        // The layer is taken through its lifecycle to destroyed before the same host starts the
        // next screen.
        layer1.pause().stop().destroy()
        println("  accepted: IABTCF_VendorConsents ${prefs.getString(ConsentKey.VendorConsents.preferenceKey, null)}")

        println("layer 2:")
        consent.show(game, listener, true)
        val layer2 = openScreen<TCFActivity>(game)
        // The cast throws when no fragment carries this tag.
        val preferences = layer2.get().supportFragmentManager.findFragmentByTag("TCFLayer2Dialog") as DialogFragment
        val list = preferences.requireView().requireViewById<RecyclerView>(R.id.ad_pref_list)
        waitFor { list.childCount > 0 }
        println("  rows: ${rowTitles(list)}")
        // row returns null when no row has that title, and the safe calls then skip the click.
        row(list, "View our partners")?.requireViewById<View>(R.id.toggle_container)?.performClick()
        // runPosted is called so that work posted by the click runs before the partner dialog is
        // looked up.
        runPosted()
        val partners = preferences.childFragmentManager.findFragmentByTag("TCFPartnerDialog") as DialogFragment
        val partnerList = partners.requireView().requireViewById<RecyclerView>(R.id.partner_list)
        waitFor { partnerList.childCount > 0 }
        println("  partners: ${rowTitles(partnerList)}")
        for (name in listOf("Adnet One", "Counter Four")) {
            // performClick toggles the SwitchCompat once for each listed partner.
            row(partnerList, name)?.requireViewById<SwitchCompat>(R.id.item_switch)?.performClick()
            println("  switched off: $name")
        }
        partners.dismiss()
        runPosted()
        // Confirming is done on the layer 2 dialog only after the partner dialog is dismissed and
        // its posted work has run.
        preferences.requireView().requireViewById<View>(R.id.confirm_choices).performClick()
        layer2.pause().stop().destroy()

        println("stored IABTCF values:")
        // prefs.all returns null for a key that the SDK has not stored, and it prints as "null".
        ConsentKey.values().forEach { key -> println("  ${key.preferenceKey} = ${prefs.all[key.preferenceKey]}") }
        println("  other partners sent with ad requests: ${AdServiceLocator.consentStorage.getPurposeConsents()}")

        println("info sheet:")
        // The theme is set in also, before setup, so it takes effect before the activity's views
        // are inflated.
        val sheet = Robolectric.buildActivity(BottomSheetActivity::class.java).also { it.get().setTheme(R.style.Theme_PrivonorWave) }.setup().get()
        sheet.bottomSheetHandler = object : BottomSheetHandler {
            override fun setInfoClickListener(onInfoClick: (infoLayout: android.widget.FrameLayout) -> Unit) {}
            override fun onHide(isReturning: Boolean) = println("  sheet shown: the screen under it hides")
            override fun onShow(isReturning: Boolean) = println("  sheet dismissed: the screen shows again (returning: $isReturning)")
        }
        sheet.setupBottomSheet()
        // A throwaway view that is passed as the clicked view to each sheet handler.
        val close = View(sheet)
        sheet.onCloseClick(close)
        runPosted()
        sheet.onAboutClick(close)
        runPosted()
        // nextStartedActivity removes the intent it returns, so the licence lookup below gets only
        // the intent that the licence click started.
        println("  About opened ${describe(shadowOf(sheet).nextStartedActivity)}")
        sheet.onCloseClick(close)
        runPosted()
        sheet.onLicenseClick(close)
        runPosted()
        val licence = shadowOf(sheet).nextStartedActivity
        println("  System info opened ${describe(licence)}")
        // The recorded licence intent is replayed into a real LicenseActivity so the URL its
        // WebView loaded can be read from the shadow.
        val licenceScreen = Robolectric.buildActivity(LicenseActivity::class.java, licence).setup().get()
        val webView = licenceScreen.requireViewById<WebView>(R.id.license_webview)
        println("  the licence screen loads ${shadowOf(webView).lastLoadedUrl}")
        RuntimeEnvironment.setQualifiers("+w320dp-h470dp")
    }

    /**
     * reified T supplies T::class.java; the activity is built from the intent that the host last
     * started, and its posted work runs before the controller is returned.
     */
    private inline fun <reified T : FragmentActivity> openScreen(from: Activity) =
        Robolectric.buildActivity(T::class.java, shadowOf(from).nextStartedActivity).setup().also { runPosted() }

    /**
     * A null intent prints "null (layer null)", and an intent without the cmp.layer extra prints
     * layer 0.
     */
    private fun describe(intent: Intent?) =
        "${intent?.component?.shortClassName} (layer ${intent?.getIntExtra("cmp.layer", 0)})"

    /**
     * Only rows that the RecyclerView has laid out are its children, which is why row scrolls
     * while it searches.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * Tries the item_title view first and then ad_pref_title; null when the row has neither.
     */
    private fun titleOf(row: View): String? =
        (row.findViewById<TextView>(R.id.item_title) ?: row.findViewById(R.id.ad_pref_title))?.text?.toString()

    private fun rowTitles(list: RecyclerView) = rows(list).mapNotNull { titleOf(it) }

    /** The row titled [title], scrolled to. */
    private fun row(list: RecyclerView, title: String): ViewGroup? {
        // Each pass checks the rows now laid out and then scrolls one position further. For
        // example, with 10 items and a title at position 7, the row is found once scrolling brings
        // position 7 into layout. It returns null after itemCount passes without a match, and !!
        // throws when the list has no adapter.
        for (position in 0 until list.adapter!!.itemCount) {
            rows(list).firstOrNull { titleOf(it) == title }?.let { return it as ViewGroup }
            list.scrollToPosition(position)
            runPosted()
        }
        return null
    }
}
