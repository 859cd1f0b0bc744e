/*
 * Reads and writes FullscreenAd.MRAID as an object of nineteen named fields. It uses one value
 * adapter per distinct field type, each taken once from the joshi argument when the adapter is
 * built. fromJson matches each name against options and collects the field into a local, rejecting
 * a null value for a required field as it reads. After the loop it rejects any required field that
 * never appeared, builds the MRAID and applies installPrompt last, because that field is not a
 * constructor parameter. toJson writes the same names in the same order as options. The format
 * field is never read or written, because the MRAID constructor supplies it.
 */
package io.privonor.wave.dsp.domain.fullscreen

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.c2
import io.privonor.joshi.internal.f
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0
import io.privonor.wave.ad.AdType
import io.privonor.wave.dsp.domain.AdResponseExtraValue
import io.privonor.wave.dsp.domain.Auction
import io.privonor.wave.dsp.domain.Campaign
import io.privonor.wave.dsp.domain.Experiment
import io.privonor.wave.dsp.domain.TestUser
import io.privonor.wave.dsp.domain.fullscreen.vast.UIOptions

import java.util.Objects

class FullscreenAd_MRAIDJsonAdapter(
    joshi: c0,
) : j0<FullscreenAd.MRAID>() {
    /**
     * fromJson's when branches depend on this order: each branch number is the position of its
     * name here (0 is id, 18 is installPrompt), so inserting, removing or reordering a name
     * requires renumbering those branches to match.
     */
    val options: p0 =
        o0.a(
            "id",
            "type",
            "placementId",
            "bidderName",
            "auction",
            "experiment",
            "experimentsPartition",
            "experiments",
            "campaign",
            "testUser",
            "isPrivonor",
            "responseExtras",
            "privonorViewUrl",
            "privonorClickUrl",
            "impressionTrackers",
            "payloadIdentifier",
            "isOmEnabled",
            "uiOptions",
            "installPrompt",
        )

    /**
     * Shared by id, placementId, bidderName and payloadIdentifier even though the trailing
     * argument names only id; fromJson rejects null for all four.
     */
    val stringAdapter: j0<String> =
        joshi.a(
            String::class.java,
            emptySet<Annotation>(),
            "id",
        )

    val adTypeAdapter: j0<AdType> =
        joshi.a(
            AdType::class.java,
            emptySet<Annotation>(),
            "type",
        )

    val auctionAdapter: j0<Auction> =
        joshi.a(
            Auction::class.java,
            emptySet<Annotation>(),
            "auction",
        )

    val experimentAdapter: j0<Experiment> =
        joshi.a(
            Experiment::class.java,
            emptySet<Annotation>(),
            "experiment",
        )

    /**
     * Int::class.javaObjectType is the boxed java.lang.Integer rather than the primitive int,
     * matching the nullable Int? this adapter is declared to produce, whereas booleanAdapter below
     * uses the primitive type.
     */
    val nullableIntAdapter: j0<Int?> =
        joshi.a(
            Int::class.javaObjectType,
            emptySet<Annotation>(),
            "experimentsPartition",
        )

    val nullableListOfExperimentAdapter: j0<List<Experiment>?> =
        joshi.a(
            c2.a(
                List::class.java,
                Experiment::class.java,
            ),
            emptySet<Annotation>(),
            "experiments",
        )

    val campaignAdapter: j0<Campaign> =
        joshi.a(
            Campaign::class.java,
            emptySet<Annotation>(),
            "campaign",
        )

    val testUserAdapter: j0<TestUser> =
        joshi.a(
            TestUser::class.java,
            emptySet<Annotation>(),
            "testUser",
        )

    /**
     * Shared by isPrivonor and isOmEnabled. Both are required, even though the local holders are
     * nullable.
     */
    val booleanAdapter: j0<Boolean> =
        joshi.a(
            Boolean::class.javaPrimitiveType!!,
            emptySet<Annotation>(),
            "isPrivonor",
        )

    val nullableMapOfStringAdResponseExtraValueAdapter: j0<Map<String, AdResponseExtraValue>?> =
        joshi.a(
            c2.a(
                Map::class.java,
                String::class.java,
                AdResponseExtraValue::class.java,
            ),
            emptySet<Annotation>(),
            "responseExtras",
        )

    /**
     * Shared by privonorViewUrl and privonorClickUrl. Both accept null.
     */
    val nullableStringAdapter: j0<String?> =
        joshi.a(
            String::class.java,
            emptySet<Annotation>(),
            "privonorViewUrl",
        )

    /**
     * Declared nullable, yet fromJson treats impressionTrackers as required: a null value throws
     * while reading and a missing key throws after the loop.
     */
    val nullableListOfStringAdapter: j0<List<String>?> =
        joshi.a(
            c2.a(
                List::class.java,
                String::class.java,
            ),
            emptySet<Annotation>(),
            "impressionTrackers",
        )

    val nullableUIOptionsAdapter: j0<UIOptions?> =
        joshi.a(
            UIOptions::class.java,
            emptySet<Annotation>(),
            "uiOptions",
        )

    val nullableInstallPromptModelAdapter: j0<InstallPromptModel?> =
        joshi.a(
            InstallPromptModel::class.java,
            emptySet<Annotation>(),
            "installPrompt",
        )

    /**
     * The capacity of 40 is the exact length of the result: 21 characters for
     * GeneratedJsonAdapter(, 18 for FullscreenAd.MRAID and 1 for the closing parenthesis.
     */
    override fun toString(): String =
        buildString(40) {
            append("GeneratedJsonAdapter(")
            append("FullscreenAd.MRAID")
            append(')')
        }

    /**
     * Keys may arrive in any order, and a repeated key keeps its last value because each branch
     * simply reassigns its local; every field waits in a nullable local because required fields
     * can only be checked once the whole object has been read.
     */
    override fun fromJson(reader: r0): FullscreenAd.MRAID? {
        var bidderName: String? = null
        var placementId: String? = null
        var type: AdType? = null
        var id: String? = null
        var auction: Auction? = null
        var experiment: Experiment? = null
        var campaign: Campaign? = null
        var testUser: TestUser? = null
        var installPrompt: InstallPromptModel? = null
        var isPrivonor: Boolean? = null

        var impressionTrackers: List<String>? = null
        var payloadIdentifier: String? = null
        var isOmEnabled: Boolean? = null
        var experimentsPartition: Int? = null
        var experiments: List<Experiment>? = null
        var uiOptions: UIOptions? = null
        var responseExtras: Map<String, AdResponseExtraValue>? = null
        var privonorViewUrl: String? = null
        var privonorClickUrl: String? = null
        // An installPrompt key present with a null value and an absent key both leave the local
        // null, so only this flag records whether the key was seen.
        var installPromptSet = false
        reader.b()
        while (reader.f()) {
            // Each branch number is the position in options of the field it fills; -1, which no
            // position takes, has its own branch, and any result outside -1 to 18 matches no
            // branch and changes no local.
            when (reader.a(this.options)) {
                -1 -> {
                    reader.r()
                    reader.s()
                }

                0 -> {
                    // A key present with a null value fails here at once; a key that never appears
                    // is caught by the checks after the loop instead.
                    id = stringAdapter.fromJson(reader) ?: throw f.b("id", "id", reader)
                }

                1 -> {
                    type = adTypeAdapter.fromJson(reader) ?: throw f.b("type", "type", reader)
                }

                2 -> {
                    placementId = stringAdapter.fromJson(reader) ?: throw f.b("placementId", "placementId", reader)
                }

                3 -> {
                    bidderName = stringAdapter.fromJson(reader) ?: throw f.b("bidderName", "bidderName", reader)
                }

                4 -> {
                    auction = auctionAdapter.fromJson(reader) ?: throw f.b("auction", "auction", reader)
                }

                5 -> {
                    experiment = experimentAdapter.fromJson(reader) ?: throw f.b("experiment", "experiment", reader)
                }

                6 -> {
                    // Optional fields such as this one accept any value, null included, with no
                    // check, and stay null when their key is absent.
                    experimentsPartition = nullableIntAdapter.fromJson(reader)
                }

                7 -> {
                    experiments = nullableListOfExperimentAdapter.fromJson(reader)
                }

                8 -> {
                    campaign = campaignAdapter.fromJson(reader) ?: throw f.b("campaign", "campaign", reader)
                }

                9 -> {
                    testUser = testUserAdapter.fromJson(reader) ?: throw f.b("testUser", "testUser", reader)
                }

                10 -> {
                    isPrivonor = booleanAdapter.fromJson(reader) ?: throw f.b("isPrivonor", "isPrivonor", reader)
                }

                11 -> {
                    responseExtras = nullableMapOfStringAdResponseExtraValueAdapter.fromJson(reader)
                }

                12 -> {
                    privonorViewUrl = nullableStringAdapter.fromJson(reader)
                }

                13 -> {
                    privonorClickUrl = nullableStringAdapter.fromJson(reader)
                }

                14 -> {
                    // Read through a nullable adapter but still rejected when null, which makes
                    // impressionTrackers one of the twelve required fields.
                    impressionTrackers = nullableListOfStringAdapter.fromJson(reader) ?: throw f.b("impressionTrackers", "impressionTrackers", reader)
                }

                15 -> {
                    payloadIdentifier = stringAdapter.fromJson(reader) ?: throw f.b("payloadIdentifier", "payloadIdentifier", reader)
                }

                16 -> {
                    isOmEnabled = booleanAdapter.fromJson(reader) ?: throw f.b("isOmEnabled", "isOmEnabled", reader)
                }

                17 -> {
                    uiOptions = nullableUIOptionsAdapter.fromJson(reader)
                }

                18 -> {
                    // Stores the value, null included, and raises the flag so the value is applied
                    // once the MRAID has been constructed.
                    installPrompt = nullableInstallPromptModelAdapter.fromJson(reader)
                    installPromptSet = true
                }
            }
        }
        reader.d()

        // The twelve checks run in this fixed order, so when several fields are missing only the
        // first one here is reported; input lacking both campaign and id fails on id. Passing them
        // also lets the locals serve as non-null arguments below.
        if (id == null) throw f.a("id", "id", reader)
        if (type == null) throw f.a("type", "type", reader)
        if (placementId == null) throw f.a("placementId", "placementId", reader)
        if (bidderName == null) throw f.a("bidderName", "bidderName", reader)
        if (auction == null) throw f.a("auction", "auction", reader)
        if (experiment == null) throw f.a("experiment", "experiment", reader)
        if (campaign == null) throw f.a("campaign", "campaign", reader)
        if (testUser == null) throw f.a("testUser", "testUser", reader)
        if (isPrivonor == null) throw f.a("isPrivonor", "isPrivonor", reader)
        if (impressionTrackers == null) throw f.a("impressionTrackers", "impressionTrackers", reader)
        if (payloadIdentifier == null) throw f.a("payloadIdentifier", "payloadIdentifier", reader)
        if (isOmEnabled == null) throw f.a("isOmEnabled", "isOmEnabled", reader)

        // The uiOptions key feeds the MRAID parameter named options, which the base exposes as
        // uiOptions; no format argument is passed because the MRAID constructor supplies
        // FullscreenAdFormat.MRAID.
        return FullscreenAd.MRAID(
            id = id,
            type = type,
            placementId = placementId,
            bidderName = bidderName,
            auction = auction,
            experiment = experiment,
            experimentsPartition = experimentsPartition,
            experiments = experiments,
            campaign = campaign,
            testUser = testUser,
            isPrivonor = isPrivonor,
            responseExtras = responseExtras,
            privonorViewUrl = privonorViewUrl,
            privonorClickUrl = privonorClickUrl,
            impressionTrackers = impressionTrackers,
            payloadIdentifier = payloadIdentifier,
            isOmEnabled = isOmEnabled,
            options = uiOptions,
        ).apply {
            // Assigned only if its key was read, so an absent key leaves the instance with its
            // initial null.
            if (installPromptSet) this.installPrompt = installPrompt
        }
    }

    /**
     * Writes all nineteen names in the order of options, optional ones included, so the output
     * carries every key fromJson looks for.
     */
    override fun toJson(
        writer: b1,
        value: FullscreenAd.MRAID?,
    ) {
        // Throws NullPointerException with this message when value is null, before anything is
        // written.
        Objects.requireNonNull(
            value,
            "value was null! Wrap in .nullSafe() to write nullable values.",
        )
        // Lets the compiler treat value as non-null for the property reads below; the check above
        // has already ruled out null.
        value!!
        writer.b()
        writer.a("id")
        stringAdapter.toJson(writer, value.id)
        writer.a("type")
        adTypeAdapter.toJson(writer, value.type)
        writer.a("placementId")
        stringAdapter.toJson(writer, value.placementId)
        writer.a("bidderName")
        stringAdapter.toJson(writer, value.bidderName)
        writer.a("auction")
        auctionAdapter.toJson(writer, value.auction)
        writer.a("experiment")
        experimentAdapter.toJson(writer, value.experiment)
        writer.a("experimentsPartition")
        nullableIntAdapter.toJson(writer, value.experimentsPartition)
        writer.a("experiments")
        nullableListOfExperimentAdapter.toJson(writer, value.experiments)
        writer.a("campaign")
        campaignAdapter.toJson(writer, value.campaign)
        writer.a("testUser")
        testUserAdapter.toJson(writer, value.testUser)
        writer.a("isPrivonor")
        booleanAdapter.toJson(writer, value.isPrivonor)
        writer.a("responseExtras")
        nullableMapOfStringAdResponseExtraValueAdapter.toJson(writer, value.responseExtras)
        writer.a("privonorViewUrl")
        nullableStringAdapter.toJson(writer, value.privonorViewUrl)
        writer.a("privonorClickUrl")
        nullableStringAdapter.toJson(writer, value.privonorClickUrl)
        writer.a("impressionTrackers")
        nullableListOfStringAdapter.toJson(writer, value.impressionTrackers)
        writer.a("payloadIdentifier")
        stringAdapter.toJson(writer, value.payloadIdentifier)
        writer.a("isOmEnabled")
        booleanAdapter.toJson(writer, value.isOmEnabled)
        writer.a("uiOptions")
        nullableUIOptionsAdapter.toJson(writer, value.uiOptions)
        writer.a("installPrompt")
        // Read from the base-class property, so a value assigned after construction is included in
        // the output.
        nullableInstallPromptModelAdapter.toJson(writer, value.installPrompt)
        writer.e()
    }
}
