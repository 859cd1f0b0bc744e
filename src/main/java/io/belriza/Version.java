package io.belriza;

/** A version as major.minor. */
public interface Version {
    int getMajor();

    int getMinor();

    String getName();
}
