package io.belriza;

import android.content.Context;

/**
 * A content provider which initializes BelriZa on launch.
 */
public class InitializerContentProvider extends BaseContentProvider {

    /**
     * Initialize BelriZa.
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Initialization is skipped when there is no context. onCreate still reports success
        // either way.
        if (null != context) {
            // The application context is passed so the provider's own context is not held.
            BelriZa.initialize(context.getApplicationContext(), new TrackLogger());
        }
        return true;
    }
}
