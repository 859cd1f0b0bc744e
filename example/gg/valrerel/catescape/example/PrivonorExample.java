/*
 * Runs the game's io.privonor calls against two local servers, both opened for the whole method
 * and closed when it ends. A HostProvider is pointed at the RewardsConnect server first, then
 * RewardsConnect, image loading, VPN detection, Sentry helpers and data encoding follow in that
 * order. Asynchronous results are caught in one-element arrays written by callbacks and waited for
 * with await, which counts main-thread rounds from MainThread.kt and throws when they run out.
 */
package gg.valrerel.catescape.example;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.squareup.moshi.Moshi;

import io.privonor.Environment;
import io.privonor.HostProvider;
import io.privonor.connect.RewardsConnect;
import io.privonor.connect.RewardsConnectException;
import io.privonor.connect.RewardsConnectListener;
import io.privonor.executor.JoExecutorScope;
import io.privonor.internal.imageloader.DefaultImageLoader;
import io.privonor.internal.imageloader.PrivonorImage;
import io.privonor.johttp.EmptyResponse;
import io.privonor.programmatic.api.ext.adapter.kayzen.v1.KayzenExt;
import io.privonor.programmatic.sdk.adapter.PrivonorAdapters;
import io.privonor.protection.VpnDetectionApi;
import io.privonor.protection.VpnReportView;
import io.privonor.sentry.AnrTraceParser;
import io.privonor.sentry.BaseSentryDataProvider;
import io.privonor.sentry.SDKInfo;
import io.privonor.stubs.ImageServer;
import io.privonor.stubs.RewardsConnectServer;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okio.ByteString;

/** The game's calls to io.privonor outside wave: hosts, RewardsConnect, images, VPN, Sentry, data. */
final class PrivonorExample {
    private PrivonorExample() {
    }

    static void privonor(Application app) throws Exception {
        System.out.println("== io.privonor");
        // try-with-resources closes both servers even if a step throws.
        try (RewardsConnectServer rewards = new RewardsConnectServer(); ImageServer images = new ImageServer()) {
            // The one setting: the local environment, at the stand-in server.
            HostProvider hosts = new HostProvider(app);
            hosts.setEnvironment(new Environment.Local(rewards.url()));
            // Prints what the local environment makes of the default hosts passed in.
            System.out.println("hosts: " + hosts.environment() + " -> " + hosts.host("https://ads.example/")
                    + ", api " + hosts.rewardsConnectApiHost("https://rc.example/"));

            rewardsConnect(app, rewards);
            image(app, images);
            vpn(app);
            sentry(app);
            data();
        }
    }

    private static void rewardsConnect(Application app, RewardsConnectServer rewards) {
        System.out.println("-- RewardsConnect");
        // A one-element array, because the anonymous listener and lambdas may only capture
        // effectively final locals but must hand back a result.
        String[] answer = new String[1];
        RewardsConnectListener<Boolean> usable = new RewardsConnectListener<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                answer[0] = "can use: " + result;
            }

            @Override
            public void onError(RewardsConnectException error) {
                answer[0] = "can use: " + error.getErrorType() + " " + error.getCode() + " (" + error.getMessage() + ")";
            }
        };
        RewardsConnect.canUseRewardsConnect(usable);
        // Printed at once, with no wait, so it shows null if the listener has not answered yet.
        System.out.println("before initialize, " + answer[0]);

        // Reset so the await below waits for initialize's own status, not the answer left over
        // from the check above.
        answer[0] = null;
        RewardsConnect.initialize(app, "catescape-sdk-hash", status ->
                answer[0] = "initialized: " + status.getState() + (status.getCause() == null ? "" : " " + status.getCause()));
        await(() -> answer[0] != null);
        System.out.println(answer[0]);
        RewardsConnect.sendEvent("level_completed", "progress", Map.of("level", "12", "stars", "3"));
        RewardsConnect.sendEvent("daily_bonus_claimed");
        // Exactly two events are sent, one with a category and parameters and one with a name
        // only, so the wait ends once both have reached the server.
        await(() -> rewards.events().size() == 2);
        for (String event : rewards.events()) {
            System.out.println("server received event: " + event);
        }
    }

    private static void image(Application app, ImageServer images) {
        System.out.println("-- image loading");
        ImageView view = new ImageView(app);
        String url = images.url(640, 320, "3f8fd2");
        new PrivonorImage(new DefaultImageLoader(new JoExecutorScope())).with(app).load(url)
                .placeholder(android.R.drawable.ic_menu_gallery).centerCrop().into(view);
        // Printed right after into(view), before any wait, so it shows whether the placeholder is
        // set at once.
        System.out.println("placeholder shown: " + (view.getDrawable() != null) + ", scale " + view.getScaleType());
        // Gives the view a 160x90 size; the await then waits for a bitmap as wide as the laid-out
        // view, not for the 640-wide source.
        view.layout(0, 0, 160, 90);
        await(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 160);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        System.out.println("loaded " + url + " as " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static void vpn(Application app) throws Exception {
        System.out.println("-- VPN detection");
        Object[] outcome = new Object[1];
        VpnDetectionApi.collect(app, null, new VpnDetectionApi.ResultCallback() {
            @Override
            public void onCollected(VpnReportView data) {
                outcome[0] = data;
            }

            @Override
            public void onError(Exception error) {
                outcome[0] = error;
            }
        }).get();
        await(() -> outcome[0] != null);
        System.out.println(outcome[0]);
    }

    private static void sentry(Application app) {
        System.out.println("-- Sentry helpers");
        // A dump of two threads; only the "main" thread's frames are printed.
        AnrTraceParser.ParsedAnrTrace trace = AnrTraceParser.INSTANCE.parse(String.join("\n",
                "\"main\" prio=5 tid=1 Blocked",
                "  at io.privonor.connect.RewardsConnect.sendEvent(RewardsConnect.kt:40)",
                "  at android.os.Handler.dispatchMessage(Handler.java:106)",
                "\"jo-io-1\" daemon prio=5 tid=14 Runnable",
                "  at java.net.SocketInputStream.read(SocketInputStream.java:168)"));
        System.out.println("ANR main thread frames: " + trace.getMainThread().getFrames());
        // The base class is built from the context; the subclass supplies only the values
        // overridden below.
        BaseSentryDataProvider device = new GameSentryData(app);
        System.out.println("device: app " + device.getAppId() + " " + device.getAppVersion() + ", "
                + device.getDeviceManufacturer() + " " + device.getDeviceModel() + ", " + device.getDeviceLanguage()
                + ", " + device.getDeviceProcessorCount() + " cores, storage " + device.getDeviceStorageSize());
        SDKInfo sdk = new SDKInfo("26.10.0-beta");
        // Prints the three version parts SDKInfo takes from the string given.
        System.out.println("SDK version: " + sdk.getMajorVersion() + "/" + sdk.getMinorVersion() + "/" + sdk.getPatchVersion());
    }

    private static void data() throws Exception {
        System.out.println("-- data");
        KayzenExt ext = new KayzenExt(new KayzenExt.Bidder("zone-7", "kayzen", ByteString.EMPTY), ByteString.EMPTY);
        byte[] encoded = KayzenExt.ADAPTER.encode(ext);
        // Encodes then decodes, so the two printed forms can be compared.
        System.out.println(ext + " -> " + encoded.length + " bytes -> " + KayzenExt.ADAPTER.decode(encoded));
        // The JSON carries an "ok" field; toJson then shows what the adapter writes back for the
        // parsed object.
        EmptyResponse empty = new Moshi.Builder().build().adapter(EmptyResponse.class).fromJson("{\"ok\":true}");
        System.out.println("EmptyResponse: " + empty + ", written " + new Moshi.Builder().build().adapter(EmptyResponse.class).toJson(empty));
        System.out.println("adapters: " + Arrays.toString(PrivonorAdapters.values()));
    }

    /** Waits, at most ten seconds of counted rounds (MainThread.kt), for the condition. */
    private static void await(BooleanSupplier done) {
        // With firstRound false the condition is asked before any round runs, so a condition
        // already true returns at once.
        MainThreadKt.waitFor(false, done::getAsBoolean);
        // waitFor returns silently when its rounds run out, so the condition is asked once more
        // here.
        if (!done.getAsBoolean()) throw new IllegalStateException("timed out");
    }

    /** The game's Sentry values: what only the app knows. */
    private static final class GameSentryData extends BaseSentryDataProvider {
        GameSentryData(Context context) {
            super(context);
        }

        @Override public String getProguardUUID() { return "none"; }
        @Override public String getRelease() { return "catescape@26.10.0"; }
        @Override public String getVersionName() { return "26.10.0"; }
        @Override public String getSdkName() { return "privonor.android"; }
        @Override public String getLogger() { return "catescape"; }
        @Override public String getServerName() { return "device"; }
        @Override public String getUserId() { return null; }
        @Override public String getEnvironment() { return "production"; }
        @Override public String getAppBuild() { return "646"; }
        @Override public String getBuildType() { return "release"; }
    }
}
