/*
 * Packs a major and minor version into one long, major in the high 32 bits and minor in the low
 * 32, and unpacks them for display.
 */
package io.belriza;

class SdkVersion implements Version {
    private static final SdkVersion CURRENT = new SdkVersion(4, 55);
    private final long packedValue;

    SdkVersion(int major, int minor) {
        // Masking the minor stops a negative minor from sign-extending into the major bits.
        this((long) major << 32 | minor & 0xFFFFFFFFL);
    }

    SdkVersion(long packedValue) {
        this.packedValue = packedValue;
    }

    static SdkVersion current() {
        return CURRENT;
    }

    long getPackedValue() {
        return packedValue;
    }

    String toVersionString() {
        // Splits the minor into tens and units, so 4 and 55 give "4.5.5" here while getName gives
        // "4.55".
        return getMajor() + "." + getMinor() / 10 + "." + getMinor() % 10;
    }

    @Override
    public int getMajor() {
        return (int) (packedValue >> 32);
    }

    @Override
    public int getMinor() {
        return (int)(packedValue & 0xFFFFFFFFL);
    }

    @Override
    public String getName() {
        return getMajor() + "." + getMinor();
    }

    @Override
    public String toString() {
        return getName();
    }
}
