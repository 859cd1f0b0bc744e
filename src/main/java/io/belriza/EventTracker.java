/*
 * Public tracking contract that is itself a Logger and can be closed through AutoCloseable.
 */
package io.belriza;

import java.util.UUID;

public interface EventTracker extends Logger, AutoCloseable {
    void trackEvent(Event event);
    void setCustomUserId(String customUserId);
    void setIdentifiers(UUID uuid, UUID installId);

    Logger getLogger();
    void flush();
}
