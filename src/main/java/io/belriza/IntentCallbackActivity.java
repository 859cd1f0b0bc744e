/*
 * Logs the data URI of the intent that starts or resumes this activity, and of any intent later
 * delivered to it.
 */
package io.belriza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

public class IntentCallbackActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        new TrackLogger().info("With new intent " + intent.getData());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getIntent() still returns the launching intent after onNewIntent, because setIntent is
        // never called.
        new TrackLogger().info("Started from intent " + getIntent().getData());
    }
}
