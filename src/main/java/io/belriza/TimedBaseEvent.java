/*
 * Adds a millisecond time to a base event; the constructor without one stores -1 in its place.
 */
package io.belriza;

class TimedBaseEvent extends BaseEvent {
    private final long timeMillis;

    TimedBaseEvent(long timeMillis, EventContext context) {
        super(context);
        this.timeMillis = timeMillis;
    }

    TimedBaseEvent(EventContext context) {
        super(context);
        this.timeMillis = -1;
    }

    public long getTimeMillis() {
        return timeMillis;
    }
}
