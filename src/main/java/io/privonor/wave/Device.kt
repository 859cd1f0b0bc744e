/*
 * Holds one device record from an OpenRTB v2 bid request as an immutable proto2 message, and
 * converts it to and from the protobuf wire format. Every field comes into the constructor as
 * nullable, where null means absent, along with unknownFields for bytes whose tags were not
 * recognised. The companion ADAPTER does the conversion. decode walks the tags into local
 * variables and then builds a Device. The two encode methods and encodedSize walk the same fields
 * in mirrored orders, and redact drops unknown bytes and redacts the nested messages. equals and
 * hashCode cover every field plus unknownFields, and CREATOR moves instances through an Android
 * Parcel by way of ADAPTER.
 */
package io.privonor.wave

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * All properties are val and default to null, and null means the field is left off the wire. tag
 * is the protobuf field number, and schemaIndex is the declaration position. The two stop lining
 * up at hardwareVersion, which is tag 24 but sits at index 15. Each adapter string names where the
 * field's ProtoAdapter is found. unknownFields holds raw encoded bytes that decode could not map
 * to a property. Immutability is what lets hashCode cache its result.
 */
class Device(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#UINT32", schemaIndex = 0)
    val doNotTrack: Int? = null,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 1)
    val userAgent: String? = null,
    @field:WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 2)
    val ip: String? = null,
    @field:WireField(tag = 4, adapter = "io.privonor.wave.api.third_party.iab.openrtb.v2.BidRequest\$Geo#ADAPTER", schemaIndex = 3)
    val geo: Geo? = null,
    @field:WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 4)
    val didSha1: String? = null,
    @field:WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 5)
    val didMd5: String? = null,
    @field:WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 6)
    val dpidSha1: String? = null,
    @field:WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 7)
    val dpidMd5: String? = null,
    @field:WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 8)
    val ipv6: String? = null,
    @field:WireField(tag = 10, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 9)
    val carrier: String? = null,
    @field:WireField(tag = 11, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 10)
    val language: String? = null,
    @field:WireField(tag = 12, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 11)
    val make: String? = null,
    @field:WireField(tag = 13, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 12)
    val model: String? = null,
    @field:WireField(tag = 14, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 13)
    val os: String? = null,
    @field:WireField(tag = 15, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 14)
    val osVersion: String? = null,
    @field:WireField(tag = 24, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 15)
    val hardwareVersion: String? = null,
    @field:WireField(tag = 25, adapter = "com.squareup.wire.ProtoAdapter#INT32", schemaIndex = 16)
    val width: Int? = null,
    @field:WireField(tag = 26, adapter = "com.squareup.wire.ProtoAdapter#INT32", schemaIndex = 17)
    val height: Int? = null,
    @field:WireField(tag = 27, adapter = "com.squareup.wire.ProtoAdapter#INT32", schemaIndex = 18)
    val ppi: Int? = null,
    @field:WireField(tag = 28, adapter = "com.squareup.wire.ProtoAdapter#DOUBLE", schemaIndex = 19)
    val pixelRatio: Double? = null,
    @field:WireField(tag = 16, adapter = "com.squareup.wire.ProtoAdapter#UINT32", schemaIndex = 20)
    val javascriptSupport: Int? = null,
    @field:WireField(tag = 29, adapter = "com.squareup.wire.ProtoAdapter#UINT32", schemaIndex = 21)
    val geoFetch: Int? = null,
    @field:WireField(tag = 17, adapter = "io.privonor.wave.api.third_party.iab.openrtb.v2.ConnectionType#ADAPTER", schemaIndex = 22)
    val connectionType: ConnectionType? = null,
    @field:WireField(tag = 18, adapter = "io.privonor.wave.api.third_party.iab.openrtb.v2.DeviceType#ADAPTER", schemaIndex = 23)
    val deviceType: DeviceType? = null,
    @field:WireField(tag = 19, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 24)
    val flashVersion: String? = null,
    @field:WireField(tag = 20, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 25)
    val ifa: String? = null,
    @field:WireField(tag = 21, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 26)
    val macSha1: String? = null,
    @field:WireField(tag = 22, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 27)
    val macMd5: String? = null,
    @field:WireField(tag = 23, adapter = "com.squareup.wire.ProtoAdapter#UINT32", schemaIndex = 28)
    val limitAdTracking: Int? = null,
    @field:WireField(tag = 30, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 29)
    val mccmnc: String? = null,
    @field:WireField(tag = 31, adapter = "io.privonor.wave.api.third_party.iab.openrtb.v2.DeviceExt#ADAPTER", schemaIndex = 30)
    val extension: DeviceExt? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<Device, Nothing>(ADAPTER, unknownFields) {
    // Always throws, so this type has no builder; make changed instances with copy instead. The
    // Nothing return type tells callers that the call never returns normally.
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    // Returns true only when the unknown bytes and all 31 declared fields match. A null compares
    // equal to a null and never to a value. Geo and extension compare through their own equals.
    override fun equals(other: Any?): Boolean {
        // Same reference short-circuits the field-by-field walk.
        if (other === this) return true
        // Rejects every non-Device value, including null, before any field is read.
        if (other !is Device) return false
        // Unknown bytes are checked first. Two records with identical known fields but different
        // unrecognised tags are therefore not equal.
        if (unknownFields != other.unknownFields) return false
        if (doNotTrack != other.doNotTrack) return false
        if (userAgent != other.userAgent) return false
        if (ip != other.ip) return false
        if (geo != other.geo) return false
        if (didSha1 != other.didSha1) return false
        if (didMd5 != other.didMd5) return false
        if (dpidSha1 != other.dpidSha1) return false
        if (dpidMd5 != other.dpidMd5) return false
        if (ipv6 != other.ipv6) return false
        if (carrier != other.carrier) return false
        if (language != other.language) return false
        if (make != other.make) return false
        if (model != other.model) return false
        if (os != other.os) return false
        if (osVersion != other.osVersion) return false
        if (hardwareVersion != other.hardwareVersion) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (ppi != other.ppi) return false
        if (pixelRatio != other.pixelRatio) return false
        if (javascriptSupport != other.javascriptSupport) return false
        if (geoFetch != other.geoFetch) return false
        if (connectionType != other.connectionType) return false
        if (deviceType != other.deviceType) return false
        if (flashVersion != other.flashVersion) return false
        if (ifa != other.ifa) return false
        if (macSha1 != other.macSha1) return false
        if (macMd5 != other.macMd5) return false
        if (limitAdTracking != other.limitAdTracking) return false
        if (mccmnc != other.mccmnc) return false
        if (extension != other.extension) return false
        return true
    }

    // Folds the fields in declaration order, multiplying the running value by 37 and then adding
    // the next field's hash, with 0 standing in for null. For example, a running value of 5
    // followed by doNotTrack = 1 gives 5 * 37 + 1 = 186. Int overflow simply wraps, which only
    // changes the hash value.
    override fun hashCode(): Int {
        // The result is cached in Message.hashCode; 0 means it has not been computed yet.
        var result = super.hashCode
        // A result that comes out as exactly 0 looks the same as "not yet computed", so such a
        // record redoes the fold on each call.
        if (result == 0) {
            // Starting from the unknown bytes keeps the hash consistent with equals, which also
            // compares them.
            result = unknownFields.hashCode()
            result = result * 37 + (doNotTrack?.hashCode() ?: 0)
            result = result * 37 + (userAgent?.hashCode() ?: 0)
            result = result * 37 + (ip?.hashCode() ?: 0)
            result = result * 37 + (geo?.hashCode() ?: 0)
            result = result * 37 + (didSha1?.hashCode() ?: 0)
            result = result * 37 + (didMd5?.hashCode() ?: 0)
            result = result * 37 + (dpidSha1?.hashCode() ?: 0)
            result = result * 37 + (dpidMd5?.hashCode() ?: 0)
            result = result * 37 + (ipv6?.hashCode() ?: 0)
            result = result * 37 + (carrier?.hashCode() ?: 0)
            result = result * 37 + (language?.hashCode() ?: 0)
            result = result * 37 + (make?.hashCode() ?: 0)
            result = result * 37 + (model?.hashCode() ?: 0)
            result = result * 37 + (os?.hashCode() ?: 0)
            result = result * 37 + (osVersion?.hashCode() ?: 0)
            result = result * 37 + (hardwareVersion?.hashCode() ?: 0)
            result = result * 37 + (width?.hashCode() ?: 0)
            result = result * 37 + (height?.hashCode() ?: 0)
            result = result * 37 + (ppi?.hashCode() ?: 0)
            result = result * 37 + (pixelRatio?.hashCode() ?: 0)
            result = result * 37 + (javascriptSupport?.hashCode() ?: 0)
            result = result * 37 + (geoFetch?.hashCode() ?: 0)
            result = result * 37 + (connectionType?.hashCode() ?: 0)
            result = result * 37 + (deviceType?.hashCode() ?: 0)
            result = result * 37 + (flashVersion?.hashCode() ?: 0)
            result = result * 37 + (ifa?.hashCode() ?: 0)
            result = result * 37 + (macSha1?.hashCode() ?: 0)
            result = result * 37 + (macMd5?.hashCode() ?: 0)
            result = result * 37 + (limitAdTracking?.hashCode() ?: 0)
            result = result * 37 + (mccmnc?.hashCode() ?: 0)
            result = result * 37 + (extension?.hashCode() ?: 0)
            // Storing the result lets later calls skip the fold. Because every property is val,
            // the stored value stays valid for the life of the record.
            super.hashCode = result
        }
        return result
    }

    // Lists only the non-null fields, in declaration order, under short keys such as dnt, ua, osv
    // and pxratio rather than the property names. unknownFields never appears. Strings go through
    // sanitize, while numbers, enums and nested messages print with their own toString. With
    // doNotTrack = 1, width = 320 and everything else null, the result is Device{dnt=1, w=320}. An
    // all-null record gives Device{}.
    override fun toString(): String {
        val result = ArrayList<String>()
        if (doNotTrack != null) result += "dnt=$doNotTrack"
        if (userAgent != null) result += "ua=${sanitize(userAgent)}"
        if (ip != null) result += "ip=${sanitize(ip)}"
        if (geo != null) result += "geo=$geo"
        if (didSha1 != null) result += "didsha1=${sanitize(didSha1)}"
        if (didMd5 != null) result += "didmd5=${sanitize(didMd5)}"
        if (dpidSha1 != null) result += "dpidsha1=${sanitize(dpidSha1)}"
        if (dpidMd5 != null) result += "dpidmd5=${sanitize(dpidMd5)}"
        if (ipv6 != null) result += "ipv6=${sanitize(ipv6)}"
        if (carrier != null) result += "carrier=${sanitize(carrier)}"
        if (language != null) result += "language=${sanitize(language)}"
        if (make != null) result += "make=${sanitize(make)}"
        if (model != null) result += "model=${sanitize(model)}"
        if (os != null) result += "os=${sanitize(os)}"
        if (osVersion != null) result += "osv=${sanitize(osVersion)}"
        if (hardwareVersion != null) result += "hwv=${sanitize(hardwareVersion)}"
        if (width != null) result += "w=$width"
        if (height != null) result += "h=$height"
        if (ppi != null) result += "ppi=$ppi"
        if (pixelRatio != null) result += "pxratio=$pixelRatio"
        if (javascriptSupport != null) result += "js=$javascriptSupport"
        if (geoFetch != null) result += "geofetch=$geoFetch"
        if (connectionType != null) result += "connectiontype=$connectionType"
        if (deviceType != null) result += "devicetype=$deviceType"
        if (flashVersion != null) result += "flashver=${sanitize(flashVersion)}"
        if (ifa != null) result += "ifa=${sanitize(ifa)}"
        if (macSha1 != null) result += "macsha1=${sanitize(macSha1)}"
        if (macMd5 != null) result += "macmd5=${sanitize(macMd5)}"
        if (limitAdTracking != null) result += "lmt=$limitAdTracking"
        if (mccmnc != null) result += "mccmnc=${sanitize(mccmnc)}"
        if (extension != null) result += "ext=$extension"
        return result.joinToString(prefix = "Device{", separator = ", ", postfix = "}")
    }

    // Returns a new Device in which each argument left out keeps this record's value, and an
    // explicit null clears that field. No value is checked here. Arguments reach the constructor
    // by position, so this list must keep the constructor's order. Otherwise values of matching
    // types would land silently in the wrong fields.
    fun copy(
        doNotTrack: Int? = this.doNotTrack,
        userAgent: String? = this.userAgent,
        ip: String? = this.ip,
        geo: Geo? = this.geo,
        didSha1: String? = this.didSha1,
        didMd5: String? = this.didMd5,
        dpidSha1: String? = this.dpidSha1,
        dpidMd5: String? = this.dpidMd5,
        ipv6: String? = this.ipv6,
        carrier: String? = this.carrier,
        language: String? = this.language,
        make: String? = this.make,
        model: String? = this.model,
        os: String? = this.os,
        osVersion: String? = this.osVersion,
        hardwareVersion: String? = this.hardwareVersion,
        width: Int? = this.width,
        height: Int? = this.height,
        ppi: Int? = this.ppi,
        pixelRatio: Double? = this.pixelRatio,
        javascriptSupport: Int? = this.javascriptSupport,
        geoFetch: Int? = this.geoFetch,
        connectionType: ConnectionType? = this.connectionType,
        deviceType: DeviceType? = this.deviceType,
        flashVersion: String? = this.flashVersion,
        ifa: String? = this.ifa,
        macSha1: String? = this.macSha1,
        macMd5: String? = this.macMd5,
        limitAdTracking: Int? = this.limitAdTracking,
        mccmnc: String? = this.mccmnc,
        extension: DeviceExt? = this.extension,
        unknownFields: ByteString = this.unknownFields,
    ): Device = Device(
        doNotTrack, userAgent, ip, geo, didSha1, didMd5, dpidSha1, dpidMd5, ipv6, carrier, language, make,
        model, os, osVersion, hardwareVersion, width, height, ppi, pixelRatio, javascriptSupport, geoFetch,
        connectionType, deviceType, flashVersion, ifa, macSha1, macMd5, limitAdTracking, mccmnc, extension,
        unknownFields
    )

    companion object {
        // Exposed as a plain static field so Java callers can reach it. The arguments mark the
        // message as length-delimited when nested, give its type URL, declare proto2 rules under
        // which null means absent, and name the schema file it comes from.
        @JvmField
        val ADAPTER: ProtoAdapter<Device> = object : ProtoAdapter<Device>(
            FieldEncoding.LENGTH_DELIMITED,
            Device::class,
            "type.googleapis.com/third_party.iab.openrtb.v2.BidRequest.Device",
            Syntax.PROTO_2,
            null,
            "third_party/iab/openrtb/v2/core.proto"
        ) {
            // Reads tag by tag into locals and builds one Device at the end. forEachTag stops at
            // the end of this message's bytes and returns the bytes of each tag passed to the
            // reader as unknown. A field whose tag never appears stays null. A tag that repeats
            // keeps whatever its last occurrence assigned.
            override fun decode(reader: ProtoReader): Device {
                var doNotTrack: Int? = null
                var userAgent: String? = null
                var ip: String? = null
                var geo: Geo? = null
                var didSha1: String? = null
                var didMd5: String? = null
                var dpidSha1: String? = null
                var dpidMd5: String? = null
                var ipv6: String? = null
                var carrier: String? = null
                var language: String? = null
                var make: String? = null
                var model: String? = null
                var os: String? = null
                var osVersion: String? = null
                var hardwareVersion: String? = null
                var width: Int? = null
                var height: Int? = null
                var ppi: Int? = null
                var pixelRatio: Double? = null
                var javascriptSupport: Int? = null
                var geoFetch: Int? = null
                var connectionType: ConnectionType? = null
                var deviceType: DeviceType? = null
                var flashVersion: String? = null
                var ifa: String? = null
                var macSha1: String? = null
                var macMd5: String? = null
                var limitAdTracking: Int? = null
                var mccmnc: String? = null
                var extension: DeviceExt? = null
                // The branches follow tag number, not constructor order. A new field needs a
                // branch here, a line in both encode methods and a line in encodedSize, or it is
                // dropped in one direction.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // UINT32 values live in a signed Int, so a wire value of 4294967295 reads
                        // back as -1. Encoding writes the same 32 bits back out as unsigned, so
                        // the wire value survives a round trip.
                        1 -> doNotTrack = ProtoAdapter.UINT32.decode(reader)
                        2 -> userAgent = ProtoAdapter.STRING.decode(reader)
                        3 -> ip = ProtoAdapter.STRING.decode(reader)
                        // The nested message is read by its own adapter. A second tag 4 replaces
                        // the earlier Geo rather than adding to it.
                        4 -> geo = Geo.ADAPTER.decode(reader)
                        5 -> didSha1 = ProtoAdapter.STRING.decode(reader)
                        6 -> didMd5 = ProtoAdapter.STRING.decode(reader)
                        7 -> dpidSha1 = ProtoAdapter.STRING.decode(reader)
                        8 -> dpidMd5 = ProtoAdapter.STRING.decode(reader)
                        9 -> ipv6 = ProtoAdapter.STRING.decode(reader)
                        10 -> carrier = ProtoAdapter.STRING.decode(reader)
                        11 -> language = ProtoAdapter.STRING.decode(reader)
                        12 -> make = ProtoAdapter.STRING.decode(reader)
                        13 -> model = ProtoAdapter.STRING.decode(reader)
                        14 -> os = ProtoAdapter.STRING.decode(reader)
                        15 -> osVersion = ProtoAdapter.STRING.decode(reader)
                        16 -> javascriptSupport = ProtoAdapter.UINT32.decode(reader)
                        // A number that ConnectionType does not define raises
                        // EnumConstantNotFoundException. The catch keeps the number as a VARINT
                        // unknown field so that re-encoding reproduces it. connectionType keeps
                        // its earlier value, which is null if this was the first tag 17.
                        17 -> try {
                            connectionType = ConnectionType.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        // Same handling as tag 17: an undefined DeviceType number moves into the
                        // unknown bytes instead of failing the whole decode.
                        18 -> try {
                            deviceType = DeviceType.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        19 -> flashVersion = ProtoAdapter.STRING.decode(reader)
                        20 -> ifa = ProtoAdapter.STRING.decode(reader)
                        21 -> macSha1 = ProtoAdapter.STRING.decode(reader)
                        22 -> macMd5 = ProtoAdapter.STRING.decode(reader)
                        23 -> limitAdTracking = ProtoAdapter.UINT32.decode(reader)
                        // Tags 24 to 28 are hardwareVersion, width, height, ppi and pixelRatio.
                        // They arrive after tag 23 here, although the constructor places them
                        // between osVersion and javascriptSupport.
                        24 -> hardwareVersion = ProtoAdapter.STRING.decode(reader)
                        25 -> width = ProtoAdapter.INT32.decode(reader)
                        26 -> height = ProtoAdapter.INT32.decode(reader)
                        27 -> ppi = ProtoAdapter.INT32.decode(reader)
                        28 -> pixelRatio = ProtoAdapter.DOUBLE.decode(reader)
                        29 -> geoFetch = ProtoAdapter.UINT32.decode(reader)
                        30 -> mccmnc = ProtoAdapter.STRING.decode(reader)
                        // Any tag outside 1 to 31 falls to the else branch, which hands it to the
                        // reader so it ends up in unknownFields.
                        31 -> extension = DeviceExt.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Named arguments keep each local matched to its property even though tag order
                // and constructor order differ.
                return Device(
                    doNotTrack = doNotTrack,
                    userAgent = userAgent,
                    ip = ip,
                    geo = geo,
                    didSha1 = didSha1,
                    didMd5 = didMd5,
                    dpidSha1 = dpidSha1,
                    dpidMd5 = dpidMd5,
                    ipv6 = ipv6,
                    carrier = carrier,
                    language = language,
                    make = make,
                    model = model,
                    os = os,
                    osVersion = osVersion,
                    hardwareVersion = hardwareVersion,
                    width = width,
                    height = height,
                    ppi = ppi,
                    pixelRatio = pixelRatio,
                    javascriptSupport = javascriptSupport,
                    geoFetch = geoFetch,
                    connectionType = connectionType,
                    deviceType = deviceType,
                    flashVersion = flashVersion,
                    ifa = ifa,
                    macSha1 = macSha1,
                    macMd5 = macMd5,
                    limitAdTracking = limitAdTracking,
                    mccmnc = mccmnc,
                    extension = extension,
                    unknownFields = unknownFields
                )
            }

            // Writes the fields in constructor order, not tag order, so tags 24 to 29 go out
            // before 17. Protobuf readers accept fields in any order. encodeWithTag writes nothing
            // for a null value, so absent fields cost no bytes.
            override fun encode(writer: ProtoWriter, `value`: Device) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.doNotTrack)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.userAgent)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.ip)
                Geo.ADAPTER.encodeWithTag(writer, 4, value.geo)
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.didSha1)
                ProtoAdapter.STRING.encodeWithTag(writer, 6, value.didMd5)
                ProtoAdapter.STRING.encodeWithTag(writer, 7, value.dpidSha1)
                ProtoAdapter.STRING.encodeWithTag(writer, 8, value.dpidMd5)
                ProtoAdapter.STRING.encodeWithTag(writer, 9, value.ipv6)
                ProtoAdapter.STRING.encodeWithTag(writer, 10, value.carrier)
                ProtoAdapter.STRING.encodeWithTag(writer, 11, value.language)
                ProtoAdapter.STRING.encodeWithTag(writer, 12, value.make)
                ProtoAdapter.STRING.encodeWithTag(writer, 13, value.model)
                ProtoAdapter.STRING.encodeWithTag(writer, 14, value.os)
                ProtoAdapter.STRING.encodeWithTag(writer, 15, value.osVersion)
                // From here the order follows the constructor: tags 24 to 28, then 16, then 29,
                // then 17 onward.
                ProtoAdapter.STRING.encodeWithTag(writer, 24, value.hardwareVersion)
                ProtoAdapter.INT32.encodeWithTag(writer, 25, value.width)
                ProtoAdapter.INT32.encodeWithTag(writer, 26, value.height)
                ProtoAdapter.INT32.encodeWithTag(writer, 27, value.ppi)
                ProtoAdapter.DOUBLE.encodeWithTag(writer, 28, value.pixelRatio)
                ProtoAdapter.UINT32.encodeWithTag(writer, 16, value.javascriptSupport)
                ProtoAdapter.UINT32.encodeWithTag(writer, 29, value.geoFetch)
                ConnectionType.ADAPTER.encodeWithTag(writer, 17, value.connectionType)
                DeviceType.ADAPTER.encodeWithTag(writer, 18, value.deviceType)
                ProtoAdapter.STRING.encodeWithTag(writer, 19, value.flashVersion)
                ProtoAdapter.STRING.encodeWithTag(writer, 20, value.ifa)
                ProtoAdapter.STRING.encodeWithTag(writer, 21, value.macSha1)
                ProtoAdapter.STRING.encodeWithTag(writer, 22, value.macMd5)
                ProtoAdapter.UINT32.encodeWithTag(writer, 23, value.limitAdTracking)
                ProtoAdapter.STRING.encodeWithTag(writer, 30, value.mccmnc)
                DeviceExt.ADAPTER.encodeWithTag(writer, 31, value.extension)
                // Unrecognised bytes go last and unchanged, so tags this code does not know
                // survive a decode-then-encode round trip.
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills its output from the end backwards, which lets nested
            // lengths be written after their content. That is why this method makes the forward
            // encode's calls in exactly reverse order: the final bytes come out in the same order.
            // Any field added or moved in one method must be mirrored in the other.
            override fun encode(writer: ReverseProtoWriter, `value`: Device) {
                // Written first here so that it ends up last in the output, matching the forward
                // encode.
                writer.writeBytes(value.unknownFields)
                DeviceExt.ADAPTER.encodeWithTag(writer, 31, value.extension)
                ProtoAdapter.STRING.encodeWithTag(writer, 30, value.mccmnc)
                ProtoAdapter.UINT32.encodeWithTag(writer, 23, value.limitAdTracking)
                ProtoAdapter.STRING.encodeWithTag(writer, 22, value.macMd5)
                ProtoAdapter.STRING.encodeWithTag(writer, 21, value.macSha1)
                ProtoAdapter.STRING.encodeWithTag(writer, 20, value.ifa)
                ProtoAdapter.STRING.encodeWithTag(writer, 19, value.flashVersion)
                DeviceType.ADAPTER.encodeWithTag(writer, 18, value.deviceType)
                ConnectionType.ADAPTER.encodeWithTag(writer, 17, value.connectionType)
                ProtoAdapter.UINT32.encodeWithTag(writer, 29, value.geoFetch)
                ProtoAdapter.UINT32.encodeWithTag(writer, 16, value.javascriptSupport)
                ProtoAdapter.DOUBLE.encodeWithTag(writer, 28, value.pixelRatio)
                ProtoAdapter.INT32.encodeWithTag(writer, 27, value.ppi)
                ProtoAdapter.INT32.encodeWithTag(writer, 26, value.height)
                ProtoAdapter.INT32.encodeWithTag(writer, 25, value.width)
                ProtoAdapter.STRING.encodeWithTag(writer, 24, value.hardwareVersion)
                ProtoAdapter.STRING.encodeWithTag(writer, 15, value.osVersion)
                ProtoAdapter.STRING.encodeWithTag(writer, 14, value.os)
                ProtoAdapter.STRING.encodeWithTag(writer, 13, value.model)
                ProtoAdapter.STRING.encodeWithTag(writer, 12, value.make)
                ProtoAdapter.STRING.encodeWithTag(writer, 11, value.language)
                ProtoAdapter.STRING.encodeWithTag(writer, 10, value.carrier)
                ProtoAdapter.STRING.encodeWithTag(writer, 9, value.ipv6)
                ProtoAdapter.STRING.encodeWithTag(writer, 8, value.dpidMd5)
                ProtoAdapter.STRING.encodeWithTag(writer, 7, value.dpidSha1)
                ProtoAdapter.STRING.encodeWithTag(writer, 6, value.didMd5)
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.didSha1)
                Geo.ADAPTER.encodeWithTag(writer, 4, value.geo)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.ip)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.userAgent)
                // Written last so that tag 1 ends up first, as in the forward encode.
                ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.doNotTrack)
            }

            // Sums the tag-plus-value sizes of the same fields that encode writes, plus the
            // unknown bytes, and a null field adds 0. A parent message uses this number as the
            // length prefix for this one, so it must stay in step with both encode methods. For
            // example, a record with only doNotTrack = 1 and no unknown bytes measures 2: one byte
            // for the tag-1 varint key and one for the value.
            override fun encodedSize(`value`: Device): Int {
                // Starts from the raw unknown byte count, because those bytes are written out
                // verbatim.
                var size = value.unknownFields.size
                size += ProtoAdapter.UINT32.encodedSizeWithTag(1, value.doNotTrack)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.userAgent)
                size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.ip)
                size += Geo.ADAPTER.encodedSizeWithTag(4, value.geo)
                size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.didSha1)
                size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.didMd5)
                size += ProtoAdapter.STRING.encodedSizeWithTag(7, value.dpidSha1)
                size += ProtoAdapter.STRING.encodedSizeWithTag(8, value.dpidMd5)
                size += ProtoAdapter.STRING.encodedSizeWithTag(9, value.ipv6)
                size += ProtoAdapter.STRING.encodedSizeWithTag(10, value.carrier)
                size += ProtoAdapter.STRING.encodedSizeWithTag(11, value.language)
                size += ProtoAdapter.STRING.encodedSizeWithTag(12, value.make)
                size += ProtoAdapter.STRING.encodedSizeWithTag(13, value.model)
                size += ProtoAdapter.STRING.encodedSizeWithTag(14, value.os)
                size += ProtoAdapter.STRING.encodedSizeWithTag(15, value.osVersion)
                size += ProtoAdapter.STRING.encodedSizeWithTag(24, value.hardwareVersion)
                size += ProtoAdapter.INT32.encodedSizeWithTag(25, value.width)
                size += ProtoAdapter.INT32.encodedSizeWithTag(26, value.height)
                size += ProtoAdapter.INT32.encodedSizeWithTag(27, value.ppi)
                size += ProtoAdapter.DOUBLE.encodedSizeWithTag(28, value.pixelRatio)
                size += ProtoAdapter.UINT32.encodedSizeWithTag(16, value.javascriptSupport)
                size += ProtoAdapter.UINT32.encodedSizeWithTag(29, value.geoFetch)
                size += ConnectionType.ADAPTER.encodedSizeWithTag(17, value.connectionType)
                size += DeviceType.ADAPTER.encodedSizeWithTag(18, value.deviceType)
                size += ProtoAdapter.STRING.encodedSizeWithTag(19, value.flashVersion)
                size += ProtoAdapter.STRING.encodedSizeWithTag(20, value.ifa)
                size += ProtoAdapter.STRING.encodedSizeWithTag(21, value.macSha1)
                size += ProtoAdapter.STRING.encodedSizeWithTag(22, value.macMd5)
                size += ProtoAdapter.UINT32.encodedSizeWithTag(23, value.limitAdTracking)
                size += ProtoAdapter.STRING.encodedSizeWithTag(30, value.mccmnc)
                size += DeviceExt.ADAPTER.encodedSizeWithTag(31, value.extension)
                // The total includes only this message's fields, not its own length prefix.
                return size
            }

            // Returns a copy with the unknown bytes dropped and geo and extension swapped for
            // their adapters' redacted forms, and a null nested message stays null. No field
            // declared here carries a redacted mark, so every scalar and string value passes
            // through unchanged.
            override fun redact(`value`: Device): Device = value.copy(
                geo = value.geo?.let(Geo.ADAPTER::redact),
                extension = value.extension?.let(DeviceExt.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        // Lets Android write a Device into a Parcel and read it back, with ADAPTER turning the
        // record into bytes and back. A record read back equals the original whenever encode and
        // decode round-trip all of its fields.
        @JvmField
        val CREATOR: Parcelable.Creator<Device> = AndroidMessage.newCreator(ADAPTER)
    }
}
