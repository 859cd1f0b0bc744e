package gg.valrerel.catescape.example;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start: plays the game's part under Robolectric, the Android host. Robolectric boots the app
 * from its manifest and resources; then each part's calls are made as the game would make them,
 * and what comes back is printed. Run it with {@code mvn -q test-compile exec:exec@example}.
 */
@RunWith(RobolectricTestRunner.class)
// The notification checks, the BelriZa SDK and this example read the device's clock, which Robolectric keeps.
@Config(instrumentedPackages = {"gg.valrerel", "io.belriza"})
public class GameExample {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== app " + app.getPackageName() + " started");
        PluginsExample.notifications(app);
        PluginsExample.textToSpeech(app);
        PluginsExample.speechRecognition(app);
        BelrizaExample.sdk(app);
        WaveExample.sdk(app);
        WaveTcfExample.consent(app);
        WaveAdsExample.fullScreenAds(app);
        WaveBannerExample.banners(app);
        WaveAdaptersExample.adapters(app);
        BelrizaExample.ironSourceImpression(app);
        PrivonorExample.privonor(app);
    }
}
