/*
 * Reads and writes InstallReferrerData as a JSON object with the keys referrer, clickTime,
 * installBeginTime and instantExperienceLaunched. Each value goes through a child Codec obtained
 * from Moshi in the constructor. fromJson records in a bit mask which keys it read. If all four
 * were read it calls the plain constructor; otherwise it reflectively calls a constructor that
 * also takes the mask and a marker, so the missing fields get their defaults. toJson always writes
 * all four keys in the same order.
 */
package io.privonor.wave.internal.referrer;

import io.privonor.wave.Codec;
import io.privonor.wave.JsonOptions;
import io.privonor.wave.JsonOptionsFactory;
import io.privonor.wave.JsonReader;
import io.privonor.wave.JsonWriter;
import io.privonor.wave.Moshi;
import io.privonor.wave.Strings;
import io.privonor.wave.JsonUtil;

import java.lang.reflect.Constructor;

import kotlin.collections.SetsKt;

/**
 * Converts instances of {@link InstallReferrerData} to JSON objects and back.
 */
public final class InstallReferrerDataJsonAdapter extends Codec<InstallReferrerData> {
    private final JsonOptions options;

    private final Codec<String> stringAdapter;

    private final Codec<Long> longAdapter;

    private final Codec<Boolean> booleanAdapter;

    private volatile Constructor<InstallReferrerData> cachedConstructor;

    @Override
    public String toString() {
        return Strings.build(41, "GeneratedJsonAdapter(InstallReferrerData)");
    }

    public InstallReferrerDataJsonAdapter(Moshi moshi) {
        // The order here fixes the indices selectName returns: 0 is referrer up to 3 for
        // instantExperienceLaunched.
        this.options = JsonOptionsFactory.of("referrer", "clickTime", "installBeginTime", "instantExperienceLaunched");
        this.stringAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "referrer");
        this.longAdapter = moshi.adapter(Long.class, SetsKt.emptySet(), "clickTime");
        this.booleanAdapter = moshi.adapter(Boolean.class, SetsKt.emptySet(), "instantExperienceLaunched");
    }


    @Override
    public InstallReferrerData fromJson(final JsonReader reader) {
        try {
            // All bits start set, and reading key i clears bit i. Reading all four leaves
            // ...11110000, which is -16. Reading only referrer and clickTime leaves -4.
            int mask = -1;
            String referrer = null;
            Long clickTime = null;
            Long installBeginTime = null;
            Boolean instantExperienceLaunched = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.selectName(this.options)) {
                    case -1:
                        // Keys not in options are skipped along with their values, so extra JSON
                        // members are ignored.
                        reader.skipName();
                        reader.skipValue();
                        continue;
                    case 0:
                        // A JSON null is accepted here and still clears the bit, so an explicit
                        // null replaces the default instead of counting as missing.
                        referrer = this.stringAdapter.fromJson(reader);
                        mask &= ~(1 << 0);
                        continue;
                    case 1:
                        clickTime = this.longAdapter.fromJson(reader);
                        mask &= ~(1 << 1);
                        continue;
                    case 2:
                        installBeginTime = this.longAdapter.fromJson(reader);
                        mask &= ~(1 << 2);
                        continue;
                    case 3:
                        instantExperienceLaunched = this.booleanAdapter.fromJson(reader);
                        mask &= ~(1 << 3);
                        continue;
                }
            }
            reader.endObject();
            if (mask == -16) {
                return new InstallReferrerData(referrer, clickTime, installBeginTime, instantExperienceLaunched);
            }
            // The volatile cache means the reflective lookup normally happens once. Two threads
            // racing here both store the same constructor.
            Constructor<InstallReferrerData> localConstructor = this.cachedConstructor;
            if (localConstructor == null) {
                localConstructor = InstallReferrerData.class.getDeclaredConstructor(String.class, Long.class, Long.class, Boolean.class, Integer.TYPE, JsonUtil.DEFAULT_CONSTRUCTOR_MARKER);
                this.cachedConstructor = localConstructor;
            }
            // The mask tells the constructor which parameters to default. The trailing null fills
            // the marker parameter.
            return localConstructor.newInstance(referrer, clickTime, installBeginTime, instantExperienceLaunched, mask, null);
        } catch (Throwable thrown) {
            // Reflection exceptions, including InvocationTargetException wrapping a constructor
            // failure, are rethrown unchanged without being declared.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void toJson(final JsonWriter writer, final InstallReferrerData input) {
        if (input == null) {
            throw new NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        writer.name("referrer");
        this.stringAdapter.toJson(writer, input.referrer);
        writer.name("clickTime");
        this.longAdapter.toJson(writer, input.clickTime);
        writer.name("installBeginTime");
        this.longAdapter.toJson(writer, input.installBeginTime);
        writer.name("instantExperienceLaunched");
        this.booleanAdapter.toJson(writer, input.instantExperienceLaunched);
        writer.endObject();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
