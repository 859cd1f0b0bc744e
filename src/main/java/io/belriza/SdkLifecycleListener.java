/*
 * Callbacks an SDK component receives at lifecycle events, plus a query for a deep link.
 */
package io.belriza;

interface SdkLifecycleListener {

    void onCreate(BaseBelriZaSdk sdk);

    void onResume();

    void onStop();

    void onStart();

    void onDestroy(BaseBelriZaSdk sdk);

    String getDeepLink(BaseBelriZaSdk sdk);
}
