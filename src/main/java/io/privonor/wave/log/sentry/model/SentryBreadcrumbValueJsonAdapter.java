/*
 * Converts SentryBreadcrumbValue to and from a JSON object with the keys timestamp, type,
 * category, message, data and level. An explicit JSON null for any key is rejected. Type,
 * category, message and level are required, while timestamp and data may be absent and are tracked
 * in a bit mask. When both optional keys appeared the public constructor is called; otherwise a
 * reflected constructor receives the mask so the absent ones take defaults. toJson writes all six
 * keys in fixed order.
 */
package io.privonor.wave.log.sentry.model;

import io.privonor.wave.Codec;
import io.privonor.wave.JsonOptions;
import io.privonor.wave.JsonOptionsFactory;
import io.privonor.wave.JsonReader;
import io.privonor.wave.JsonWriter;
import io.privonor.wave.Moshi;
import io.privonor.wave.SentryLevel;
import io.privonor.wave.Strings;
import io.privonor.wave.Types;
import io.privonor.wave.JsonUtil;

import java.lang.reflect.Constructor;
import java.util.Map;

import kotlin.collections.SetsKt;

/**
 * Converts instances of {@link SentryBreadcrumbValue} to JSON objects and back.
 */
public final class SentryBreadcrumbValueJsonAdapter extends Codec<SentryBreadcrumbValue> {
    private final JsonOptions options;

    private final Codec<Long> longAdapter;

    private final Codec<String> stringAdapter;

    private final Codec<Map<String, Object>> mapAdapter;

    private final Codec<SentryLevel> levelAdapter;

    private volatile Constructor<SentryBreadcrumbValue> cachedConstructor;

    @Override
    public String toString() {
        return Strings.build(43, "GeneratedJsonAdapter(SentryBreadcrumbValue)");
    }

    public SentryBreadcrumbValueJsonAdapter(Moshi moshi) {
        this.options = JsonOptionsFactory.of("timestamp", "type", "category", "message", "data", "level");
        // The primitive long type is requested here, while the JSON keys use a boxed Long
        // elsewhere; toJson boxes the value before passing it.
        this.longAdapter = moshi.adapter(long.class, SetsKt.emptySet(), "timestamp");
        this.stringAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "type");
        this.mapAdapter = moshi.adapter(Types.newParameterizedType(Map.class, String.class, Object.class), SetsKt.emptySet(), "data");
        this.levelAdapter = moshi.adapter(SentryLevel.class, SetsKt.emptySet(), "level");
    }


    @Override
    public SentryBreadcrumbValue fromJson(final JsonReader reader) {
        try {
            int mask = -1;
            SentryBreadcrumbValue result = null;
            // 0L is only a placeholder. If timestamp is absent, bit 0 stays set and the
            // mask-taking constructor substitutes its own default.
            Long timestamp = 0L;
            String type = null;
            String category = null;
            String message = null;
            Map<String, Object> data = null;
            SentryLevel level = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.selectName(this.options)) {
                    case -1:
                        reader.skipName();
                        reader.skipValue();
                        continue;
                    case 0:
                        timestamp = this.longAdapter.fromJson(reader);
                        if (timestamp == null) {
                            throw JsonUtil.unexpectedNull("timestamp", "timestamp", reader);
                        }
                        // Only timestamp (bit 0) and data (bit 4) clear bits. The other four keys
                        // are required and are checked for absence after the loop instead.
                        mask &= ~(1 << 0);
                        continue;
                    case 1:
                        type = this.stringAdapter.fromJson(reader);
                        if (type == null) {
                            throw JsonUtil.unexpectedNull("type", "type", reader);
                        }
                        continue;
                    case 2:
                        category = this.stringAdapter.fromJson(reader);
                        if (category == null) {
                            throw JsonUtil.unexpectedNull("category", "category", reader);
                        }
                        continue;
                    case 3:
                        message = this.stringAdapter.fromJson(reader);
                        if (message == null) {
                            throw JsonUtil.unexpectedNull("message", "message", reader);
                        }
                        continue;
                    case 4:
                        data = this.mapAdapter.fromJson(reader);
                        if (data == null) {
                            throw JsonUtil.unexpectedNull("data_", "data", reader);
                        }
                        mask &= ~(1 << 4);
                        continue;
                    case 5:
                        level = this.levelAdapter.fromJson(reader);
                        if (level == null) {
                            throw JsonUtil.unexpectedNull("level", "level", reader);
                        }
                        continue;
                }
            }
            reader.endObject();
            // -18 is all ones with bits 0 and 4 cleared (~17), meaning both timestamp and data
            // were read.
            if (mask == -18) {
                // Unboxing is only reached when bit 0 is clear, that is when timestamp was read
                // and checked non-null.
                long timestampValue = timestamp;
                // A required key absent from the object, for example an object without level,
                // fails here with a missing-property error naming that key.
                if (type == null) {
                    throw JsonUtil.missingProperty("type", "type", reader);
                }
                if (category == null) {
                    throw JsonUtil.missingProperty("category", "category", reader);
                }
                if (message == null) {
                    throw JsonUtil.missingProperty("message", "message", reader);
                }
                if (level == null) {
                    throw JsonUtil.missingProperty("level", "level", reader);
                }
                return new SentryBreadcrumbValue(timestampValue, type, category, message, data, level);
            }
            Constructor<SentryBreadcrumbValue> localConstructor = this.cachedConstructor;
            if (localConstructor == null) {
                // Parameter order: long timestamp, three strings, the data map, the level, the int
                // mask, then the marker type.
                localConstructor = SentryBreadcrumbValue.class.getDeclaredConstructor(Long.TYPE, String.class, String.class, String.class, Map.class, SentryLevel.class, Integer.TYPE, JsonUtil.DEFAULT_CONSTRUCTOR_MARKER);
                this.cachedConstructor = localConstructor;
            }
            // The constructor is looked up and cached before these checks, so a lookup failure is
            // reported ahead of any missing required key.
            if (type == null) {
                throw JsonUtil.missingProperty("type", "type", reader);
            }
            if (category == null) {
                throw JsonUtil.missingProperty("category", "category", reader);
            }
            if (message == null) {
                throw JsonUtil.missingProperty("message", "message", reader);
            }
            if (level == null) {
                throw JsonUtil.missingProperty("level", "level", reader);
            }
            // The boxed timestamp is unboxed by reflection into the long parameter. If the key was
            // absent, its value is ignored because bit 0 is still set.
            result = localConstructor.newInstance(timestamp, type, category, message, data, level, mask, null);
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void toJson(final JsonWriter writer, final SentryBreadcrumbValue input) {
        if (input == null) {
            throw new NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        writer.name("timestamp");
        this.longAdapter.toJson(writer, Long.valueOf(input.timestamp));
        writer.name("type");
        this.stringAdapter.toJson(writer, input.type);
        writer.name("category");
        this.stringAdapter.toJson(writer, input.category);
        writer.name("message");
        this.stringAdapter.toJson(writer, input.message);
        writer.name("data");
        this.mapAdapter.toJson(writer, input.data);
        writer.name("level");
        this.levelAdapter.toJson(writer, input.level);
        writer.endObject();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
