package gg.valrerel.catescape.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import io.belriza.BelriZaSdk;
import io.belriza.BelriZaSdkBuilder;
import io.belriza.Event;
import io.belriza.ExistingBelriZaSdkBuilder;
import io.belriza.InitializerContentProvider;
import io.belriza.Logger;
import io.belriza.LoggerFieldsBuilder;
import io.belriza.Metric;
import io.belriza.PlatformType;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/** The game's calls to the BelriZa SDK: its start, events, the user's ids and the activity's lifecycle. */
final class BelrizaExample {
    private BelrizaExample() {
    }

    static void sdk(Application app) throws Exception {
        System.out.println("== BelriZa SDK");
        // Android creates the manifest's content providers at launch; Robolectric does it when asked.
        Robolectric.setupContentProvider(InitializerContentProvider.class);
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();

        BelriZaSdk sdk = new BelriZaSdkBuilder(app, "example-api-token")
                .setLogger(new PrintingLogger())
                .setPlatformType(PlatformType.UNITY)
                .setCustomUserId("player-1")
                .setInactivityTimeFrame(Duration.ofMinutes(10).toMillis())
                .build();
        System.out.println("built, SDK version " + sdk.getSdkVersion());
        System.out.println("ExistingBelriZaSdkBuilder gives the same SDK: "
                + (new ExistingBelriZaSdkBuilder(app, "another-token").build() == sdk));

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
