/*
 * Defines Wire proto2 messages for an OpenRTB device location and a device extension, plus three
 * Int-backed enums, each with a ProtoAdapter that does the byte work. For every message,
 * encodedSize and encode walk the same tags in the same order. Decode fills nullable locals from
 * the tags it knows and keeps every other tag as raw bytes, which a later encode writes back.
 * DeviceExt hands its tags 1 and 2 to the DeviceSdkInfo and HardwareInfo adapters, nesting each as
 * a length-delimited field. Each message caches its hash in the inherited hashCode field and
 * parcels itself through its adapter.
 */
package io.privonor.wave

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import com.squareup.wire.WireField
import com.squareup.wire.internal.missingRequiredFields
import okio.ByteString

// OpenRTB 2 pieces of the ad request that no other file holds.

/**
 * OpenRTB 2 Geo: where the device is.
 */
class Geo(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#DOUBLE", schemaIndex = 0)
    val lat: Double? = null,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#DOUBLE", schemaIndex = 1)
    val lon: Double? = null,
    @field:WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 2)
    val country: String? = null,
    @field:WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 3)
    val city: String? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<Geo, Nothing>(ADAPTER, unknownFields) {
    /**
     * Hidden from Kotlin, so this type offers no builder, and a Java caller that reaches it gets
     * an AssertionError. To get a changed Geo, call the constructor with new values.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * Retained unknown bytes count, so two Geo values with the same four known fields but
     * different unknown bytes are not equal. Because lat and lon are Double?, Kotlin's == here
     * uses Double.equals, so NaN equals NaN while 0.0 and -0.0 differ.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is Geo &&
        unknownFields == other.unknownFields &&
        lat == other.lat &&
        lon == other.lon &&
        country == other.country &&
        city == other.city

    /**
     * Computes the hash once and stores it in the inherited hashCode field. A stored 0 means not
     * yet computed, so a message whose hash truly comes out 0 is recomputed on every call, with
     * the same result. The cache stays valid only because every field is a val.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each step multiplies by 37 and adds the field's hash, or 0 for null, with Int
            // overflow wrapping silently. For example, starting from an unknown-bytes hash u with
            // lat null, this line leaves 37u.
            result = result * 37 + (lat?.hashCode() ?: 0)
            result = result * 37 + (lon?.hashCode() ?: 0)
            result = result * 37 + (country?.hashCode() ?: 0)
            result = result * 37 + (city?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    /**
     * Prints only the four known fields and never the retained unknown bytes, so two unequal Geo
     * values can print the same text.
     */
    override fun toString(): String = "Geo{lat=$lat, lon=$lon, country=$country, city=$city}"

    companion object {
        /**
         * The one adapter through which every size, encode, decode and redact of Geo passes;
         * AndroidMessage also receives it in the constructor. The type URL is the name Wire
         * reports for this type, and the path names the schema file it came from.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<Geo> = object : ProtoAdapter<Geo>(
            FieldEncoding.LENGTH_DELIMITED,
            Geo::class,
            "type.googleapis.com/third_party.iab.openrtb.v2.BidRequest.Geo",
            Syntax.PROTO_2,
            null,
            "third_party/iab/openrtb/v2/openrtb.proto",
        ) {
            // Must agree byte for byte with encode below, because a writer uses this size as the
            // length prefix when a Geo is nested in another message. A null field adds 0. Example:
            // lat set and country "FR", with lon and city null, gives 9 (1 key byte plus 8 fixed
            // bytes) plus 4 (key, length, two characters), plus the unknown bytes.
            override fun encodedSize(value: Geo): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.DOUBLE.encodedSizeWithTag(1, value.lat)
                size += ProtoAdapter.DOUBLE.encodedSizeWithTag(2, value.lon)
                size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.country)
                // Tag 6 still needs only a one-byte key, since every tag up to 15 fits in one.
                size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.city)
                return size
            }

            // Writes the known fields in tag order and then the retained unknown bytes verbatim. A
            // Geo that is decoded and encoded again therefore puts its unknown tags after tag 6,
            // even if they came first in the input.
            override fun encode(writer: ProtoWriter, value: Geo) {
                ProtoAdapter.DOUBLE.encodeWithTag(writer, 1, value.lat)
                ProtoAdapter.DOUBLE.encodeWithTag(writer, 2, value.lon)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.country)
                ProtoAdapter.STRING.encodeWithTag(writer, 6, value.city)
                writer.writeBytes(value.unknownFields)
            }

            // Reads tags up to the end of this message. forEachTag returns the bytes of every tag
            // passed to readUnknownField, and these become unknownFields. A field absent from the
            // input stays null, and a tag seen twice keeps its last value because each branch just
            // reassigns.
            override fun decode(reader: ProtoReader): Geo {
                var lat: Double? = null
                var lon: Double? = null
                var country: String? = null
                var city: String? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> lat = ProtoAdapter.DOUBLE.decode(reader)
                        2 -> lon = ProtoAdapter.DOUBLE.decode(reader)
                        3 -> country = ProtoAdapter.STRING.decode(reader)
                        // Tags 4 and 5, like any other unlisted tag, fall to the else branch and
                        // survive only as unknown bytes.
                        6 -> city = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // No field is required, so input with no tags still yields a Geo with all four
                // fields null.
                return Geo(
                    lat = lat,
                    lon = lon,
                    country = country,
                    city = city,
                    unknownFields = unknownFields,
                )
            }

            // Drops the retained unknown bytes and copies all four fields unchanged, so a redacted
            // Geo still carries coordinates, country and city.
            override fun redact(value: Geo): Geo = Geo(
                lat = value.lat,
                lon = value.lon,
                country = value.country,
                city = value.city,
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * Parceling goes through the adapter: newCreator rebuilds each Geo by decoding with
         * ADAPTER, so a parceled Geo keeps its unknown bytes just as encoded bytes do.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Geo> = AndroidMessage.newCreator(ADAPTER)
    }
}

/** OpenRTB 2 connection types. */
enum class ConnectionType(override val value: Int) : WireEnum {
    /**
     * Values 0 through 6 have no gaps, so fromValue finds an entry for each of them and returns
     * null for anything else, such as 7 or -1.
     */
    CONNECTION_UNKNOWN(0),
    ETHERNET(1),
    WIFI(2),
    CELL_UNKNOWN(3),
    CELL_2G(4),
    CELL_3G(5),
    CELL_4G(6);

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ConnectionType> = object : EnumAdapter<ConnectionType>(ConnectionType::class, Syntax.PROTO_2, null) {
            // Decoding an enum goes through fromValue; when it returns null, Wire's EnumAdapter
            // throws EnumConstantNotFoundException rather than returning a constant.
            override fun fromValue(value: Int): ConnectionType? = ConnectionType.fromValue(value)
        }

        /**
         * Scans all entries linearly on each call. The values are distinct, so at most one entry
         * can match.
         */
        @JvmStatic
        fun fromValue(value: Int): ConnectionType? = entries.firstOrNull { it.value == value }
    }
}

/** OpenRTB 2 device types: MOBILE is mobile/tablet in general. */
enum class DeviceType(override val value: Int) : WireEnum {
    /**
     * Numbering runs from 1 to 5, so fromValue(0) and fromValue(6) both return null.
     */
    MOBILE(1),
    PERSONAL_COMPUTER(2),
    CONNECTED_TV(3),
    PHONE(4),
    TABLET(5);

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<DeviceType> = object : EnumAdapter<DeviceType>(DeviceType::class, Syntax.PROTO_2, null) {
            // Same lookup as ConnectionType; an unmatched Int makes the EnumAdapter throw instead
            // of decoding.
            override fun fromValue(value: Int): DeviceType? = DeviceType.fromValue(value)
        }

        /**
         * Linear scan over five entries; each value matches at most one constant.
         */
        @JvmStatic
        fun fromValue(value: Int): DeviceType? = entries.firstOrNull { it.value == value }
    }
}

/**
 * The device's extension: its SDK and hardware facts.
 */
class DeviceExt(
    @field:WireField(tag = 1, adapter = "io.privonor.wave.DeviceSdkInfo#ADAPTER", schemaIndex = 0)
    val sdk_info: DeviceSdkInfo? = null,
    @field:WireField(tag = 2, adapter = "io.privonor.wave.HardwareInfo#ADAPTER", schemaIndex = 1)
    val hardware_info: HardwareInfo? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<DeviceExt, Nothing>(ADAPTER, unknownFields) {
    /**
     * Kotlin code cannot call this either; a Java caller that reaches it gets an AssertionError.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * The nested messages compare through their own equals, so equality reaches every field of
     * DeviceSdkInfo and HardwareInfo, including the unknown bytes at each level.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is DeviceExt &&
        unknownFields == other.unknownFields &&
        sdk_info == other.sdk_info &&
        hardware_info == other.hardware_info

    /**
     * Folds in the children's own hashCode results; each child caches its value, so repeated
     * hashing of a DeviceExt recomputes neither child.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (sdk_info?.hashCode() ?: 0)
            result = result * 37 + (hardware_info?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String = "DeviceExt{sdk_info=$sdk_info, hardware_info=$hardware_info}"

    companion object {
        /**
         * This adapter writes no scalar fields of its own. It frames tags 1 and 2 through the
         * nested adapters and keeps any other tag as unknown bytes.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<DeviceExt> = object : ProtoAdapter<DeviceExt>(
            FieldEncoding.LENGTH_DELIMITED,
            DeviceExt::class,
            "type.googleapis.com/third_party.iab.openrtb.v2.DeviceExt",
            Syntax.PROTO_2,
            null,
            "third_party/iab/openrtb/v2/ext.proto",
        ) {
            // Each nested field costs its key, a length prefix and the child's own encodedSize.
            // Example: sdk_int 33 with google_play_available true gives a 4-byte body, so tag 1
            // adds 1 + 1 + 4 = 6.
            override fun encodedSize(value: DeviceExt): Int {
                var size = value.unknownFields.size
                size += DeviceSdkInfo.ADAPTER.encodedSizeWithTag(1, value.sdk_info)
                size += HardwareInfo.ADAPTER.encodedSizeWithTag(2, value.hardware_info)
                return size
            }

            // Writes each child as a length-delimited record, sdk_info before hardware_info, with
            // the unknown bytes last.
            override fun encode(writer: ProtoWriter, value: DeviceExt) {
                DeviceSdkInfo.ADAPTER.encodeWithTag(writer, 1, value.sdk_info)
                HardwareInfo.ADAPTER.encodeWithTag(writer, 2, value.hardware_info)
                writer.writeBytes(value.unknownFields)
            }

            // Each nested decode reads only its own length-delimited slice. If tag 1 appears
            // twice, the second DeviceSdkInfo replaces the first, because the branch assigns
            // instead of merging.
            override fun decode(reader: ProtoReader): DeviceExt {
                var sdk_info: DeviceSdkInfo? = null
                var hardware_info: HardwareInfo? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> sdk_info = DeviceSdkInfo.ADAPTER.decode(reader)
                        2 -> hardware_info = HardwareInfo.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Either child is null when its tag never appeared.
                return DeviceExt(
                    sdk_info = sdk_info,
                    hardware_info = hardware_info,
                    unknownFields = unknownFields,
                )
            }

            // Unlike the leaf messages, this redact recurses into each present child through that
            // child's adapter, so unknown bytes are stripped at every level. A null child stays
            // null.
            override fun redact(value: DeviceExt): DeviceExt = DeviceExt(
                sdk_info = value.sdk_info?.let(DeviceSdkInfo.ADAPTER::redact),
                hardware_info = value.hardware_info?.let(HardwareInfo.ADAPTER::redact),
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * Parcels a DeviceExt, children included, by encoding and decoding through ADAPTER.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceExt> = AndroidMessage.newCreator(ADAPTER)
    }
}

/**
 * Two optional facts about the device software: tag 1 is an int32 and tag 2 a bool. Each is null
 * when unset, and a null field is left out of the encoding entirely.
 */
class DeviceSdkInfo(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT32", schemaIndex = 0)
    val sdk_int: Int? = null,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#BOOL", schemaIndex = 1)
    val google_play_available: Boolean? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<DeviceSdkInfo, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * Compares the unknown bytes first, then both fields. A null field equals only null, so unset
     * is not the same as 0 or false.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is DeviceSdkInfo &&
        unknownFields == other.unknownFields &&
        sdk_int == other.sdk_int &&
        google_play_available == other.google_play_available

    /**
     * Example: with sdk_int 33 and google_play_available null, starting from unknown-bytes hash u,
     * the steps give 37u + 33 and then 37(37u + 33) = 1369u + 1221.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (sdk_int?.hashCode() ?: 0)
            result = result * 37 + (google_play_available?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String = "DeviceSdkInfo{sdk_int=$sdk_int, google_play_available=$google_play_available}"

    companion object {
        /**
         * Its type URL names this message as SdkInfo nested inside DeviceExt, from the same
         * ext.proto file.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<DeviceSdkInfo> = object : ProtoAdapter<DeviceSdkInfo>(
            FieldEncoding.LENGTH_DELIMITED,
            DeviceSdkInfo::class,
            "type.googleapis.com/third_party.iab.openrtb.v2.DeviceExt.SdkInfo",
            Syntax.PROTO_2,
            null,
            "third_party/iab/openrtb/v2/ext.proto",
        ) {
            // INT32 is written as a varint, so 33 takes 1 byte plus a 1-byte key, 2 in all. A
            // negative value is sign-extended and takes 10 bytes plus the key. A set BOOL always
            // adds 2.
            override fun encodedSize(value: DeviceSdkInfo): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.sdk_int)
                size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.google_play_available)
                return size
            }

            // Uses the same tag order as encodedSize. When nested, the parent writer has already
            // written this message's length, taken from encodedSize, ahead of these bytes.
            override fun encode(writer: ProtoWriter, value: DeviceSdkInfo) {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.sdk_int)
                ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.google_play_available)
                writer.writeBytes(value.unknownFields)
            }

            // Both locals start null and stay null when their tag is absent. Other tags are kept
            // as unknown bytes.
            override fun decode(reader: ProtoReader): DeviceSdkInfo {
                var sdk_int: Int? = null
                var google_play_available: Boolean? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> sdk_int = ProtoAdapter.INT32.decode(reader)
                        2 -> google_play_available = ProtoAdapter.BOOL.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return DeviceSdkInfo(
                    sdk_int = sdk_int,
                    google_play_available = google_play_available,
                    unknownFields = unknownFields,
                )
            }

            // Keeps both fields and drops only the unknown bytes.
            override fun redact(value: DeviceSdkInfo): DeviceSdkInfo = DeviceSdkInfo(
                sdk_int = value.sdk_int,
                google_play_available = value.google_play_available,
                unknownFields = ByteString.EMPTY,
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<DeviceSdkInfo> = AndroidMessage.newCreator(ADAPTER)
    }
}

/**
 * Sixteen optional device readings on tags 1 to 16, each null when unset. They use float, int32,
 * int64 and bool, and the adapter below pairs each tag with its matching ProtoAdapter.
 */
class HardwareInfo(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#FLOAT", schemaIndex = 0)
    val battery_level: Float? = null,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT32", schemaIndex = 1)
    val battery_state: Int? = null,
    @field:WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT64", schemaIndex = 2)
    val ram_size: Long? = null,
    @field:WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#INT64", schemaIndex = 3)
    val ram_used: Long? = null,
    @field:WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#INT64", schemaIndex = 4)
    val ram_free: Long? = null,
    @field:WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#BOOL", schemaIndex = 5)
    val bluetooth_enabled: Boolean? = null,
    @field:WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#BOOL", schemaIndex = 6)
    val is_power_saving_on: Boolean? = null,
    @field:WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#BOOL", schemaIndex = 7)
    val is_airplane_mode_on: Boolean? = null,
    @field:WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#FLOAT", schemaIndex = 8)
    val screen_brightness: Float? = null,
    @field:WireField(tag = 10, adapter = "com.squareup.wire.ProtoAdapter#INT64", schemaIndex = 9)
    val screen_on_time: Long? = null,
    @field:WireField(tag = 11, adapter = "com.squareup.wire.ProtoAdapter#INT32", schemaIndex = 10)
    val total_apps_installed: Int? = null,
    @field:WireField(tag = 12, adapter = "com.squareup.wire.ProtoAdapter#INT32", schemaIndex = 11)
    val total_user_apps_installed: Int? = null,
    @field:WireField(tag = 13, adapter = "com.squareup.wire.ProtoAdapter#INT32", schemaIndex = 12)
    val total_system_apps_installed: Int? = null,
    @field:WireField(tag = 14, adapter = "com.squareup.wire.ProtoAdapter#INT32", schemaIndex = 13)
    val installed_vending_apps: Int? = null,
    @field:WireField(tag = 15, adapter = "com.squareup.wire.ProtoAdapter#INT32", schemaIndex = 14)
    val running_processes: Int? = null,
    @field:WireField(tag = 16, adapter = "com.squareup.wire.ProtoAdapter#INT32", schemaIndex = 15)
    val bonded_bluetooth_devices: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<HardwareInfo, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    // The Float fields are nullable, so == uses Float.equals: a NaN battery_level equals NaN, and
    // 0.0f differs from -0.0f.
    override fun equals(other: Any?): Boolean =
        other === this || other is HardwareInfo &&
        unknownFields == other.unknownFields &&
        battery_level == other.battery_level &&
        battery_state == other.battery_state &&
        ram_size == other.ram_size &&
        ram_used == other.ram_used &&
        ram_free == other.ram_free &&
        bluetooth_enabled == other.bluetooth_enabled &&
        is_power_saving_on == other.is_power_saving_on &&
        is_airplane_mode_on == other.is_airplane_mode_on &&
        screen_brightness == other.screen_brightness &&
        screen_on_time == other.screen_on_time &&
        total_apps_installed == other.total_apps_installed &&
        total_user_apps_installed == other.total_user_apps_installed &&
        total_system_apps_installed == other.total_system_apps_installed &&
        installed_vending_apps == other.installed_vending_apps &&
        running_processes == other.running_processes &&
        bonded_bluetooth_devices == other.bonded_bluetooth_devices

    // Folds all sixteen fields in tag order, using the same multiply-by-37 step as the other
    // messages. Any field added to equals needs a matching step here so that equal values keep
    // equal hashes.
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (battery_level?.hashCode() ?: 0)
            result = result * 37 + (battery_state?.hashCode() ?: 0)
            result = result * 37 + (ram_size?.hashCode() ?: 0)
            result = result * 37 + (ram_used?.hashCode() ?: 0)
            result = result * 37 + (ram_free?.hashCode() ?: 0)
            result = result * 37 + (bluetooth_enabled?.hashCode() ?: 0)
            result = result * 37 + (is_power_saving_on?.hashCode() ?: 0)
            result = result * 37 + (is_airplane_mode_on?.hashCode() ?: 0)
            result = result * 37 + (screen_brightness?.hashCode() ?: 0)
            result = result * 37 + (screen_on_time?.hashCode() ?: 0)
            result = result * 37 + (total_apps_installed?.hashCode() ?: 0)
            result = result * 37 + (total_user_apps_installed?.hashCode() ?: 0)
            result = result * 37 + (total_system_apps_installed?.hashCode() ?: 0)
            result = result * 37 + (installed_vending_apps?.hashCode() ?: 0)
            result = result * 37 + (running_processes?.hashCode() ?: 0)
            result = result * 37 + (bonded_bluetooth_devices?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    // Lists the sixteen known fields only; unknown bytes are never printed.
    override fun toString(): String = "HardwareInfo{battery_level=$battery_level, battery_state=$battery_state, ram_size=$ram_size, ram_used=$ram_used, ram_free=$ram_free, bluetooth_enabled=$bluetooth_enabled, is_power_saving_on=$is_power_saving_on, is_airplane_mode_on=$is_airplane_mode_on, screen_brightness=$screen_brightness, screen_on_time=$screen_on_time, total_apps_installed=$total_apps_installed, total_user_apps_installed=$total_user_apps_installed, total_system_apps_installed=$total_system_apps_installed, installed_vending_apps=$installed_vending_apps, running_processes=$running_processes, bonded_bluetooth_devices=$bonded_bluetooth_devices}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<HardwareInfo> = object : ProtoAdapter<HardwareInfo>(
            FieldEncoding.LENGTH_DELIMITED,
            HardwareInfo::class,
            "type.googleapis.com/third_party.iab.openrtb.v2.DeviceExt.HardwareInfo",
            Syntax.PROTO_2,
            null,
            "third_party/iab/openrtb/v2/ext.proto",
        ) {
            // A set FLOAT adds 5 (key plus 4 fixed bytes) and a set BOOL adds 2. An INT64 adds a
            // 1-byte key plus a varint of up to 10 bytes; for example, ram_size of 4,000,000,000
            // needs a 5-byte varint, 6 bytes in all.
            override fun encodedSize(value: HardwareInfo): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.FLOAT.encodedSizeWithTag(1, value.battery_level)
                size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.battery_state)
                size += ProtoAdapter.INT64.encodedSizeWithTag(3, value.ram_size)
                size += ProtoAdapter.INT64.encodedSizeWithTag(4, value.ram_used)
                size += ProtoAdapter.INT64.encodedSizeWithTag(5, value.ram_free)
                size += ProtoAdapter.BOOL.encodedSizeWithTag(6, value.bluetooth_enabled)
                size += ProtoAdapter.BOOL.encodedSizeWithTag(7, value.is_power_saving_on)
                size += ProtoAdapter.BOOL.encodedSizeWithTag(8, value.is_airplane_mode_on)
                size += ProtoAdapter.FLOAT.encodedSizeWithTag(9, value.screen_brightness)
                size += ProtoAdapter.INT64.encodedSizeWithTag(10, value.screen_on_time)
                size += ProtoAdapter.INT32.encodedSizeWithTag(11, value.total_apps_installed)
                size += ProtoAdapter.INT32.encodedSizeWithTag(12, value.total_user_apps_installed)
                size += ProtoAdapter.INT32.encodedSizeWithTag(13, value.total_system_apps_installed)
                size += ProtoAdapter.INT32.encodedSizeWithTag(14, value.installed_vending_apps)
                size += ProtoAdapter.INT32.encodedSizeWithTag(15, value.running_processes)
                // Tag 16 is the only key here that takes two bytes: 16 shifted left by 3 is 128,
                // one past the one-byte varint limit of 127. So bonded_bluetooth_devices set to 2
                // adds 3 bytes, not 2.
                size += ProtoAdapter.INT32.encodedSizeWithTag(16, value.bonded_bluetooth_devices)
                return size
            }

            // Must write exactly the fields encodedSize counted, in the same tag order, followed
            // by the retained unknown bytes.
            override fun encode(writer: ProtoWriter, value: HardwareInfo) {
                ProtoAdapter.FLOAT.encodeWithTag(writer, 1, value.battery_level)
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.battery_state)
                ProtoAdapter.INT64.encodeWithTag(writer, 3, value.ram_size)
                ProtoAdapter.INT64.encodeWithTag(writer, 4, value.ram_used)
                ProtoAdapter.INT64.encodeWithTag(writer, 5, value.ram_free)
                ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.bluetooth_enabled)
                ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.is_power_saving_on)
                ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.is_airplane_mode_on)
                ProtoAdapter.FLOAT.encodeWithTag(writer, 9, value.screen_brightness)
                ProtoAdapter.INT64.encodeWithTag(writer, 10, value.screen_on_time)
                ProtoAdapter.INT32.encodeWithTag(writer, 11, value.total_apps_installed)
                ProtoAdapter.INT32.encodeWithTag(writer, 12, value.total_user_apps_installed)
                ProtoAdapter.INT32.encodeWithTag(writer, 13, value.total_system_apps_installed)
                ProtoAdapter.INT32.encodeWithTag(writer, 14, value.installed_vending_apps)
                ProtoAdapter.INT32.encodeWithTag(writer, 15, value.running_processes)
                ProtoAdapter.INT32.encodeWithTag(writer, 16, value.bonded_bluetooth_devices)
                writer.writeBytes(value.unknownFields)
            }

            // One nullable local per tag, each starting null, so a reading absent from the input
            // stays null in the result instead of becoming 0 or false.
            override fun decode(reader: ProtoReader): HardwareInfo {
                var battery_level: Float? = null
                var battery_state: Int? = null
                var ram_size: Long? = null
                var ram_used: Long? = null
                var ram_free: Long? = null
                var bluetooth_enabled: Boolean? = null
                var is_power_saving_on: Boolean? = null
                var is_airplane_mode_on: Boolean? = null
                var screen_brightness: Float? = null
                var screen_on_time: Long? = null
                var total_apps_installed: Int? = null
                var total_user_apps_installed: Int? = null
                var total_system_apps_installed: Int? = null
                var installed_vending_apps: Int? = null
                var running_processes: Int? = null
                var bonded_bluetooth_devices: Int? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> battery_level = ProtoAdapter.FLOAT.decode(reader)
                        2 -> battery_state = ProtoAdapter.INT32.decode(reader)
                        3 -> ram_size = ProtoAdapter.INT64.decode(reader)
                        4 -> ram_used = ProtoAdapter.INT64.decode(reader)
                        5 -> ram_free = ProtoAdapter.INT64.decode(reader)
                        6 -> bluetooth_enabled = ProtoAdapter.BOOL.decode(reader)
                        7 -> is_power_saving_on = ProtoAdapter.BOOL.decode(reader)
                        8 -> is_airplane_mode_on = ProtoAdapter.BOOL.decode(reader)
                        9 -> screen_brightness = ProtoAdapter.FLOAT.decode(reader)
                        10 -> screen_on_time = ProtoAdapter.INT64.decode(reader)
                        11 -> total_apps_installed = ProtoAdapter.INT32.decode(reader)
                        12 -> total_user_apps_installed = ProtoAdapter.INT32.decode(reader)
                        13 -> total_system_apps_installed = ProtoAdapter.INT32.decode(reader)
                        14 -> installed_vending_apps = ProtoAdapter.INT32.decode(reader)
                        15 -> running_processes = ProtoAdapter.INT32.decode(reader)
                        16 -> bonded_bluetooth_devices = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Hands every local to the constructor by name, together with the unknown bytes
                // that forEachTag collected.
                return HardwareInfo(
                    battery_level = battery_level,
                    battery_state = battery_state,
                    ram_size = ram_size,
                    ram_used = ram_used,
                    ram_free = ram_free,
                    bluetooth_enabled = bluetooth_enabled,
                    is_power_saving_on = is_power_saving_on,
                    is_airplane_mode_on = is_airplane_mode_on,
                    screen_brightness = screen_brightness,
                    screen_on_time = screen_on_time,
                    total_apps_installed = total_apps_installed,
                    total_user_apps_installed = total_user_apps_installed,
                    total_system_apps_installed = total_system_apps_installed,
                    installed_vending_apps = installed_vending_apps,
                    running_processes = running_processes,
                    bonded_bluetooth_devices = bonded_bluetooth_devices,
                    unknownFields = unknownFields,
                )
            }

            // Copies all sixteen readings unchanged and drops only the unknown bytes.
            override fun redact(value: HardwareInfo): HardwareInfo = HardwareInfo(
                battery_level = value.battery_level,
                battery_state = value.battery_state,
                ram_size = value.ram_size,
                ram_used = value.ram_used,
                ram_free = value.ram_free,
                bluetooth_enabled = value.bluetooth_enabled,
                is_power_saving_on = value.is_power_saving_on,
                is_airplane_mode_on = value.is_airplane_mode_on,
                screen_brightness = value.screen_brightness,
                screen_on_time = value.screen_on_time,
                total_apps_installed = value.total_apps_installed,
                total_user_apps_installed = value.total_user_apps_installed,
                total_system_apps_installed = value.total_system_apps_installed,
                installed_vending_apps = value.installed_vending_apps,
                running_processes = value.running_processes,
                bonded_bluetooth_devices = value.bonded_bluetooth_devices,
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * Parcels a HardwareInfo by encoding and decoding through ADAPTER.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<HardwareInfo> = AndroidMessage.newCreator(ADAPTER)
    }
}

/** OpenRTB SKAdNetwork fidelity types. */
enum class SKAdNetworkFidelityType(override val value: Int) : WireEnum {
    /**
     * Only the values 0 and 1 exist, so fromValue returns null for any other Int.
     */
    VIEW_THROUGH_ADS(0),
    STOREKIT_RENDERED_ADS(1);

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<SKAdNetworkFidelityType> = object : EnumAdapter<SKAdNetworkFidelityType>(SKAdNetworkFidelityType::class, Syntax.PROTO_2, null) {
            // Delegates to the companion lookup; a null result makes the EnumAdapter throw while
            // decoding.
            override fun fromValue(value: Int): SKAdNetworkFidelityType? = SKAdNetworkFidelityType.fromValue(value)
        }

        /**
         * Scans both entries linearly and returns the single match, or null.
         */
        @JvmStatic
        fun fromValue(value: Int): SKAdNetworkFidelityType? = entries.firstOrNull { it.value == value }
    }
}
