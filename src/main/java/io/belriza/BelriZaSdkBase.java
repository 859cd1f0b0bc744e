package io.belriza;

abstract class BelriZaSdkBase implements BelriZaSdk {
    final Logger logger;

    BelriZaSdkBase(Logger logger) {
        this.logger = logger;
    }

    @Override
    public Version getSdkVersion() {
        return currentSdkVersion();
    }

    /**
     * Static so the version can be read without an SDK instance. Each call returns a new 2.31
     * object.
     */
    static Version currentSdkVersion() {
        return new VersionImpl(2, 31);
    }
}
