/*
 * Groups device, operating system and app context objects with a map of extra values. The
 * two-argument constructor builds all three contexts from one ContextSource. The four-argument
 * constructor takes them ready-made and is used by SentryContextsJsonAdapter when reading JSON.
 */
package io.privonor.wave.log.sentry.model;

import io.privonor.wave.ContextSource;
import io.privonor.wave.JsonClass;

import java.util.Map;

/**
 * Device, operating system and app contexts together with extra values.
 */
@JsonClass
public final class SentryContexts {
    public final SentryDeviceContext device;
    public final SentryOsContext os;
    public final SentryAppContext app;
    public final Map extra;

    public SentryContexts(ContextSource contextSource, Map extra) {
        this(new SentryDeviceContext(contextSource), new SentryOsContext(contextSource), new SentryAppContext(contextSource), extra);
    }

    public SentryContexts(SentryDeviceContext device, SentryOsContext os, SentryAppContext app, Map extra) {
        this.device = device;
        this.os = os;
        this.app = app;
        this.extra = extra;
    }
}
