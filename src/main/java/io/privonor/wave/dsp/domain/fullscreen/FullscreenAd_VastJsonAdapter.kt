/*
 * Converts FullscreenAd.Vast to and from a keyed object of twenty named fields, handing each
 * field's value to an adapter obtained once from joshi in the constructor. fromJson collects
 * fields into nullable locals in whatever order the keys arrive, checks the required ones, then
 * builds the object. When videoInstallButtonIconLocalPath was present it uses the plain
 * constructor; otherwise it uses a reflectively found constructor that also takes mask0.
 * installPrompt is never a constructor argument and is assigned afterwards only when its key
 * appeared. The adapters and the cached reflective constructor are the only state kept between
 * calls.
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
import io.privonor.wave.ad.TextLookup
import io.privonor.wave.dsp.domain.AdResponseExtraValue
import io.privonor.wave.dsp.domain.Auction
import io.privonor.wave.dsp.domain.Campaign
import io.privonor.wave.dsp.domain.Experiment
import io.privonor.wave.dsp.domain.TestUser
import io.privonor.wave.dsp.domain.fullscreen.vast.UIOptions
import io.privonor.wave.dsp.domain.fullscreen.vast.VastModel
import java.lang.reflect.Constructor

/**
 * The adapters below are fetched from joshi once per instance. Each takes a type, an empty set and
 * the name of the first property it serves, and is reused by every fromJson and toJson call.
 */
class FullscreenAd_VastJsonAdapter(joshi: c0) : j0<FullscreenAd.Vast>() {

    /**
     * The position of each name here is the index fromJson's when branches on, so id is 0 and
     * installPrompt is 19. Inserting or reordering a name shifts every later index, and the
     * branches must change to match.
     */
    private val jsonOptions: p0 = o0.a(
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
        "privonorClickUrl",
        "responseExtras",
        "impressionTrackers",
        "payloadIdentifier",
        "isOmEnabled",
        "uiOptions",
        "vastModel",
        "videoInstallButtonIconLocalPath",
        "installPrompt"
    )

    /**
     * This one adapter serves id, placementId, bidderName and payloadIdentifier. The nullable
     * variant below serves privonorClickUrl and videoInstallButtonIconLocalPath, which accept null.
     */
    private val stringAdapter: j0<String> = joshi.a(
        String::class.java,
        emptySet(),
        "id",
    )

    private val adTypeAdapter: j0<AdType> = joshi.a(
        AdType::class.java,
        emptySet(),
        "type",
    )

    private val auctionAdapter: j0<Auction> = joshi.a(
        Auction::class.java,
        emptySet(),
        "auction",
    )

    private val experimentAdapter: j0<Experiment> = joshi.a(
        Experiment::class.java,
        emptySet(),
        "experiment",
    )

    /**
     * Requested with Int::class.javaObjectType rather than the primitive type, so the adapter's
     * declared result can be null, which fromJson stores without a check.
     */
    private val experimentsPartitionAdapter: j0<Int?> = joshi.a(
        Int::class.javaObjectType,
        emptySet(),
        "experimentsPartition",
    )

    /**
     * Declared nullable because fromJson stores whatever it reads for experiments without a null
     * check, unlike impressionTrackers further down.
     */
    private val experimentsAdapter: j0<MutableList<Experiment>?> = joshi.a(
        c2.a(
            MutableList::class.java,
            Experiment::class.java,
        ),
        emptySet(),
        "experiments",
    )

    private val campaignAdapter: j0<Campaign> = joshi.a(
        Campaign::class.java,
        emptySet(),
        "campaign",
    )

    private val testUserAdapter: j0<TestUser> = joshi.a(
        TestUser::class.java,
        emptySet(),
        "testUser",
    )

    /**
     * This one adapter serves both isPrivonor and isOmEnabled.
     */
    private val booleanAdapter: j0<Boolean> = joshi.a(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        "isPrivonor",
    )

    /**
     * Asks joshi for the same String class as stringAdapter, but its results are typed String? and
     * never rejected, so privonorClickUrl and videoInstallButtonIconLocalPath can hold null.
     */
    private val nullableStringAdapter: j0<String?> = joshi.a(
        String::class.java,
        emptySet(),
        "privonorClickUrl",
    )

    private val responseExtrasAdapter: j0<MutableMap<String, AdResponseExtraValue>?> = joshi.a(
        c2.a(
            MutableMap::class.java,
            String::class.java,
            AdResponseExtraValue::class.java,
        ),
        emptySet(),
        "responseExtras",
    )

    /**
     * impressionTrackers is required even though it is a list: a null read throws inside the loop,
     * and an absent key throws after it.
     */
    private val impressionTrackersAdapter: j0<MutableList<String>> = joshi.a(
        c2.a(
            MutableList::class.java,
            String::class.java,
        ),
        emptySet(),
        "impressionTrackers",
    )

    private val uiOptionsAdapter: j0<UIOptions?> = joshi.a(
        UIOptions::class.java,
        emptySet(),
        "uiOptions",
    )

    private val vastModelAdapter: j0<VastModel> = joshi.a(
        VastModel::class.java,
        emptySet(),
        "vastModel",
    )

    /**
     * installPrompt has no slot in either constructor call. fromJson assigns it to the built
     * object afterwards, and toJson writes it like any other field.
     */
    private val installPromptAdapter: j0<InstallPromptModel?> = joshi.a(
        InstallPromptModel::class.java,
        emptySet(),
        "installPrompt",
    )

    @Volatile
    private var cachedConstructor: Constructor<FullscreenAd.Vast>? = null

    /**
     * Reads in two phases. The loop fills locals and rejects an explicit null for a required field
     * with f.b. After the loop, any required field still null had a key that never appeared, and
     * it is rejected with f.a.
     */
    override fun fromJson(reader: r0): FullscreenAd.Vast {
        reader.b()

        // Each local stays null until its key is read. A repeated key overwrites the earlier
        // value, so the last occurrence wins.
        var id: String? = null
        var type: AdType? = null
        var placementId: String? = null
        var bidderName: String? = null
        var auction: Auction? = null
        var experiment: Experiment? = null
        var experimentsPartition: Int? = null
        var experiments: MutableList<Experiment>? = null
        var campaign: Campaign? = null
        var testUser: TestUser? = null
        var isPrivonor: Boolean? = null
        var privonorClickUrl: String? = null
        var responseExtras: MutableMap<String, AdResponseExtraValue>? = null
        var impressionTrackers: MutableList<String>? = null
        var payloadIdentifier: String? = null
        var isOmEnabled: Boolean? = null
        var uiOptions: UIOptions? = null
        var vastModel: VastModel? = null
        var videoInstallButtonIconLocalPath: String? = null
        var installPrompt: InstallPromptModel? = null
        // Presence is tracked apart from the value because installPrompt may be null. An explicit
        // null sets this flag and overwrites the object's installPrompt, while an absent key
        // leaves whatever the constructed object already holds.
        var installPrompt_isSet = false
        // Bit mask that starts with every bit set (-1), where a cleared bit n marks constructor
        // parameter n as supplied. Only bit 18, videoInstallButtonIconLocalPath, is ever cleared
        // in this method.
        var mask0 = -1
        // Keys are handled in whatever order they arrive; no branch depends on another field
        // having been read first.
        while (reader.f()) {
            when (reader.a(jsonOptions)) {
                -1 -> {
                    // Index -1 is the only value outside 0 to 19 with a branch. For it, reader.r()
                    // then reader.s() run, no local changes, and any later duplicate handling is
                    // unaffected.
                    reader.r()
                    reader.s()
                    continue
                }

                // Required fields are checked right after reading, so a present key with a null
                // value fails here, before any later keys are read.
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    id ?: throw f.b(
                        "id",
                        "id",
                        reader,
                    )
                }

                1 -> {
                    type = adTypeAdapter.fromJson(reader)
                    type ?: throw f.b(
                        "type",
                        "type",
                        reader,
                    )
                }

                2 -> {
                    placementId = stringAdapter.fromJson(reader)
                    placementId ?: throw f.b(
                        "placementId",
                        "placementId",
                        reader,
                    )
                }

                3 -> {
                    bidderName = stringAdapter.fromJson(reader)
                    bidderName ?: throw f.b(
                        "bidderName",
                        "bidderName",
                        reader,
                    )
                }

                4 -> {
                    auction = auctionAdapter.fromJson(reader)
                    auction ?: throw f.b(
                        "auction",
                        "auction",
                        reader,
                    )
                }

                5 -> {
                    experiment = experimentAdapter.fromJson(reader)
                    experiment ?: throw f.b(
                        "experiment",
                        "experiment",
                        reader,
                    )
                }

                // experimentsPartition, experiments, privonorClickUrl, responseExtras and uiOptions
                // accept both null and absence, and they keep null when missing.
                6 -> experimentsPartition = experimentsPartitionAdapter.fromJson(reader)

                7 -> experiments = experimentsAdapter.fromJson(reader)

                8 -> {
                    campaign = campaignAdapter.fromJson(reader)
                    campaign ?: throw f.b(
                        "campaign",
                        "campaign",
                        reader,
                    )
                }

                9 -> {
                    testUser = testUserAdapter.fromJson(reader)
                    testUser ?: throw f.b(
                        "testUser",
                        "testUser",
                        reader,
                    )
                }

                10 -> {
                    // booleanAdapter was requested with the primitive Boolean type, but its result
                    // lands in a Boolean? local, so this check still catches a null read.
                    isPrivonor = booleanAdapter.fromJson(reader)
                    isPrivonor ?: throw f.b(
                        "isPrivonor",
                        "isPrivonor",
                        reader,
                    )
                }

                11 -> privonorClickUrl = nullableStringAdapter.fromJson(reader)

                12 -> responseExtras = responseExtrasAdapter.fromJson(reader)

                13 -> {
                    impressionTrackers = impressionTrackersAdapter.fromJson(reader)
                    impressionTrackers ?: throw f.b(
                        "impressionTrackers",
                        "impressionTrackers",
                        reader,
                    )
                }

                14 -> {
                    payloadIdentifier = stringAdapter.fromJson(reader)
                    payloadIdentifier ?: throw f.b(
                        "payloadIdentifier",
                        "payloadIdentifier",
                        reader,
                    )
                }

                15 -> {
                    isOmEnabled = booleanAdapter.fromJson(reader)
                    isOmEnabled ?: throw f.b(
                        "isOmEnabled",
                        "isOmEnabled",
                        reader,
                    )
                }

                16 -> uiOptions = uiOptionsAdapter.fromJson(reader)

                17 -> {
                    vastModel = vastModelAdapter.fromJson(reader)
                    vastModel ?: throw f.b(
                        "vastModel",
                        "vastModel",
                        reader,
                    )
                }

                18 -> {
                    videoInstallButtonIconLocalPath = nullableStringAdapter.fromJson(reader)
                    // -0x40001 is the bitwise inverse of 0x40000 (1 shl 18), so the and clears
                    // only bit 18, the zero-based position of videoInstallButtonIconLocalPath
                    // among the constructor parameters: -1 becomes 0xFFFBFFFF. An explicit null
                    // still clears the bit, so a present null is passed on as null rather than
                    // left to the constructor.
                    mask0 = mask0 and -0x40001
                }

                19 -> {
                    // The flag is set even when the value read is null, so a present key always
                    // overwrites installPrompt after construction.
                    installPrompt = installPromptAdapter.fromJson(reader)
                    installPrompt_isSet = true
                }
            }
        }
        reader.d()
        // Bit 18 is the only bit ever cleared, so mask0 is either -1 or -0x40001. Equality means
        // videoInstallButtonIconLocalPath was present and every argument is known, so the plain
        // constructor is used without reflection.
        if (mask0 == -0x40001) {
            // These checks catch required fields whose keys were absent, because a present null
            // would already have thrown inside the loop. After them each checked local is
            // smart-cast to non-null for the constructor call.
            id ?: throw f.a(
                "id",
                "id",
                reader,
            )
            type ?: throw f.a(
                "type",
                "type",
                reader,
            )
            placementId ?: throw f.a(
                "placementId",
                "placementId",
                reader,
            )
            bidderName ?: throw f.a(
                "bidderName",
                "bidderName",
                reader,
            )
            auction ?: throw f.a(
                "auction",
                "auction",
                reader,
            )
            experiment ?: throw f.a(
                "experiment",
                "experiment",
                reader,
            )
            campaign ?: throw f.a(
                "campaign",
                "campaign",
                reader,
            )
            testUser ?: throw f.a(
                "testUser",
                "testUser",
                reader,
            )
            isPrivonor ?: throw f.a(
                "isPrivonor",
                "isPrivonor",
                reader,
            )
            impressionTrackers ?: throw f.a(
                "impressionTrackers",
                "impressionTrackers",
                reader,
            )
            payloadIdentifier ?: throw f.a(
                "payloadIdentifier",
                "payloadIdentifier",
                reader,
            )
            isOmEnabled ?: throw f.a(
                "isOmEnabled",
                "isOmEnabled",
                reader,
            )
            vastModel ?: throw f.a(
                "vastModel",
                "vastModel",
                reader,
            )

            return FullscreenAd.Vast(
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
                privonorClickUrl = privonorClickUrl,
                responseExtras = responseExtras,
                impressionTrackers = impressionTrackers,
                payloadIdentifier = payloadIdentifier,
                isOmEnabled = isOmEnabled,
                uiOptions = uiOptions,
                vastModel = vastModel,
                videoInstallButtonIconLocalPath = videoInstallButtonIconLocalPath,
            ).apply {
                // Applied after construction because installPrompt is not a constructor parameter.
                // Skipping it when the key was absent keeps the object's own initial value.
                if (installPrompt_isSet) {
                    this.installPrompt = installPrompt
                }
            }
        } else {
            // Synthetic constructor that applies defaults for the parameters flagged in mask0
            @Suppress("UNCHECKED_CAST")
            val localConstructor = cachedConstructor
                ?: FullscreenAd.Vast::class.java.getDeclaredConstructor(
                    String::class.java,
                    AdType::class.java,
                    String::class.java,
                    String::class.java,
                    Auction::class.java,
                    Experiment::class.java,
                    Int::class.javaObjectType,
                    MutableList::class.java,
                    Campaign::class.java,
                    TestUser::class.java,
                    Boolean::class.java,
                    String::class.java,
                    MutableMap::class.java,
                    MutableList::class.java,
                    String::class.java,
                    Boolean::class.java,
                    UIOptions::class.java,
                    VastModel::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    f.d_3,
                ).also { cachedConstructor = it }
            // The constructor is looked up and cached before these checks run, so input missing a
            // required field still fills cachedConstructor on this path.
            id ?: throw f.a(
                "id",
                "id",
                reader,
            )
            type ?: throw f.a(
                "type",
                "type",
                reader,
            )
            placementId ?: throw f.a(
                "placementId",
                "placementId",
                reader,
            )
            bidderName ?: throw f.a(
                "bidderName",
                "bidderName",
                reader,
            )
            auction ?: throw f.a(
                "auction",
                "auction",
                reader,
            )
            experiment ?: throw f.a(
                "experiment",
                "experiment",
                reader,
            )
            campaign ?: throw f.a(
                "campaign",
                "campaign",
                reader,
            )
            testUser ?: throw f.a(
                "testUser",
                "testUser",
                reader,
            )
            isPrivonor ?: throw f.a(
                "isPrivonor",
                "isPrivonor",
                reader,
            )
            impressionTrackers ?: throw f.a(
                "impressionTrackers",
                "impressionTrackers",
                reader,
            )
            payloadIdentifier ?: throw f.a(
                "payloadIdentifier",
                "payloadIdentifier",
                reader,
            )
            isOmEnabled ?: throw f.a(
                "isOmEnabled",
                "isOmEnabled",
                reader,
            )
            vastModel ?: throw f.a(
                "vastModel",
                "vastModel",
                reader,
            )
            // Arguments follow the parameter-type list above one for one: the nineteen properties
            // in declaration order, then mask0 with bit 18 still set, then null for the last
            // parameter. The set bit lets the constructor's default handling govern
            // videoInstallButtonIconLocalPath instead of the null passed. Adding or reordering a
            // property of FullscreenAd.Vast means changing both lists together. An exception
            // thrown inside the constructor reaches the caller wrapped in
            // InvocationTargetException.
            return localConstructor.newInstance(
                id,
                type,
                placementId,
                bidderName,
                auction,
                experiment,
                experimentsPartition,
                experiments,
                campaign,
                testUser,
                isPrivonor,
                privonorClickUrl,
                responseExtras,
                impressionTrackers,
                payloadIdentifier,
                isOmEnabled,
                uiOptions,
                vastModel,
                videoInstallButtonIconLocalPath,
                mask0,
                null,
            ).apply {
                // Same post-construction assignment as on the plain path, so installPrompt is
                // handled identically whichever constructor was used.
                if (installPrompt_isSet) {
                    this.installPrompt = installPrompt
                }
            }
        }
    }

    /**
     * Writes all twenty keys in the order of jsonOptions, each through the same adapter fromJson
     * uses for that key. The output therefore reaches the same branches when read back.
     */
    override fun toJson(writer: b1, value: FullscreenAd.Vast?) {
        // Only the top-level value is rejected here; nullable fields such as experiments or
        // installPrompt are handed to their adapters as they are.
        value ?: throw NullPointerException(
            "value was null! Wrap in .nullSafe() to write nullable values."
        )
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
        experimentsPartitionAdapter.toJson(writer, value.experimentsPartition)
        writer.a("experiments")
        experimentsAdapter.toJson(writer, value.experiments)
        writer.a("campaign")
        campaignAdapter.toJson(writer, value.campaign)
        writer.a("testUser")
        testUserAdapter.toJson(writer, value.testUser)
        writer.a("isPrivonor")
        booleanAdapter.toJson(writer, value.isPrivonor)
        writer.a("privonorClickUrl")
        nullableStringAdapter.toJson(writer, value.privonorClickUrl)
        writer.a("responseExtras")
        responseExtrasAdapter.toJson(writer, value.responseExtras)
        writer.a("impressionTrackers")
        impressionTrackersAdapter.toJson(writer, value.impressionTrackers)
        writer.a("payloadIdentifier")
        stringAdapter.toJson(writer, value.payloadIdentifier)
        writer.a("isOmEnabled")
        booleanAdapter.toJson(writer, value.isOmEnabled)
        writer.a("uiOptions")
        uiOptionsAdapter.toJson(writer, value.uiOptions)
        writer.a("vastModel")
        vastModelAdapter.toJson(writer, value.vastModel)
        writer.a("videoInstallButtonIconLocalPath")
        nullableStringAdapter.toJson(writer, value.videoInstallButtonIconLocalPath)
        // installPrompt is written even though fromJson sets it outside the constructor. On
        // reading back, the key's presence, null or not, sets installPrompt_isSet.
        writer.a("installPrompt")
        installPromptAdapter.toJson(writer, value.installPrompt)
        writer.e()
    }

    override fun toString(): String {
        return TextLookup.lookup(39, "GeneratedJsonAdapter(FullscreenAd.Vast)", "toString(...)")
    }
}
