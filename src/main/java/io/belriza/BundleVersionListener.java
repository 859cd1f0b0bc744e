package io.belriza;

/** The app's build number that uploads name. */
interface BundleVersionListener {
    int getBundleVersion();
}
