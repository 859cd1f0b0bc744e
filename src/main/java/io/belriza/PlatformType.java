/*
 * Maps each supported Android-based platform to a label that serves as its string form, and
 * resolves labels back to constants.
 */
package io.belriza;

public enum PlatformType {

    ANDROID("Android"),
    UNITY("Unity-Android"),
    REACT_NATIVE("ReactNative-Android");

    final String label;

    /**
     * Compares against toString, so the label rather than the constant name; an unknown or null
     * label falls back to ANDROID.
     */
    static PlatformType fromLabel(String label) {
        for (PlatformType type : PlatformType.values()) {
            if (type.toString().equals(label)) {
                return type;
            }
        }
        return ANDROID;
    }

    PlatformType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
