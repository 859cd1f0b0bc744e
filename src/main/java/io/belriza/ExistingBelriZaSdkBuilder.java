/*
 * Returns the SDK instance that SdkInstanceHolder already holds, and builds a new one through the
 * parent builder only when it holds none, so this builder's arguments then go unused.
 */
package io.belriza;

import android.content.Context;

public class ExistingBelriZaSdkBuilder extends BelriZaSdkBuilder {
    public ExistingBelriZaSdkBuilder(Context context, String apiToken) {
        super(context, apiToken);
    }

    @Override
    public BelriZaSdk build() {
        BelriZaSdkImpl existing = SdkInstanceHolder.getInstance();
        if (existing != null) {
            return existing;
        }
        return super.build();
    }
}
