package gg.valrerel.catescape.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import io.belriza.BelriZaSdk;
import io.belriza.BelriZaSdkBuilder;
import io.belriza.Environment;
import io.belriza.Event;
import io.belriza.ExistingBelriZaSdkBuilder;
import io.belriza.InitializerContentProvider;
import io.belriza.IntentCallbackActivity;
import io.belriza.Logger;
import io.belriza.LoggerFieldsBuilder;
import io.belriza.Metric;
import io.belriza.PlatformType;
import io.belriza.retargeting.PreliminaryRetargetingParameters;
import io.belriza.stubs.AttributionServer;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The game's calls to the BelriZa SDK: its start, events, the user's ids and the activity's lifecycle;
 * the attribution, the uploads, a deep link, a short link and a crash report, against the stand-in
 * server (io.belriza.stubs.AttributionServer), which the SDK's environment setting points at.
 */
final class BelrizaExample {
    /** The server, and the last SDK, which runs on until the game's IronSource ad has shown (ironSourceImpression). */
    private static AttributionServer server;
    private static BelriZaSdk ironSourceHooked;

    private BelrizaExample() {
    }

    static void sdk(Application app) throws Exception {
        System.out.println("== BelriZa SDK");
        server = new AttributionServer("example-api-token");
        Environment.setBaseUrl(app, server.url());
        // Android creates the manifest's content providers at launch; Robolectric does it when asked.
        Robolectric.setupContentProvider(InitializerContentProvider.class);
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();

        BelriZaSdk sdk = new BelriZaSdkBuilder(app, "example-api-token")
                .setLogger(new PrintingLogger())
                .setPlatformType(PlatformType.UNITY)
                .setCustomUserId("player-1")
                .setInactivityTimeFrame(Duration.ofMinutes(10).toMillis())
                .setInstallUncaughtExceptionHandler(true)
                .build();
        System.out.println("built, SDK version " + sdk.getSdkVersion());
        System.out.println("ExistingBelriZaSdkBuilder gives the same SDK: "
                + (new ExistingBelriZaSdkBuilder(app, "another-token").build() == sdk));
        // The install is attributed now, before the game plays on (the re-attribution window below counts from it).
        sdk.getAttribution().get();

        Map<String, String> level = Map.of("jt_level_name", "rooftops");
        sdk.trackEvent(new Event("jt_level_start", level));
        idle(Duration.ofSeconds(40));
        // Two minutes in the background do not count as play.
        game.pause();
        idle(Duration.ofMinutes(2));
        game.resume();
        idle(Duration.ofSeconds(5));
        sdk.trackEvent(new Event("jt_level_finish", level));
        sdk.trackEvent(new Event("Level Finished!"));
        sdk.setCustomUserId("cat-lover-7");
        System.out.println("user id: " + sdk.getUserId().get());
        System.out.println("install id: " + sdk.getInstallId().get());

        // A pause longer than the inactivity time frame: the next resume starts a new session.
        game.pause();
        idle(Duration.ofMinutes(11));
        game.resume();
        sdk.trackEvent(new Event("jt_menu_open"));
        sdk.getUserId().get();
        printStorage(app);

        System.out.println("attribution: " + sdk.getAttribution().get());
        // Going to the background flushes the events: they go up under the user's id that the attribution gave.
        game.pause();
        JSONObject batch = awaitRequest(server, "/events").body;
        List<String> names = new ArrayList<>();
        JSONArray events = batch.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            names.add(events.getJSONObject(i).getString("name"));
        }
        System.out.println("uploaded batch: " + names + " for user " + batch.getJSONObject("user").getString("userId"));
        game.resume();
        System.out.println("short link: " + sdk.createShortLink("summer sale").get());

        // A deep link opens the app: the SDK re-attributes the install as retargeting.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("catescape://levels/7")).putExtra("campaign", "rooftop-race");
        ActivityController<IntentCallbackActivity> linkScreen = Robolectric.buildActivity(IntentCallbackActivity.class, link).setup();
        PreliminaryRetargetingParameters.ValidateResult deepLink =
                (PreliminaryRetargetingParameters.ValidateResult) sdk.getDeepLink().get();
        System.out.println("deep link valid: " + deepLink.isValid() + ", parameters " + deepLink.validParameters());
        // The player goes back to the game: the link's screen is no longer in front.
        linkScreen.pause();

        // The game crashes; the next start reports the crash as the "crash" metric.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("the cat fell off the roof");
        });
        crash.start();
        crash.join();
        game.pause();
        ((AutoCloseable) sdk).close();
        BelriZaSdk restarted = new BelriZaSdkBuilder(app, "example-api-token").setLogger(new PrintingLogger()).build();
        restarted.getAttribution().get();
        game.resume();
        game.pause();
        System.out.println("reported crash: " + awaitMetric(server, "crash"));
        ((AutoCloseable) restarted).close();

        // The next start, with the game in front, hooks IronSource's impressions, and fetches the attribution again
        // only while the earlier ones span at most ten minutes: they span about fourteen (from the first start to the
        // deep link's), so the stored one stands.
        game.resume();
        int attributions = server.received("/attribution").size();
        ironSourceHooked = new BelriZaSdkBuilder(app, "example-api-token").setLogger(new PrintingLogger())
                .setEnableIronSourceIntegration(true, "player-1")
                .setReAttributionTimeFrame(Duration.ofMinutes(10).toMillis())
                .build();
        ironSourceHooked.getAttribution().get();
        System.out.println("attribution requests of a start with a ten-minute re-attribution window: "
                + (server.received("/attribution").size() - attributions));
    }

    /**
     * The game's IronSource interstitial (WaveAdaptersExample shows it) reached the SDK's hook: its event, as stored,
     * or as uploaded if an upload took it meanwhile. Then the SDK stops.
     */
    static void ironSourceImpression(Application app) throws Exception {
        System.out.println("== BelriZa SDK: IronSource's impressions");
        System.out.println("IronSource user id (from BelriZa): " + IronSource.getUserId());
        JSONObject event = null;
        for (int i = 0; i < 400 && event == null; i++) {
            Thread.sleep(50);
            event = ironSourceEvent(app);
        }
        JSONObject dimensions = event.getJSONObject("dimensions");
        System.out.println("its event: " + event.getString("name") + " sdk=" + dimensions.getString("jt_ad_sdk")
                + " network=" + dimensions.getString("jt_ad_network") + " placement=" + dimensions.getString("jt_ad_placement")
                + ", revenue " + event.get("value") + " " + event.optString("unit"));
        ((AutoCloseable) ironSourceHooked).close();
        server.close();
    }

    /** The ad-impression event of an IronSource ad among the stored and the uploaded events, or null. */
    private static JSONObject ironSourceEvent(Application app) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        String path = app.getDatabasePath("belriza.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.query("events", new String[] {"payload"}, null, null, null, null, "rowid")) {
            while (rows.moveToNext()) {
                events.add(new JSONObject(rows.getString(0)));
            }
        }
        for (AttributionServer.Request request : server.received("/events")) {
            JSONArray uploaded = request.body.getJSONArray("events");
            for (int i = 0; i < uploaded.length(); i++) {
                events.add(uploaded.getJSONObject(i));
            }
        }
        for (JSONObject event : events) {
            if ("ironsource".equals(event.getJSONObject("dimensions").optString("jt_ad_sdk"))) {
                return event;
            }
        }
        return null;
    }

    /** Waits, up to 20 s, for the server to receive the metric, while the app's main thread runs. */
    private static JSONObject awaitMetric(AttributionServer server, String name) throws Exception {
        for (int i = 0; i < 400; i++) {
            for (AttributionServer.Request request : server.received("/metrics")) {
                JSONArray metrics = request.body.getJSONArray("metrics");
                for (int j = 0; j < metrics.length(); j++) {
                    if (metrics.getJSONObject(j).getString("metric").equals(name)) {
                        return metrics.getJSONObject(j);
                    }
                }
            }
            Thread.sleep(50);
            idle(Duration.ofMillis(100));
        }
        return null;
    }

    /** Waits, up to 20 s, for the server's first request to the path, while the app's main thread runs. */
    private static AttributionServer.Request awaitRequest(AttributionServer server, String path) throws InterruptedException {
        for (int i = 0; i < 400 && server.received(path).isEmpty(); i++) {
            Thread.sleep(50);
            idle(Duration.ofMillis(100));
        }
        return server.received(path).get(0);
    }

    /** Reads the SDK's database file as it stands; the SDK itself touches it only through its command channel. */
    private static void printStorage(Application app) {
        String path = app.getDatabasePath("belriza.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
            for (String table : Arrays.asList("events", "state")) {
                System.out.println("storage, " + table + ":");
                try (Cursor rows = db.query(table, null, null, null, null, null, "rowid")) {
                    while (rows.moveToNext()) {
                        StringBuilder line = new StringBuilder(" ");
                        for (int i = 0; i < rows.getColumnCount(); i++) {
                            if (!rows.isNull(i)) {
                                line.append(' ').append(rows.getColumnName(i)).append('=').append(rows.getString(i));
                            }
                        }
                        System.out.println(line);
                    }
                }
            }
        }
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The game's logger: prints what the SDK reports. */
    private static final class PrintingLogger implements Logger {
        @Override
        public void debug(String message, LoggerFieldsBuilder... fields) {
            print("debug", message, null, fields);
        }

        @Override
        public void info(String message, LoggerFieldsBuilder... fields) {
            print("info", message, null, fields);
        }

        @Override
        public void warn(String message, LoggerFieldsBuilder... fields) {
            print("warn", message, null, fields);
        }

        @Override
        public void warn(String message, Throwable exception, LoggerFieldsBuilder... fields) {
            print("warn", message, exception, fields);
        }

        @Override
        public void error(String message, LoggerFieldsBuilder... fields) {
            print("error", message, null, fields);
        }

        @Override
        public void error(String message, Throwable exception, LoggerFieldsBuilder... fields) {
            print("error", message, exception, fields);
        }

        @Override
        public void publishMetric(Metric metric, double value, LoggerFieldsBuilder... dimensions) {
            print("metric", metric + " = " + value, null, dimensions);
        }

        private static void print(String level, String message, Throwable exception, LoggerFieldsBuilder[] fields) {
            StringBuilder line = new StringBuilder("[belriza ").append(level).append("] ").append(message);
            for (LoggerFieldsBuilder field : fields) {
                line.append(' ').append(field.getFields());
            }
            if (exception != null) {
                line.append(": ").append(exception.getMessage());
            }
            System.out.println(line);
        }
    }
}
