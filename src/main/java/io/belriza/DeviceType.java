package io.belriza;

/** The kind of device, by its smallest screen width. */
enum DeviceType {
    PHONE("phone"),
    TABLET("tablet");

    private final String value;

    DeviceType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
