/*
 * Converts UserEventRequest objects to and from JSON objects whose keys are capitalized, such as
 * Message and Timezone. Reading walks the object key by key, rejects explicit nulls, and records
 * in a bit mask which of Platform, EventSource and Timezone were present. Writing emits all eight
 * keys in a fixed order. When all three of those keys were read, the primary constructor is called
 * directly. Otherwise Kotlin's synthetic defaults constructor is looked up by reflection once,
 * cached, and given the mask so it can fill in the absent ones.
 */
package io.privonor.connect.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "GoodTime", "Reflect")
internal class UserEventRepository_UserEventRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserEventRepository.UserEventRequest>(){
  /**
   * The position of each key here is the index selectName returns below, so 0 is Message and 7 is
   * Timezone; an unlisted key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Message",
      "Channel", "Timestamp", "Context", "Extra", "Platform", "EventSource", "Timezone")

  /**
   * One String adapter is shared by all six string properties; the last argument only names the
   * property in Moshi's error messages.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "message")

  private val nullableContextAdapter: JsonAdapter<UserEventRepository.Context?> =
      moshi.adapter(UserEventRepository.Context::class.java, emptySet(), "context")

  private val nullableExtraAdapter: JsonAdapter<UserEventRepository.Extra?> =
      moshi.adapter(UserEventRepository.Extra::class.java, emptySet(), "extra")

  @Volatile
  private var constructorRef: Constructor<UserEventRepository.UserEventRequest>? = null

  override fun fromJson(reader: JsonReader): UserEventRepository.UserEventRequest? {
    var message: String? = null
    var channel: String? = null
    var timeStamp: String? = null
    var context: UserEventRepository.Context? = null
    var extraModel: UserEventRepository.Extra? = null
    var platform: String? = null
    var eventSource: String? = null
    var timezone: String? = null
    // All bits start set; each set bit tells the defaults constructor to use the default for that
    // parameter position, and bits 5 to 7 match platform, eventSource and timezone.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped without error.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null fails here with unexpectedNull, while a key that never appears
          // fails later with missingProperty.
          message = nullableStringAdapter.fromJson(reader)
          if (message == null) {
            throw Util.unexpectedNull("message", "Message", reader)
          }
        }
        1 -> {
          channel = nullableStringAdapter.fromJson(reader)
          if (channel == null) {
            throw Util.unexpectedNull("channel", "Channel", reader)
          }
        }
        2 -> {
          timeStamp = nullableStringAdapter.fromJson(reader)
          if (timeStamp == null) {
            throw Util.unexpectedNull("timeStamp", "Timestamp", reader)
          }
        }
        3 -> {
          context = nullableContextAdapter.fromJson(reader)
          if (context == null) {
            throw Util.unexpectedNull("context", "Context", reader)
          }
        }
        4 -> {
          extraModel = nullableExtraAdapter.fromJson(reader)
          if (extraModel == null) {
            throw Util.unexpectedNull("extra", "Extra", reader)
          }
        }
        5 -> {
          platform = nullableStringAdapter.fromJson(reader)
          if (platform == null)
              throw Util.unexpectedNull("platform", "Platform", reader)
          // Clears bit 5 (0x20) to mark platform as supplied.
          mask0 = mask0 and 0x0000_0020.inv()
        }
        6 -> {
          eventSource = nullableStringAdapter.fromJson(reader)
          if (eventSource == null)
              throw Util.unexpectedNull("eventSource", "EventSource", reader)
          mask0 = mask0 and 0x0000_0040.inv()
        }
        7 -> {
          timezone = nullableStringAdapter.fromJson(reader)
          if (timezone == null)
              throw Util.unexpectedNull("timezone", "Timezone", reader)
          mask0 = mask0 and 0x0000_0080.inv()
        }
      }
    }
    reader.endObject()
    // -1 with 0x20, 0x40 and 0x80 cleared is 0xFFFFFF1F, which is -225, so this branch runs only
    // when all three were read; each cast is then sound because a bit is cleared only after its
    // value passed the null check.
    if (mask0 == -225) {
      @Suppress("UNCHECKED_CAST")
      return UserEventRepository.UserEventRequest(
        message = message ?: throw Util.missingProperty("message", "Message", reader),
        channel = channel ?: throw Util.missingProperty("channel", "Channel", reader),
        timeStamp = timeStamp ?: throw Util.missingProperty("timeStamp", "Timestamp", reader),
        context = context ?: throw Util.missingProperty("context", "Context", reader),
        extra = extraModel ?: throw Util.missingProperty("extra", "Extra", reader),
        platform = platform as String,
        eventSource = eventSource as String,
        timezone = timezone as String
      )
    } else {
      // The signature is the eight property types followed by the int mask and Moshi's marker
      // type, which is the shape of the Kotlin defaults constructor.
      val localConstructor: Constructor<UserEventRepository.UserEventRequest> =
          this.constructorRef ?:
          UserEventRepository.UserEventRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, UserEventRepository.Context::class.java,
          UserEventRepository.Extra::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // platform, eventSource or timezone may still be null here, but only when its mask bit is
      // still set, so the default is used in its place; the trailing null fills the marker slot.
      return localConstructor.newInstance(
          message ?: throw Util.missingProperty("message", "Message", reader),
          channel ?: throw Util.missingProperty("channel", "Channel", reader),
          timeStamp ?: throw Util.missingProperty("timeStamp", "Timestamp", reader),
          context ?: throw Util.missingProperty("context", "Context", reader),
          extraModel ?: throw Util.missingProperty("extra", "Extra", reader),
          platform,
          eventSource,
          timezone,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: UserEventRepository.UserEventRequest?) {
    if (value == null) {
      // A null value is rejected; callers must wrap the adapter with nullSafe to write JSON null.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Message")
    nullableStringAdapter.toJson(writer, value.message)
    writer.name("Channel")
    nullableStringAdapter.toJson(writer, value.channel)
    writer.name("Timestamp")
    nullableStringAdapter.toJson(writer, value.timeStamp)
    writer.name("Context")
    nullableContextAdapter.toJson(writer, value.context)
    writer.name("Extra")
    nullableExtraAdapter.toJson(writer, value.extra)
    writer.name("Platform")
    nullableStringAdapter.toJson(writer, value.platform)
    writer.name("EventSource")
    nullableStringAdapter.toJson(writer, value.eventSource)
    writer.name("Timezone")
    nullableStringAdapter.toJson(writer, value.timezone)
    writer.endObject()
  }

  override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("UserEventRepository.UserEventRequest").append(')') }
}
