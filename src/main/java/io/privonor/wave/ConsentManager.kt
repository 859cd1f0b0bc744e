/*
 * Decides whether to open the TCF consent screen, and turns the user's choices in a stored TCF
 * model into a TC string plus the per-key consent values kept in storage. show and
 * isConsentSettled both read the model through loadTcfModel, which turns any read failure into
 * null. Both also read the stored TC string and an update flag kept in shared preferences, and
 * show clears that flag after opening the first layer. saveTcString collects the enabled purpose,
 * special feature and vendor ids, builds the TC string and an additional-consent string, and
 * writes them together with bit strings derived from the vendor list. The listener of the last
 * screen opened is kept in the companion object.
 */
package io.privonor.wave

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import io.privonor.wave.sdk.PrivonorCMPListener
import io.privonor.wave.ui.tcf.PrivonorTCFActivity

/** The consent manager as the ad requests name it. */
typealias TcfRepository = ConsentManager

@Suppress("MagicNumber")
class ConsentManager internal constructor(
    private val context: Context,
    private val configService: ConfigService,
    private val pref: ConsentStorage,
    val httpCall: HttpCall,
    val sentryReport: SentryReporter
) {

    /**
     * presenting is public and starts false. cmpFinished is private and starts false; once true,
     * show reports finished at once and isConsentSettled returns true.
     */
    val presenting = AtomicBoolean(false)
    private val cmpFinished = AtomicBoolean(false)

    /**
     * Each path ends in exactly one listener callback: onFinished when nothing is shown,
     * onPresented when PrivonorTCFActivity is started. A null listener skips the callbacks, but
     * the screen still opens.
     */
    fun show(activity: Activity, cmpListener: PrivonorCMPListener?, forceShowConsent: Boolean?) {
        if (cmpFinished.get()) {
            cmpListener?.onFinished()
            return
        }
        // A missing model and a model whose gdprApplies is false or null both end with onFinished,
        // so the screen only opens when the stored config says GDPR applies.
        val hasValidTcfModel = loadTcfModel()?.config?.gdprApplies == true

        if (!hasValidTcfModel) {
            cmpListener?.onFinished()
            return
        }

        // The flag defaults to true when absent, so on a first run, or whenever no TC string is
        // stored, the first layer opens. Because `or` is the non-short-circuit Boolean function,
        // both sides are read.
        val needsConsent = pref.getTcString().isNullOrEmpty() or
                pref.sharedPreferences.getBoolean(
                    "io.privonor_NEED_TO_SHOW_UPDATED_CONSENT_SCREEN", true
                )

        if (needsConsent) {
            val intent = Intent(activity, PrivonorTCFActivity::class.java)
            intent.putExtra("cmp.layer", 1)
            activity.startActivity(intent)
            cmpListener?.onPresented()
            ConsentManager.cmpListener = cmpListener

            // Clearing the flag stops later calls from reopening the first layer while a TC string
            // exists. With no TC string stored, the first layer opens again regardless.
            pref.sharedPreferences.edit().apply {
                putBoolean("io.privonor_NEED_TO_SHOW_UPDATED_CONSENT_SCREEN", false)
                apply()
            }
            return
        }
        // Reached only when consent is already on record; it opens layer 2 and leaves the update
        // flag untouched.
        if (forceShowConsent == true) {
            val intent = Intent(activity, PrivonorTCFActivity::class.java)
            intent.putExtra("cmp.layer", 2)
            activity.startActivity(intent)

            cmpListener?.onPresented()
            ConsentManager.cmpListener = cmpListener
            return
        }
        cmpListener?.onFinished()
    }

    /**
     * Settled means finished, GDPR stated as not applying, or a stored TC string with the update
     * flag false. For example, a null model with a saved TC string and the flag false gives true
     * through the last term; a null model with no TC string gives false.
     */
    fun isConsentSettled(): Boolean {
        val hasValidTcfModel = loadTcfModel()?.config?.gdprApplies == false

        return cmpFinished.get() ||
                hasValidTcfModel ||
                (pref.getTcString().isNullOrEmpty() ||
                        pref.sharedPreferences.getBoolean(
                            "io.privonor_NEED_TO_SHOW_UPDATED_CONSENT_SCREEN", true
                        )).not()
    }

    /**
     * Any exception from readTcfData is logged, reported as a warning when AdServiceLocator is
     * initialized, and turned into null, which callers read as having no model.
     */
    fun loadTcfModel(): TcfModel? = try {
        pref.readTcfData()
    } catch (e: Exception) {
        PrivonorLogger.logWarning("tryOptional WARNING", e)
        if (AdServiceLocator.isInitialized()) {
            AdServiceLocator.errorReporter().report("TRY_OPTIONAL", e, ReportLevel.WARNING)
        } else {
            PrivonorLogger.warn("Please make sure you call PrivonorWave.initialize(applicationContext);")
        }
        null
    }

    /**
     * Builds a string of '1' and '0' for ids 1 through max, with '1' where the list holds the id.
     * For example, [1, 3] with max 4 gives "1010"; ids above max are dropped, and a max below 1
     * yields an empty string.
     */
    private fun List<Int>.toConsentBits(max: Int): String =
        (1.rangeTo(max)).joinToString("") { if (contains(it)) "1" else "0" }

    /**
     * A null model is reported and nothing is written. attemptNumber becomes the consentScreen
     * field of the TC string.
     */
    fun saveTcString(model: TcfModel?, attemptNumber: Int) {
        PrivonorLogger.logMessage("TCFRepository#generateTcString: generate tc String")
        if (model == null) {
            sentryReport.sendSentryError(
                "CMP_TCF_CONFIGURATION_IS_NULL",
                Exception("TCF model is null"),
                null
            )
            return
        }
        val enabledPurposes = mutableListOf<Int>()
        val enabledLegInPurposes = mutableListOf<Int>()
        val enabledSpecialFeatures = mutableListOf<Int>()
        val enabledVendors = mutableListOf<Int>()
        val enabledLegIntVendors = mutableListOf<Int>()

        // With no consentData, all five lists stay empty, so every bit field and bit string below
        // is all zeros.
        model.consentData?.let {
            it.vendorList.purposes.values.forEach {
                if (it.enabled)
                    enabledPurposes.add(it.id)
                if (it.legitimateInterestEnabled)
                    enabledLegInPurposes.add(it.id)
            }
            it.vendorList.specialFeatures?.values?.forEach {
                if (it.enabled)
                    enabledSpecialFeatures.add(it.id)
            }
            it.vendorList.vendors.values.forEach {
                if (it.enabled)
                    enabledVendors.add(it.id)
                if (it.legitimateInterestEnabled)
                    enabledLegIntVendors.add(it.id)
            }
        }
        PrivonorLogger.logMessage(
            """
            TCFRepository#generateTcString:
             enabledPurposes: $enabledPurposes
             enabledLegInPurposes: $enabledLegInPurposes
             enabledSpecialFeatures: $enabledSpecialFeatures
             enabledVendors: $enabledVendors
             enabledLegIntVendors: $enabledLegIntVendors
        """
        )
        // Holds Unit if building failed; the cast when saving then fails and is reported
        val tcString = try {
            TcStringBuilder().apply {
                version = 2
                created = Date()
                lastUpdated = Date()
                cmpId = 409
                cmpVersion = model.config.cmpSdkVersion ?: 0
                consentScreen = attemptNumber

                consentLanguage = validate(model.config.consentLanguage, RestrictionType.CORE_CONSENT_LANGUAGE)

                vendorListVersion = model.consentData?.vendorList?.vendorListVersion ?: 0
                tcfPolicyVersion = model.consentData?.vendorList?.tcfPolicyVersion ?: 0

                isServiceSpecific = true
                useNonStandardStacks = false

                specialFeatureOptIns.add(BitField.from(enabledSpecialFeatures))
                purposesConsent.add(BitField.from(enabledPurposes))
                purposesLITransparency.add(BitField.from(enabledLegInPurposes))
                purposeOneTreatment = model.config.purposeOneTreatment ?: true

                publisherCC = validate(model.config.publisherCountryCode, RestrictionType.CORE_PUBLISHER_CC)

                vendorConsent.add(BitField.from(enabledVendors))
                vendorLegitimateInterest.add(BitField.from(enabledLegIntVendors))

            }.build()
        } catch (e: Exception) {
            sentryReport.sendSentryError("CMP_FAILED_TO_BUILD_TCSTRING", e, null)
        }
        PrivonorLogger.logMessage("TCFRepository#generateTcString: value: $tcString")

        // The additional-consent string lists enabled and then disabled vendor keys, each sorted
        // and joined by dots. For example, keys 7 and 3 enabled and 5 disabled give "2~3.7~dv.5".
        // An empty or missing map yields an empty string.
        val acString: String =
            if (model.consentData?.googleVendors?.isNotEmpty() == true) {
                "2~" + model.consentData?.googleVendors?.filter {
                    it.value.enabled
                }?.keys?.sorted()?.joinToString(".") +
                        "~dv." + model.consentData?.googleVendors?.filter {
                    !it.value.enabled
                }?.keys?.sorted()?.joinToString(".")
            } else ""

        PrivonorLogger.logMessage("TCFRepository#generateTcString: acString: $acString")

        // All writes share one try, so a failure stops the remaining writes while those already
        // made stay stored. The TC string goes straight to the IABTCF_TCString preference; the
        // rest go through putConsentValue.
        try {
            pref.apply {
                val tcStringValue = tcString as String
                sharedPreferences.edit().apply {
                    putString("IABTCF_TCString", tcStringValue)
                    apply()
                }

                putConsentValue(ConsentKey.CmpSdkID, 409)
                putConsentValue(ConsentKey.CmpSdkVersion, model.config.cmpSdkVersion)
                putConsentValue(ConsentKey.PolicyVersion, model.consentData?.vendorList?.tcfPolicyVersion)
                putConsentValue(ConsentKey.GdprApplies, model.config.gdprApplies)
                putConsentValue(ConsentKey.PublisherCC, model.config.publisherCountryCode)
                putConsentValue(ConsentKey.PurposeOneTreatment, model.config.purposeOneTreatment)
                putConsentValue(ConsentKey.UseNonStandardTexts, false)

                // The vendor bit string runs up to the highest vendor id in the list. For example,
                // an enabled vendor 5 in a list whose highest id is 6 gives "000010".
                val bits = model.consentData?.vendorList?.vendors?.values?.map { it.id }?.max() ?: 1
                val vendorsConsent = enabledVendors.toConsentBits(bits)
                putConsentValue(ConsentKey.VendorConsents, vendorsConsent)

                //Legitimate Interest Consent
                val legItmax =
                    model.consentData?.vendorList?.vendors?.filter { !it.value.legitimateInterestPurposes.isNullOrEmpty() }?.values?.map { it.id }?.maxOrNull()
                        ?: 1
                // Legitimate-interest vendor bits run up to the highest id among vendors listing
                // any legitimate-interest purpose, or up to 1 when none do.
                val legitimateVendorsConsent = enabledLegIntVendors.toConsentBits(legItmax)
                putConsentValue(ConsentKey.VendorLegitimateInterests, legitimateVendorsConsent)

                // Purpose bits use the count of purposes, not the highest id. For example, three
                // purposes with 1 and 3 enabled give "101".
                val pusrposeMax = model.consentData?.vendorList?.purposes?.size ?: 1;
                val purposeConsents = enabledPurposes.toConsentBits(pusrposeMax)
                putConsentValue(ConsentKey.PurposeConsents, purposeConsents)

                //Legitimate Interest
                val legitimatePurposeMax =
                    (model.consentData?.vendorList?.vendors?.flatMap { it.value.legitimateInterestPurposes ?: emptyList() }
                        ?: emptyList()).toSortedSet().lastOrNull() ?: 1
                // The max is the highest legitimate-interest purpose across vendors. With none
                // listed, the max is 1.
                val legitimatePurposeConsents = enabledLegInPurposes.toConsentBits(
                    legitimatePurposeMax
                )
                putConsentValue(ConsentKey.PurposeLegitimateInterests, legitimatePurposeConsents)

                // Special features likewise use their count, and a null map gives a length of 1.
                val specialFeatureMax = model.consentData?.vendorList?.specialFeatures?.size ?: 1;
                val spFeatures = enabledSpecialFeatures.toConsentBits(specialFeatureMax)
                putConsentValue(ConsentKey.SpecialFeaturesOptIns, spFeatures)

                //Additional Consent
                putConsentValue(ConsentKey.GoogleAdditionalConsent, acString)
                saveVendorConsents(model.consentData?.vendorConsents)
            }
        } catch (e: Exception) {
            sentryReport.sendSentryError("CMP_FAILED_TO_SAVE_TCSTRING", e, null)
        }
    }

    // The storage under the names its users give it.
    val preferences: ConsentStorage get() = pref
    val storage: ConsentStorage get() = pref
    val tcfStorage: ConsentStorage get() = pref

    /** The config service's consent section of the stored model; null without one. */
    fun getConsentConfig(): TcfData? = loadTcfModel()?.tcf

    companion object{
        /**
         * Holds the listener from the last show call that started PrivonorTCFActivity. Each such
         * call replaces it; other calls leave it as it is.
         */
        var cmpListener: PrivonorCMPListener? = null
        /**
         * One day in milliseconds, 86,400,000.
         */
        val oneDayMillis = TimeUnit.DAYS.toMillis(1)
    }
}
