/*
 * Converts SentryBreadcrumbs to and from a JSON object whose single key, values, holds a list of
 * SentryBreadcrumbValue. An explicit null list is rejected. An absent key leaves bit 0 of the mask
 * set, and a reflected constructor taking the mask then supplies the default list. toJson always
 * writes the values key.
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

import java.lang.reflect.Constructor;
import java.util.List;

import kotlin.collections.SetsKt;

/**
 * Converts instances of {@link SentryBreadcrumbs} to JSON objects and back.
 */
public final class SentryBreadcrumbsJsonAdapter extends Codec<SentryBreadcrumbs> {
    private final JsonOptions options;

    private final Codec<List<SentryBreadcrumbValue>> listOfSentryBreadcrumbValueAdapter;

    private volatile Constructor<SentryBreadcrumbs> cachedConstructor;

    @Override
    public String toString() {
        return Strings.build(39, "GeneratedJsonAdapter(SentryBreadcrumbs)");
    }

    public SentryBreadcrumbsJsonAdapter(Moshi moshi) {
        this.options = JsonOptionsFactory.of("values");
        // A parameterized List type is built so Moshi can resolve an adapter for the element type.
        this.listOfSentryBreadcrumbValueAdapter = moshi.adapter(Types.newParameterizedType(List.class, SentryBreadcrumbValue.class), SetsKt.emptySet(), "values");
    }


    @Override
    public SentryBreadcrumbs fromJson(final JsonReader reader) {
        try {
            int mask = -1;
            SentryBreadcrumbs result = null;
            List<SentryBreadcrumbValue> values = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.selectName(this.options)) {
                    case -1:
                        reader.skipName();
                        reader.skipValue();
                        continue;
                    case 0:
                        values = this.listOfSentryBreadcrumbValueAdapter.fromJson(reader);
                        if (values == null) {
                            // An explicit JSON null is an error, unlike an absent key, which falls
                            // through to the default below.
                            throw JsonUtil.unexpectedNull("values", "values", reader);
                        }
                        mask &= ~(1 << 0);
                        continue;
                }
            }
            reader.endObject();
            // -2 is all ones with bit 0 cleared, meaning values was read, so the plain constructor
            // can be used.
            if (mask == -2) {
                return new SentryBreadcrumbs(values);
            }
            Constructor<SentryBreadcrumbs> localConstructor = this.cachedConstructor;
            if (localConstructor == null) {
                localConstructor = SentryBreadcrumbs.class.getDeclaredConstructor(List.class, Integer.TYPE, JsonUtil.DEFAULT_CONSTRUCTOR_MARKER);
                this.cachedConstructor = localConstructor;
            }
            // Reached only when values was absent. values is still null and mask is -1 here, so
            // the constructor uses its default for the list.
            result = localConstructor.newInstance(values, mask, null);
            return result;
        } catch (Throwable thrown) {
            // Checked reflection and parsing exceptions are rethrown unchanged without being
            // declared.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void toJson(final JsonWriter writer, final SentryBreadcrumbs input) {
        if (input == null) {
            throw new NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        writer.name("values");
        this.listOfSentryBreadcrumbValueAdapter.toJson(writer, input.values);
        writer.endObject();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
