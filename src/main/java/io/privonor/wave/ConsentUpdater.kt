/*
 * Refreshes the consent flags of the loaded TCF model and the UI state built from it.
 * Legitimate-interest flags first get defaults from the GVL declarations. A stored TC string
 * (version 1 or 2) then overwrites purpose, special feature and vendor flags, and non-GVL vendors
 * take consent from the stored consent map. The additional consent string is applied next, the
 * model is stored on the owner, the owner's context switches to the model's language, and a
 * privacy text is built with its placeholders filled and markdown links turned into click spans.
 */
package io.privonor.wave

import android.content.res.Configuration
import android.text.SpannableString
import android.util.Base64
import java.lang.ref.WeakReference
import java.util.EnumSet
import java.util.Locale

class ConsentUpdater(private val owner: TcfViewModel) : () -> Unit {
    override fun invoke() {
        // Does nothing when no model is loaded; otherwise the loaded model is changed in place
        // throughout.
        val currentModel = owner.tcfRepository.loadTcfModel() ?: return
        val repository = owner.tcfRepository

        // Vendors declaring legitimate-interest purposes default to legitimate interest
        currentModel.tcfConfig?.gvl?.vendors?.values?.forEach { vendor ->
            vendor.legitimateInterest = vendor.legIntPurposes?.isNotEmpty() ?: false
        }
        // A purpose defaults to legitimate interest when at least one GVL vendor lists its id in
        // legIntPurposes; with no vendors map the filter gives null and the flag is false.
        currentModel.tcfConfig?.gvl?.purposes?.values?.forEach { purpose ->
            val vendorsWithPurpose = currentModel.tcfConfig?.gvl?.vendors?.filterValues {
                it.legIntPurposes?.contains(purpose.id) ?: false
            }
            purpose.legitimateInterest = !vendorsWithPurpose.isNullOrEmpty()
        }

        // Apply the choices stored in the TC string
        val tcString = repository.tcfStorage.getTcString()
        // The defaults above stand only when no TC string is stored; otherwise the flags below
        // overwrite them.
        if (!tcString.isNullOrEmpty()) {
            val options = EnumSet.noneOf(TcDecodeOption::class.java)
            // The first dot-separated part is the core string; trailing empty parts are dropped,
            // so "core." gives one part.
            val parts = tcString.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Each part is decoded as URL-safe base64 with no padding or line wraps before bit
            // reading.
            val reader = TcBitReader(Base64.decode(parts[0], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
            val version = reader.readByte(TcField.CORE_VERSION)
            val decoded: TcConsentString
            // Version 1 gives a TcConsentStringV1 and version 2 a TcConsentStringV2; any other
            // version throws TcVersionException out of invoke before owner.tcfModel is set or any
            // text is built.
            if (version.toInt() != 1) {
                if (version.toInt() != 2) {
                    throw TcVersionException("Version " + version.toInt() + "is unsupported yet")
                }
                val decodedV2 = if (parts.size > 1) {
                    // With three parts, segments holds readers for parts 1 and 2, the core reader
                    // being separate.
                    val segments = Array(parts.size - 1) { index ->
                        TcBitReader(
                            Base64.decode(parts[index + 1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
                        )
                    }
                    TcConsentStringV2(reader, segments)
                } else {
                    TcConsentStringV2(reader, emptyArray())
                }
                decoded = decodedV2
                if (!options.contains(TcDecodeOption.LAZY)) {
                    decodedV2.hashCode()
                }
            } else {
                decoded = TcConsentStringV1(reader)
            }

            val consentMap = repository.tcfStorage.getConsentMap()
            // Each flag below is set by looking up the item's id in the matching decoded list, and
            // the result passes through isMissing().
            currentModel.tcfConfig?.gvl?.purposes?.values?.forEach { purpose ->
                purpose.consent =
                    !decoded.getPurposesConsent().firstOrNull { it == purpose.id }.isMissing()
            }
            currentModel.tcfConfig?.gvl?.specialFeatures?.values?.forEach { feature ->
                feature.consent =
                    !decoded.getSpecialFeatureOptIns().firstOrNull { it == feature.id }.isMissing()
            }
            // Replaces the purpose legitimate-interest defaults computed earlier; vendors are
            // overwritten the same way just below.
            currentModel.tcfConfig?.gvl?.purposes?.values?.forEach { purpose ->
                purpose.legitimateInterest =
                    !decoded.getPurposesLITransparency().firstOrNull { it == purpose.id }.isMissing()
            }
            currentModel.tcfConfig?.gvl?.vendors?.values?.forEach { vendor ->
                vendor.consent =
                    !decoded.getVendorConsent().firstOrNull { it == vendor.id }.isMissing()
            }
            currentModel.tcfConfig?.gvl?.vendors?.values?.forEach { vendor ->
                vendor.legitimateInterest =
                    !decoded.getVendorLegitimateInterest().firstOrNull { it == vendor.id }.isMissing()
            }
            // Non-GVL vendors take consent from the stored consent map; an id that is absent or
            // mapped to false gives false.
            currentModel.tcfConfig?.vendorConsents?.values?.forEach { vendor ->
                vendor.consent = consentMap[vendor.id] == true
            }
        }

        // Sections of the additional consent string are separated by "~", provider ids by "."
        val preferences = repository.tcfStorage.getPreferences()
        val additionalConsent = preferences.getString("IABTCF_AddtlConsent", null)
        if (!additionalConsent.isNullOrEmpty()) {
            // Providers in the second section (index 1) get consent true, those in any other
            // section false, and a later section wins for an id listed twice. Example: "1~5.7~9"
            // sets providers 5 and 7 to true and 1 and 9 to false, where the config has them.
            for ((index, section) in additionalConsent.split("~").withIndex()) {
                for (token in section.split(".")) {
                    // Tokens that are not integers, or whose id is not a key of
                    // additionalConsentProviders, are skipped.
                    val providerId = token.toIntOrNull() ?: continue
                    val provider = currentModel.tcfConfig?.additionalConsentProviders
                        ?.get(providerId.toString()) ?: continue
                    provider.consent = index == 1
                }
            }
        }

        // Stored only after every consent flag above has been applied.
        owner.tcfModel.set(currentModel)

        val lang = currentModel.tcf.language
        // owner.contextRef changes only when isMissing() is false for the language; being a weak
        // reference, the localized context may be cleared, so readers must allow for that.
        if (!lang.isMissing()) {
            val resources = owner.app.resources
            // The configuration is copied so the app's own resources keep their locale.
            val config = Configuration(resources.configuration)
            val locale = Locale(lang)
            config.setLocale(locale)

            val localizedContext = owner.app.createConfigurationContext(config)
            owner.contextRef = WeakReference(localizedContext)
        }

        // Set on every run that gets past the early return.
        owner.allPurposesEnabled.setValue(true)

        var attemptToReplaceAndSave: SpannableString? = null
        val privacyTemplate = currentModel.tcfConfig?.privacyTemplate
        if (!privacyTemplate.isNullOrEmpty()) {
            // Example: 3 vendorConsents entries and 40 GVL vendors fill {partners-number} with 43;
            // a missing map counts as 0.
            val vendorsWithConsentStrings = currentModel.tcfConfig?.vendorConsents?.size ?: 0
            val standardVendors = currentModel.tcfConfig?.gvl?.vendors?.size ?: 0
            val withPartners = privacyTemplate.replace(
                "{partners-number}",
                (vendorsWithConsentStrings + standardVendors).toString()
            )
            val policyUrl = currentModel.tcf.publisherPrivacyPolicyUrl
            // A null policy URL leaves the {publisher-pp-url} placeholder in the text.
            val withPolicy = if (policyUrl != null) {
                withPartners.replace("{publisher-pp-url}", policyUrl)
            } else {
                withPartners
            }

            val separator = "\n"
            // Purposes come first, then special features, each sorted by id; purpose names are
            // also trimmed, while special feature names only lose a trailing newline.
            val bulletsPurposes = currentModel.tcfConfig?.gvl?.purposes?.values
                ?.sortedBy { it.id }
                ?.map { it.name.trim().removeSuffix(separator) }
                ?: emptyList()
            val bulletsSpecialFeatures = currentModel.tcfConfig?.gvl?.specialFeatures?.values
                ?.sortedBy { it.id }
                ?.map { it.name.removeSuffix(separator) }
                ?: emptyList()
            var withPrivacyDescription = withPolicy.replace(
                "{list-of-purposes-and-special-features}",
                owner.formatBullets(bulletsPurposes + bulletsSpecialFeatures)
            )

            // Markdown-style links "[title](link)" are reduced to their title and kept for spans
            val withShavedOutLinks = LinkedHashMap<String, MatchGroup>()
            // Non-greedy groups keep adjacent links apart; "[Policy](p)" becomes "Policy". A
            // repeated link keeps only its last match. Each range is kept as it stands once the links
            // before it are shaved.
            var removed = 0
            for (current in Regex("""\[(.*?)\]\((.*?)\)""").findAll(withPrivacyDescription)) {
                val all = current.value
                if (current.groups.size == 3) {
                    val contentGroup = current.groups[1]!!
                    val (title, link) = current.destructured
                    // Keyed by link, so the span loop walks links in first-seen order. Example: in
                    // "[A](x) [Bc](y)" the first link drops 5 characters, so the group for Bc at
                    // 8..9 becomes 3..4 and its span covers 2 until 4, exactly "Bc" in "A Bc".
                    withShavedOutLinks[link] = MatchGroup(contentGroup.value, contentGroup.range.first - removed..contentGroup.range.last - removed)
                    withPrivacyDescription = withPrivacyDescription.replace(all, title)
                    removed += all.length - title.length
                }
            }

            val spannable = SpannableString(withPrivacyDescription)
            for ((link, contentGroup) in withShavedOutLinks) {
                // For a link starting at offset p (the links before it shaved), the title sits at p
                // after shaving, so the span covers p up to p plus the title length.
                spannable.setSpan(
                    LinkClickSpan(owner, link),
                    contentGroup.range.first - 1,
                    contentGroup.range.last,
                    0
                )
            }
            attemptToReplaceAndSave = spannable
        }
        // privacyText gets a value only when the template is non-empty; otherwise it keeps its
        // earlier value.
        attemptToReplaceAndSave?.let {
            owner.privacyText.postValue(it)
        }
    }
}
