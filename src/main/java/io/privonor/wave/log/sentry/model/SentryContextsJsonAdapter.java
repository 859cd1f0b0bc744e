/*
 * Converts SentryContexts to and from a JSON object with the keys device, os, app and extra.
 * Unlike the other adapters here it uses no mask or reflection: it parses every key, checks the
 * three required ones and calls the four-argument constructor directly. Device, os and app must be
 * present and non-null, while extra may be absent or null and then stays null. toJson always
 * writes all four keys.
 */
package io.privonor.wave.log.sentry.model;

import io.privonor.wave.Codec;
import io.privonor.wave.JsonOptions;
import io.privonor.wave.JsonOptionsFactory;
import io.privonor.wave.JsonReader;
import io.privonor.wave.JsonWriter;
import io.privonor.wave.Moshi;
import io.privonor.wave.Strings;
import io.privonor.wave.Types;
import io.privonor.wave.JsonUtil;

import java.util.Map;

import kotlin.collections.SetsKt;

/**
 * Converts instances of {@link SentryContexts} to JSON objects and back.
 */
public final class SentryContextsJsonAdapter extends Codec<SentryContexts> {
    private final JsonOptions options;

    private final Codec<SentryDeviceContext> sentryDeviceContextAdapter;

    private final Codec<SentryOsContext> sentryOsContextAdapter;

    private final Codec<SentryAppContext> sentryAppContextAdapter;

    /**
     * Declared as a String-to-String map type, while SentryContexts.extra is a raw Map. This lets
     * reads assign to it and writes pass it without a cast.
     */
    private final Codec<Map<String, String>> mapOfStringStringAdapter;

    @Override
    public String toString() {
        return Strings.build(36, "GeneratedJsonAdapter(SentryContexts)");
    }

    public SentryContextsJsonAdapter(Moshi moshi) {
        this.options = JsonOptionsFactory.of("device", "os", "app", "extra");
        this.sentryDeviceContextAdapter = moshi.adapter(SentryDeviceContext.class, SetsKt.emptySet(), "device");
        this.sentryOsContextAdapter = moshi.adapter(SentryOsContext.class, SetsKt.emptySet(), "os");
        this.sentryAppContextAdapter = moshi.adapter(SentryAppContext.class, SetsKt.emptySet(), "app");
        this.mapOfStringStringAdapter = moshi.adapter(Types.newParameterizedType(Map.class, String.class, String.class), SetsKt.emptySet(), "extra");
    }


    @Override
    public SentryContexts fromJson(final JsonReader reader) {
        // Each local stays null unless its key appears, so null after the loop means the key was
        // missing.
        SentryDeviceContext device = null;
        SentryOsContext os = null;
        SentryAppContext app = null;
        Map extra = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.selectName(this.options)) {
                case -1:
                    // Unknown keys and their values are skipped.
                    reader.skipName();
                    reader.skipValue();
                    continue;
                case 0:
                    device = this.sentryDeviceContextAdapter.fromJson(reader);
                    if (device == null) {
                        throw JsonUtil.unexpectedNull("device", "device", reader);
                    }
                    continue;
                case 1:
                    os = this.sentryOsContextAdapter.fromJson(reader);
                    if (os == null) {
                        throw JsonUtil.unexpectedNull("os", "os", reader);
                    }
                    continue;
                case 2:
                    app = this.sentryAppContextAdapter.fromJson(reader);
                    if (app == null) {
                        throw JsonUtil.unexpectedNull("app", "app", reader);
                    }
                    continue;
                case 3:
                    extra = this.mapOfStringStringAdapter.fromJson(reader);
                    // There is no null check, so an explicit null and an absent key both leave
                    // extra null.
                    continue;
            }
        }
        reader.endObject();
        // Checked in the order device, os, app. An object missing both device and os reports only
        // device.
        if (device == null) {
            throw JsonUtil.missingProperty("device", "device", reader);
        }
        if (os == null) {
            throw JsonUtil.missingProperty("os", "os", reader);
        }
        if (app == null) {
            throw JsonUtil.missingProperty("app", "app", reader);
        }
        return new SentryContexts(device, os, app, extra);
    }

    @Override
    public void toJson(final JsonWriter writer, final SentryContexts input) {
        if (input == null) {
            throw new NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        writer.name("device");
        this.sentryDeviceContextAdapter.toJson(writer, input.device);
        writer.name("os");
        this.sentryOsContextAdapter.toJson(writer, input.os);
        writer.name("app");
        this.sentryAppContextAdapter.toJson(writer, input.app);
        writer.name("extra");
        // The extra key is written even when the map is null.
        this.mapOfStringStringAdapter.toJson(writer, input.extra);
        writer.endObject();
    }
}
