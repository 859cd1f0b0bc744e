package com.adcolony.sdk;

import android.app.Activity;

/** The tests' AdColony: its full-screen ad activity, which IntegrationManager finds by name. */
public class AdColonyInterstitialActivity extends Activity {
}
