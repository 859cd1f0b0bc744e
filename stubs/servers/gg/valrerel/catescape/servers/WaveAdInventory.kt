package gg.valrerel.catescape.servers

import com.squareup.wire.ProtoAdapter
import io.privonor.wave.AdConfig
import io.privonor.wave.AdFormat
import io.privonor.wave.AdLoadParams
import io.privonor.wave.AdMarkup
import io.privonor.wave.AdProtocol
import io.privonor.wave.AdProvider
import io.privonor.wave.AuctionRequest
import io.privonor.wave.BidPrice
import io.privonor.wave.BidResponse
import io.privonor.wave.ClickRequest
import io.privonor.wave.ClickResponse
import io.privonor.wave.CreativeFormat
import io.privonor.wave.ExternalEventRequest
import io.privonor.wave.Placement
import io.privonor.wave.PrivonorExt
import io.privonor.wave.RequestAdRequest
import io.privonor.wave.RequestAdResponse
import io.privonor.wave.ViewRequest
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * STAND-IN part of [WaveAdServer] for the full-screen ads and banners of io.privonor.wave, whose
 * servers are not rebuilt: the SSP (`RequestAd`), the event tracker, the server-to-server view and
 * click services, the billing tracker and the gateway of external events (the clicks on other
 * networks' ads), over gRPC; and the ads' files over HTTP (VAST documents
 * and their wrappers, MRAID pages, media, the install-prompt template, tracking pixels and landing
 * pages).
 *
 * The pages that the SDK reads with plain HTTP/1.1 clients (VAST documents with java.net.URL, MRAID
 * pages with jsoup) come from a second server on this machine, [pagesUrl]; the rest from
 * WaveAdServer's (gRPC and OkHttp speak HTTP/2 to it).
 *
 * It serves the placements of [placements]: a request for one of them is answered with an ad made
 * for that request (its request id, its placement, a new auction); a request for any other is
 * refused with NOT_FOUND (no fill). A banner's ad is a page of the size that its request asks for.
 * A placement of a mediated network is answered with that network's bid only when the request
 * carries the network's bidding token (its adapter has started): the bid's markup is the creative
 * that the network's SDK loads. Everything the services and files receive is recorded.
 */
class WaveAdInventory(private val server: WaveAdServer) {
    /**
     * What a placement serves: its [format], an MRAID page or a VAST video behind [wrappers] VAST
     * wrappers, its [reward], when its ad expires, whether it has an install prompt, and what its
     * video does at its end ([videoEnd]; the SDK's default without one).
     */
    class Offer(
        val format: AdFormat,
        val creative: CreativeFormat,
        val reward: Float? = null,
        val expirySeconds: Long? = null,
        val wrappers: Int = 0,
        val installPrompt: Boolean = false,
        val videoSeconds: Int = 1,
        val videoEnd: AdConfig.AdMedia.Kind? = null,
        /** The network whose bid wins (Mintegral, Vungle, Meta, Pangle); PRIVONOR serves the SDK's own ad. */
        val network: AdProvider = AdProvider.PRIVONOR,
        /** Whether the network's bid carries an ad its SDK can load. */
        val loadable: Boolean = true,
    )

    val placements = ConcurrentHashMap<String, Offer>()

    val adRequests: MutableList<RequestAdRequest> = CopyOnWriteArrayList()
    val events: MutableList<AdProtocol> = CopyOnWriteArrayList()
    val views: MutableList<ViewRequest> = CopyOnWriteArrayList()
    val clicks: MutableList<ClickRequest> = CopyOnWriteArrayList()
    val billingNotices: MutableList<AuctionRequest> = CopyOnWriteArrayList()
    val externalEvents: MutableList<ExternalEventRequest> = CopyOnWriteArrayList()

    /** The paths of the HTTP files and pixels asked for, in order. */
    val files: MutableList<String> = CopyOnWriteArrayList()

    /** How many of the next billing notices fail (UNAVAILABLE), as a tracker that is down would. */
    @Volatile
    var failingBillingNotices = 0

    private val pages = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = file(request.path.orEmpty()) ?: MockResponse().setResponseCode(404)
        }
    }

    /** The address of the pages' server, started on first use. */
    val pagesUrl: String by lazy {
        pages.start(InetAddress.getByName("127.0.0.1"), 0)
        pages.url("/").toString()
    }

    fun shutdown() = pages.shutdown()

    private val auctions = AtomicInteger()
    private val offersByAuction = ConcurrentHashMap<String, Offer>()

    internal fun answer(request: RecordedRequest): MockResponse? {
        val path = request.path.orEmpty()
        return when (path) {
            "/ssp.service.v1.SspService/RequestAd" -> requestAd(request)
            "/event_tracker.service.v1.EventTrackerService/Notify" ->
                received(events, AdProtocol.ADAPTER, request)
            "/s2s_wrapper.service.v1.S2SWrapperService/View" -> received(views, ViewRequest.ADAPTER, request)
            "/s2s_wrapper.service.v1.S2SWrapperService/Click" -> {
                val click = ClickRequest.ADAPTER.decode(server.grpcMessage(request))
                clicks += click
                server.grpcAnswer(ClickResponse.ADAPTER, ClickResponse("${server.url}landing/${click.tracking.auction.id}"))
            }
            "/billing_tracker.service.v1.BillingTrackerService/Notify" -> billing(request)
            "/external_events.service.v3.ExternalEventService/SendEvent" -> received(externalEvents, ExternalEventRequest.ADAPTER, request)
            else -> file(path)
        }
    }

    private fun <M : Any> received(list: MutableList<M>, adapter: ProtoAdapter<M>, request: RecordedRequest): MockResponse {
        list += adapter.decode(server.grpcMessage(request))
        return server.grpcAnswer(ProtoAdapter.EMPTY, Unit)
    }

    private fun billing(request: RecordedRequest): MockResponse {
        synchronized(this) {
            if (failingBillingNotices > 0) {
                failingBillingNotices--
                return server.grpcStatus(14, "the billing tracker is unavailable")
            }
        }
        return received(billingNotices, AuctionRequest.ADAPTER, request)
    }

    private fun requestAd(request: RecordedRequest): MockResponse {
        val adRequest = RequestAdRequest.ADAPTER.decode(server.grpcMessage(request))
        adRequests += adRequest
        val placementId = adRequest.placement_config_id
        val offer = placements[placementId] ?: return server.grpcStatus(5, "no ad for placement $placementId")
        if (offer.network != AdProvider.PRIVONOR) return networkBid(adRequest, offer)
        val number = auctions.incrementAndGet()
        val auction = "auction-$number"
        offersByAuction[auction] = offer
        val base = server.url
        val adm = if (offer.format == AdFormat.BANNER) banner(auction, adRequest) else when (offer.creative) {
            // The page is behind the SDK's wrapper tag, which the SDK follows.
            CreativeFormat.MRAID_2 ->
                """<html><head><meta id="privonor-mraid-wrapper" content="0;URL=${pagesUrl}mraid/$auction"></head><body></body></html>"""
            CreativeFormat.VAST -> vast(auction, offer.wrappers)
        }
        val response = RequestAdResponse(
            bidResponse = BidResponse(
                id = "imp-$number",
                auctionId = auction,
                bidId = "bid-$number",
                bidder = BidResponse.Bidder(id = "privonor", name = "privonor", provider = AdProvider.PRIVONOR),
                campaignId = "campaign-$placementId",
                creativeId = "creative-$number",
                adm = adm,
                markup = AdMarkup(
                    imptrackers = listOf("${base}pixel/imptracker/$auction"),
                    privonorExt = PrivonorExt(
                        view_url = "${base}s2s/view/$auction",
                        click_url = "${base}s2s/click/$auction",
                        install_prompt = if (offer.installPrompt) {
                            PrivonorExt.InstallPrompt("${base}template/install.html", "?auction=$auction")
                        } else {
                            null
                        },
                    ),
                ),
                loadParams = sealed(auction),
                format = offer.creative,
            ),
            requestId = adRequest.request_id,
            placement = Placement(placementId, offer.format, offer.reward?.let { Placement.Reward(it, "coins") }),
            bannerRefreshRateSeconds = offer.expirySeconds,
            uiOptions = AdConfig(
                media = AdConfig.AdMedia(
                    kind = offer.videoEnd,
                    controls = AdConfig.Controls(AdConfig.Controls.ControlType.SKIP, 5),
                    mediaFile = AdConfig.MediaFile("${base}media/$auction-icon.png", offer.videoSeconds),
                ),
                rules = AdConfig.Rules(closeControls = AdConfig.Controls(AdConfig.Controls.ControlType.CLOSE, 2)),
            ),
            price = BidPrice(1.25, "USD"),
        )
        return server.grpcAnswer(RequestAdResponse.ADAPTER, response)
    }

    /** The won bid of [offer]'s network, for the bidding token that [adRequest] carries. */
    private fun networkBid(adRequest: RequestAdRequest, offer: Offer): MockResponse {
        val ext = adRequest.ext
        val token = when (offer.network) {
            AdProvider.MINTEGRAL -> ext?.mintegral_ext?.buyer_uid
            AdProvider.VUNGLE -> ext?.vungle_ext?.bidding_token
            AdProvider.META -> ext?.meta_ext?.bidder_token
            AdProvider.PANGLE -> ext?.pangle_ext?.bidding_token
            else -> null
        } ?: return server.grpcStatus(5, "no ${offer.network} bid: the request has no token of it")
        val placementId = adRequest.placement_config_id
        val auction = "auction-${auctions.incrementAndGet()}"
        val network = offer.network.name.lowercase()
        val id = "$network-$placementId"
        val response = RequestAdResponse(
            bidResponse = BidResponse(
                auctionId = auction,
                bidder = BidResponse.Bidder(id = network, name = network, provider = offer.network),
                campaignId = "campaign-$placementId",
                bid = if (offer.loadable) "${offer.network} ad of $placementId for bidder $token" else "",
                loadParams = sealed(auction),
            ),
            requestId = adRequest.request_id,
            placement = Placement(placementId, offer.format, offer.reward?.let { Placement.Reward(it, "coins") }),
            mintegral = if (offer.network == AdProvider.MINTEGRAL) RequestAdResponse.MintegralParams(id, "unit-$placementId") else null,
            meta = if (offer.network == AdProvider.META) RequestAdResponse.MetaParams(id) else null,
            vungle = if (offer.network == AdProvider.VUNGLE) RequestAdResponse.VungleParams(id) else null,
            pangle = if (offer.network == AdProvider.PANGLE) RequestAdResponse.PangleParams(id) else null,
            price = BidPrice(2.5, "USD"),
        )
        return server.grpcAnswer(RequestAdResponse.ADAPTER, response)
    }

    /** A banner's page, of the size that the request asks for, with a link to its landing page. */
    private fun banner(auction: String, request: RequestAdRequest): String {
        val size = request.bid_request.banner
        return """<html><body style="margin:0"><a href="${server.url}landing/$auction">
            |<div style="width:${size?.width}px;height:${size?.height}px">Banner ${size?.width}x${size?.height} of $auction</div></a></body></html>""".trimMargin()
    }

    /** The billing data of an auction, sealed: field 1 names the auction. */
    private fun sealed(auction: String): AdLoadParams {
        val text = Buffer().writeUtf8("sealed:$auction")
        return AdLoadParams(Buffer().writeByte(10).writeByte(text.size.toInt()).apply { writeAll(text) }.readByteString())
    }

    /** The VAST document of [auction]: [depth] more wrappers, then the ad itself. */
    private fun vast(auction: String, depth: Int): String {
        val base = server.url
        if (depth > 0) {
            return """<VAST version="3.0"><Ad id="$auction-wrapper-$depth"><Wrapper>
                |<Impression><![CDATA[${base}pixel/wrapper-impression/$auction/$depth]]></Impression>
                |<VASTAdTagURI><![CDATA[${pagesUrl}vast/$auction/${depth - 1}]]></VASTAdTagURI>
                |</Wrapper></Ad></VAST>""".trimMargin()
        }
        val seconds = offersByAuction[auction]?.videoSeconds ?: 1
        val events = listOf("start", "firstQuartile", "midpoint", "thirdQuartile", "complete")
            .joinToString("") { """<Tracking event="$it"><![CDATA[${base}pixel/$it/$auction]]></Tracking>""" }
        return """<VAST version="3.0"><Ad id="$auction"><InLine>
            |<Impression><![CDATA[${base}pixel/impression/$auction]]></Impression>
            |<Creatives><Creative><Linear><Duration>00:00:${"%02d".format(seconds)}</Duration>
            |<TrackingEvents>$events</TrackingEvents>
            |<VideoClicks><ClickThrough><![CDATA[${base}landing/$auction]]></ClickThrough>
            |<ClickTracking><![CDATA[${base}pixel/click/$auction]]></ClickTracking></VideoClicks>
            |<MediaFiles>
            |<MediaFile type="video/mp4" width="1280" height="720"><![CDATA[${base}media/$auction-landscape.mp4]]></MediaFile>
            |<MediaFile type="video/mp4" width="720" height="1280"><![CDATA[${base}media/$auction-portrait.mp4]]></MediaFile>
            |</MediaFiles></Linear></Creative>
            |<Creative><CompanionAds><Companion width="720" height="1280">
            |<StaticResource creativeType="image/png"><![CDATA[${base}media/$auction-endcard.png]]></StaticResource>
            |<CompanionClickThrough><![CDATA[${base}landing/$auction]]></CompanionClickThrough>
            |<TrackingEvents><Tracking event="creativeView"><![CDATA[${base}pixel/endcard/$auction]]></Tracking></TrackingEvents>
            |</Companion></CompanionAds></Creative></Creatives>
            |</InLine></Ad></VAST>""".trimMargin()
    }

    private fun file(path: String): MockResponse? {
        val parts = path.trimStart('/').split('/')
        val body = when (parts.first()) {
            "vast" -> parts.getOrNull(1)?.let { vast(it, parts.getOrNull(2)?.toIntOrNull() ?: 0) }
            "mraid" -> """<html><head><script src="mraid.js"></script></head>
                |<body><a href="#" onclick="mraid.open('${server.url}landing/${parts.getOrNull(1)}')">Play now</a>
                |<button onclick="mraid.close()">Close</button></body></html>""".trimMargin()
            "template" -> """<html><body><p>Install the game</p><button onclick="Privonor.handleClick(null)">Install</button></body></html>"""
            "media", "pixel", "landing" -> null
            else -> return null
        }
        files += path
        return when {
            body != null -> MockResponse().setHeader("content-type", if (parts.first() == "vast") "text/xml" else "text/html").setBody(body)
            // A media file is its name's bytes: the SDK stores it, and nothing here decodes it.
            parts.first() == "media" -> MockResponse().setBody(Buffer().writeUtf8(path))
            else -> MockResponse().setResponseCode(204)
        }
    }
}
